/*
 * Reacts to connectivity changes by recording the new network type, choosing a download strategy
 * and posting a DOWNLOAD_STRATEGY_CHANGED message to the app config's event sink. A network change
 * is handled in two steps. NETWORK_CHANGED updates AppConfig and the device tracker's offline
 * state. DOWNLOAD_STRATEGY_CHANGED notifies the profile listener and makes the prefetch queue
 * cancel and reschedule its download.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.AppConfig;
import com.elderix.sdk.cache.MessageHandler;
import com.elderix.sdk.cache.ScheduleEvent;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.ErrorReporter;

/**
 * Handles network-type and download-strategy changes. Messages are ignored while scheduler.halted
 * is true, and throwables are passed to ErrorReporter.
 */
public final class NetworkEventHandler implements MessageHandler {
    private AdScheduler scheduler = null;

    public NetworkEventHandler(AdScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (this.scheduler.halted) {
                return;
            }

            Bundle data = msg.getData();
            AdEventType eventType = AdEventType.values()[data.getInt("type")];
            switch (eventType) {
            case NETWORK_CHANGED:
                int networkType = data.getInt("network_type");
                // Always update pending count
                this.scheduler.pendingCount = networkType;
                AppConfig appConfig = this.scheduler.appConfig;
                // The strategy is recomputed and the follow-up message posted only when the type
                // differs from the stored one. A repeated type goes straight to the connectivity
                // checks.
                if (appConfig.networkType != networkType) {
                    appConfig.networkType = networkType;
                    // Pick the download strategy for the new network type.
                    int strategy;
                    if (!ConnectionUtil.isConnected(appConfig.networkType)) {
                        strategy = AppConfig.STRATEGY_NO_NETWORK;
                    } else {
                        int currentType = appConfig.networkType;
                        // Connected types 2 and 5 get STRATEGY_PREFERRED, and every other
                        // connected type gets STRATEGY_STANDARD. For example, type 1 gives
                        // standard.
                        strategy = (currentType != 2 && currentType != 5)
                                ? AppConfig.STRATEGY_STANDARD : AppConfig.STRATEGY_PREFERRED;
                    }
                    appConfig.downloadStrategy = strategy;
                    Bundle update = new Bundle();
                    update.putInt("type", AdEventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
                    update.putInt("download_strategy", appConfig.downloadStrategy);
                    // The new strategy is posted as its own message rather than acted on here, so
                    // the queue work happens in the DOWNLOAD_STRATEGY_CHANGED case.
                    appConfig.eventSink.dispatch(update);
                }
                // This check runs on every NETWORK_CHANGED message, even when the type is
                // unchanged. A connected network therefore still gets the fetch check, trigger
                // setup and tracker refresh.
                if (ConnectionUtil.isConnected(networkType)) {
                    if (this.scheduler.canFetchNow()) {
                        this.scheduler.startConfigUpdate();
                    }
                    this.scheduler.initTriggers();
                    DeviceInfo tracker = this.scheduler.deviceInfo;
                    // The offline flag is cleared before refresh is called. A disconnected network
                    // only sets the flag and refreshes nothing.
                    tracker.offline = false;
                    tracker.refresh();
                } else {
                    this.scheduler.deviceInfo.offline = true;
                }
                break;
            case DOWNLOAD_STRATEGY_CHANGED:
                if (this.scheduler.profileListener != null) {
                    // The listener gets null for both ad arguments, with NETWORK_CHANGE as the
                    // reason.
                    this.scheduler.profileListener.onAdLoaded(null, ScheduleEvent.NETWORK_CHANGE, null);
                }

                // The current download is cancelled first, then the queue is rescheduled with this
                // event type.
                this.scheduler.requestQueue.cancelDownload();
                this.scheduler.requestQueue.reschedule(AdEventType.DOWNLOAD_STRATEGY_CHANGED);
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
