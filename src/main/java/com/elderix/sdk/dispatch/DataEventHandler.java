/*
 * Routes data-change messages to the prefetch queue, device tracking and settings store held by
 * the shared AdScheduler. handleMessage reads an event ordinal stored under "type" in the message
 * bundle and turns it back into an AdEventType. It acts on five kinds of event: ad list, serving
 * config, placement config, asset readiness and unit resolution. The handler keeps no state of its
 * own beyond the scheduler and AppEnvironment references given at construction.
 */
package com.elderix.sdk.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.MessageHandler;
import com.elderix.sdk.prefetch.Prefetcher;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.util.IdfaManager;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.layout.IdentifierCallback;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;

/**
 * Handles data-change messages: ad list, serving config, placement config, asset readiness and
 * unit resolution. Messages are ignored while scheduler.halted is true, and throwables are passed
 * to ErrorReporter.
 */
public final class DataEventHandler implements MessageHandler {
    private AdScheduler scheduler = null;
    private AppEnvironment environment = null;

    public DataEventHandler(AdScheduler scheduler, AppEnvironment appEnv) {
        this.scheduler = scheduler;
        this.environment = appEnv;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (this.scheduler.halted) {
                return;
            }

            Bundle data = msg.getData();
            // The stored number must be a valid AdEventType ordinal. An absent key reads as 0 and
            // maps to the first constant, while an out-of-range value throws and is caught below.
            AdEventType eventType = AdEventType.values()[data.getInt("type")];
            switch (eventType) {
            case DATA_ADLIST_CHANGED:
                this.scheduler.requestQueue.refresh();
                // Only a flag of exactly 1 skips the reschedule. An absent key reads as 0, so it
                // reschedules.
                if (data.getInt("is_unit_resolved") != 1) {
                    this.scheduler.requestQueue.reschedule(AdEventType.DATA_ADLIST_CHANGED);
                }
                break;
            case DATA_SERVING_CFG_CHANGED:
                final AdSettings settings = this.environment.getServingConfig();
                // With no serving config this case does nothing, so a compliance flag sent in the
                // same message is dropped.
                if (settings != null) {
                    // Update configs if server config is loaded.
                    this.scheduler.config.serverKey = settings.serverKey;
                    this.scheduler.config.deviceId = settings.deviceId;
                    this.scheduler.requestQueue.refresh();

                    // getDir creates the private I2WEVENTS directory if it is absent. Device
                    // tracking is then set up with that directory and the current network
                    // availability.
                    File cacheDir = this.scheduler.context.getDir("I2WEVENTS", Context.MODE_PRIVATE);
                    this.scheduler.deviceInfo.setup(this.scheduler.messageHandler, settings, cacheDir, this.environment,
                            this.environment.isNetworkAvailable());
                    this.scheduler.sessionHandler.scheduleAlarm();

                    boolean complianceChanged = (data.getInt("is_compliance_changed") == 1 ? true : false);
                    if (complianceChanged) {
                        final AdDataStore dataStore = this.scheduler.settings;
                        // Results come back through the callback, which writes the identifier and
                        // the do-not-track flag into the captured settings store.
                        // LIMIT_AD_TRACKING_CHANGED and the scheduler's message handler are passed
                        // along to the collector.
                        dataStore.userDataCollector.fetchIdfa(this.scheduler.messageHandler, new IdfaManager(), AdEventType.LIMIT_AD_TRACKING_CHANGED,
                                new IdentifierCallback() {
                                    @Override
                                    public final void onIdfaReceived(String idfa) {
                                        dataStore.setIdfa(idfa);
                                    }

                                    @Override
                                    public final void onDntReceived(boolean dnt) {
                                        dataStore.setDnt(dnt);
                                    }
                                });
                    }
                }
                break;
            case DATA_PH_CFG_CHANGED:
                this.scheduler.requestQueue.refresh();
                // Unlike the ad-list case, a placement config change reschedules after every
                // refresh.
                this.scheduler.requestQueue.reschedule(AdEventType.DATA_PH_CFG_CHANGED);
                break;
            case DATA_ASSET_READY:
                Prefetcher queue = this.scheduler.requestQueue;
                // This only sets the flag on the shared queue. No prefetch is started here.
                queue.assetsReady = true;
                if (queue.loggable) {
                    Logger.debug("isAssetReady[true]");
                }
                break;
            case DATA_UNIT_RESOLVE_COMPLETE:
                // The parcel stored under request_info goes straight to the queue. A missing key
                // gives null, which prefetchUnit receives as it is.
                InternalRequestInfo request = data.getParcelable("request_info");
                this.scheduler.requestQueue.prefetchUnit(request);
                break;
            default:
                break;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(this.scheduler.eventSink, e);
        }
    }
}
