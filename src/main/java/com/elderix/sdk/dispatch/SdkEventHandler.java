/*
 * Maps the message Bundle's "type" ordinal to an AdEventType and, for each listed case, acts on
 * the scheduler or the data store; any other type is ignored. Every exception, such as an ordinal
 * out of range or bad props JSON, is reported through the scheduler's event sink instead of
 * leaving handleMessage.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.MessageHandler;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.tracking.EventSource;
import com.elderix.sdk.tracking.TrackingEvent;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's own events: start-up (the first config update), shut-down, preview progress and
 * download traffic reports.
 */
public final class SdkEventHandler implements MessageHandler {

    final AdScheduler scheduler;
    final AdDataStore dataStore;
    final AppEnvironment environment;
    final ExecutorService executor;

    public SdkEventHandler(AdScheduler scheduler, AdDataStore dataStore, AppEnvironment environment, ExecutorService executor) {
        this.scheduler = scheduler;
        this.dataStore = dataStore;
        this.environment = environment;
        this.executor = executor;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            // The type comes from the data Bundle; msg.what is not read.
            AdEventType type = AdEventType.values()[data.getInt("type")];
            switch (type) {
                case SDK_INIT:
                    // The first update runs at once; later ones follow network changes.
                    this.scheduler.initTriggers();
                    this.scheduler.startConfigUpdate();
                    break;
                // Both finishing events only shut down the request queue; nothing else is torn
                // down here.
                case SDK_FINI:
                case SDK_SHUT_DOWN:
                    this.scheduler.requestQueue.shutdown();
                    break;
                case TASK_ADPREVIEW:
                case TASK_SNAPSHOT:
                    // A preview or snapshot reloads the stored config and fetches the ads again.
                    this.dataStore.reload();
                    if (type == AdEventType.TASK_ADPREVIEW) {
                        // The reload ended any earlier preview; this one starts over.
                        this.dataStore.onEvent(data);
                    }
                    // Set before the update starts, so that update sees the forced refresh.
                    this.dataStore.setForceRefresh(true);
                    this.scheduler.startConfigUpdate();
                    break;
                case TASK_DOWNLOAD_PREVIEW_OK:
                    // Only logs the preview profile; nothing else reacts to this event here.
                    Logger.log("Preview ad ready: %s", new Object[] { data.getString("ADPROFILE") });
                    break;
                case SDK_DOWNLOAD_TRAFFIC: {
                    // Traffic reports go out as FETCH events from the app source, with the
                    // sender's props merged in.
                    DeviceInfo tracker = this.scheduler.deviceInfo;
                    String props = data.getString("props");
                    // props is a JSON object string. Malformed JSON throws before send, so that
                    // report is dropped and the error reported.
                    tracker.send(tracker.createPayload(TrackingEvent.FETCH, EventSource.APP)
                            .putAll(props != null ? new JSONObject(props) : null));
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable t) {
            // Reported instead of rethrown, so one bad message does not stop later ones.
            ErrorReporter.report(this.scheduler.eventSink, t);
        }
    }
}
