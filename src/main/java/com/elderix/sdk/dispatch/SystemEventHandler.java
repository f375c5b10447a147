/*
 * Drives the scheduler through app lifecycle and background events. Session start and end send
 * tracking events and may start a config update. An alarm is armed to broadcast to
 * ScheduleReceiver, and background-fetch messages send battery and storage details. Preload
 * requests are tracked and queued, and connectivity broadcasts become NETWORK_CHANGED messages.
 * scheduleAlarm and syncIfNeeded are shared between cases, and scheduleAlarm reads the prefetch
 * policy from the serving config on each call, so a missing or disabled policy leaves the alarm
 * cancelled.
 */
package com.elderix.sdk.dispatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.PrefetchPolicy;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.MessageHandler;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.tracking.EventAction;
import com.elderix.sdk.tracking.EventKey;
import com.elderix.sdk.tracking.EventPayload;
import com.elderix.sdk.tracking.EventSource;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.AdSessionStorage;
import com.elderix.sdk.util.BatteryInfo;
import com.elderix.sdk.util.BatteryUtils;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.DeviceUtils;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.model.AdPlacement;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.ScheduleReceiver;

import java.util.Calendar;

import org.json.JSONException;

/**
 * Handles session, background-fetch, preload, ad-mode and connectivity messages for the scheduler.
 * Every message is ignored while scheduler.halted is true, and any Throwable is reported through
 * the event sink instead of leaving the handler.
 */
public final class SystemEventHandler implements MessageHandler {
    private AdScheduler scheduler = null;
    private AppEnvironment environment = null;
    private AdSessionStorage sessionStorage = null;

    public SystemEventHandler(AdScheduler scheduler, AppEnvironment appEnv, AdSessionStorage sessStorage) {
        this.environment = appEnv;
        this.scheduler = scheduler;
        this.sessionStorage = sessStorage;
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
            case SESSION_START: {
                this.scheduler.status = 1;
                DeviceInfo tracker = this.scheduler.deviceInfo;
                // A level of -1 is left out of the event. Any other value is sent under
                // DEVICE_LEVEL.
                int deviceLevel = DeviceUtils.getDeviceLevel();
                try {
                    EventPayload event = tracker.createEvent(EventAction.OPEN, EventSource.APP);
                    if (deviceLevel != -1) {
                        event.put(EventKey.DEVICE_LEVEL, deviceLevel);
                    }
                    boolean noRetargeting = tracker.environment.isNoRetargeting();
                    event.put(EventKey.NO_RETARGETING, Boolean.valueOf(noRetargeting));
                    // The open event is marked immediate, while the close event below is sent
                    // without that flag.
                    event.immediate = true;
                    tracker.send(event);
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                // Each session start re-arms the alarm, and scheduleAlarm cancels the earlier one
                // first.
                scheduleAlarm();
                this.scheduler.initTriggers();
                syncIfNeeded();

                this.scheduler.requestQueue.reschedule(AdEventType.SESSION_START);
                break;
            }
            case SESSION_END: {
                this.scheduler.status = 2;
                DeviceInfo tracker = this.scheduler.deviceInfo;
                // The duration comes from the message, and a missing key sends 0.
                int elapsedSessionTime = data.getInt("duration");
                try {
                    tracker.send(tracker.createEvent(EventAction.CLOSE, EventSource.APP)
                            .put(EventKey.DURATION, elapsedSessionTime));
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                this.scheduler.config.reset();
                syncIfNeeded();

                this.scheduler.requestQueue.reschedule(AdEventType.SESSION_END);
                break;
            }
            case TASK_BACKGROUND_FETCH: {
                AdSettings settings = this.environment.getServingConfig();
                if (settings == null) {
                    // These returns leave handleMessage entirely. With no config or a disabled
                    // policy, a background fetch neither re-arms the alarm nor sends an event.
                    return;
                }

                PrefetchPolicy policy = settings.prefetchPolicy;
                if (policy == null || policy.disabled) {
                    return;
                }
                // From KitKat on, the alarm is a one-shot setExact, so each fetch must re-arm it.
                // Older versions use setRepeating and need no re-arm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    scheduleAlarm();
                }

                // Nothing below runs until the scheduler reports ready, though the alarm above has
                // already been re-armed.
                if (this.scheduler.isReady()) {
                    this.scheduler.initTriggers();
                    if (this.scheduler.deviceInfo != null && policy.backgroundFetchEnabled) {
                        long freeMemory = ConfigManager.getFreeSpace(ConfigManager
                                .getInstance(this.scheduler.context).cacheDir);

                        // Free bytes become whole megabytes through two divisions by 1024, so
                        // 52,428,800 bytes gives 50. A -1 from getFreeSpace is passed on
                        // unchanged.
                        int remainingSpaceMb = (freeMemory != -1 ? (int) (freeMemory / 1024L / 1024L) : -1);
                        BatteryInfo battery = BatteryUtils.getBatteryInfo(this.scheduler.context);
                        // Without battery info no background-fetch event is sent, but the fetch
                        // check below still runs.
                        if (battery != null) {
                            DeviceInfo tracker = this.scheduler.deviceInfo;
                            String batteryStatus = battery.status.toString();
                            int batteryLevel = battery.level;
                            try {
                                EventPayload event = tracker.createEvent(EventAction.BACKGROUND_FETCH,
                                        EventSource.APP);
                                event.put(EventKey.BATTERY_STATUS, batteryStatus);
                                event.put(EventKey.BATTERY_LEVEL, batteryLevel);
                                event.put(EventKey.REMAINING_SPACE, remainingSpaceMb);
                                tracker.send(event);
                            } catch (JSONException e) {
                                Logger.logError(e);
                            }
                        }
                    }

                    // syncIfNeeded runs only when canFetch returns false. canFetch takes the
                    // environment density, the scheduler's pendingCount, the context and the
                    // policy.
                    if(!AdSessionStorage.canFetch(environment.getDensity(),
                            this.scheduler.pendingCount, this.scheduler.context, policy)) {
                        syncIfNeeded();
                    }
                }
                break;
            }
            case PRELOAD_PROCESS: {
                // A missing array gives null, and then the whole case does nothing.
                InternalRequestInfo[] reqs = (InternalRequestInfo[]) data.getParcelableArray("request_info");
                if (reqs != null) {
                    // Tracking events go out only when is_internal is 0, which includes an absent
                    // key. The queueing loop below runs either way.
                    if (data.getInt("is_internal") == 0) {
                        DeviceInfo tracker = this.scheduler.deviceInfo;
                        try {
                            // The same event is reused and sent once per request.
                            EventPayload event = tracker.createEvent(EventAction.PRELOAD, EventSource.ADREQ);
                            for (InternalRequestInfo req : reqs) {
                                String placementName = req.getPlacement();
                                event.put(EventKey.PLACEMENT, placementName);
                                event.put(EventKey.COUNT, req.getPreloadCount());
                                DeviceInfo.putRequestInfo(event, req);
                                tracker.send(event);
                            }
                        } catch (JSONException e) {
                            Logger.logError(e);
                        }
                    }
                    for (InternalRequestInfo req : reqs) {
                        AdPlacement placement = this.environment.getPlacement(req.getPlacement());
                        // Requests whose placement is unknown to the environment are skipped
                        // without error.
                        if (placement != null) {
                            req.setPlacementGroupName(placement.placementGroupName);
                            // The group name is generated from the request after its placement
                            // group name has been set.
                            req.setGroupName(InternalRequestInfo.generateGroupName(req));
                            this.scheduler.requestQueue.prefetchNext(req);
                        }
                    }
                }
                break;
            }
            case AD_MODE_CHANGED:
                // A config update starts only when none is running, so repeated mode changes never
                // start a second update alongside one in progress.
                if (!this.scheduler.configUpdater.isUpdating()) {
                    this.scheduler.configUpdater.startUpdate();
                }
                break;
            case CONNECTIVITY_ACTION:
                int networkType = ConnectionUtil.getNetworkType(this.environment.getContext());
                Logger.log("Update network status [%s]", new Object[] { ConnectionUtil.getNetworkName(networkType)});
                // The new type is compared with environment.getOrientation(), and a
                // NETWORK_CHANGED message carrying the type is posted only when the two differ.
                if (this.environment.getOrientation() != networkType) {
                    Bundle update = new Bundle();
                    update.putInt("type", AdEventType.NETWORK_CHANGED.ordinal());
                    update.putInt("network_type", networkType);
                    this.scheduler.eventSink.dispatch(update);
                }
                break;
            default:
                break;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(this.scheduler.eventSink, e);
        }
    }

    /**
     * Starts a config update only when the scheduler allows a fetch right now.
     */
    private void syncIfNeeded() {
        if (this.scheduler.canFetchNow()) {
            this.scheduler.startConfigUpdate();
        }
    }

    /**
     * Cancels any earlier alarm for the same broadcast. When the serving config has an enabled
     * prefetch policy, it then sets a new alarm intervalMillis from now. With no config or a
     * disabled policy, the alarm stays cancelled.
     */
    public final void scheduleAlarm() {
        // Zero is both the PendingIntent request code and the alarm type, which for AlarmManager
        // is RTC_WAKEUP: a wall-clock time that wakes the device.
        int eventType = 0;
        Intent scheduleIntent;
        PendingIntent pendingIntent;

        scheduleIntent = new Intent(this.scheduler.context, ScheduleReceiver.class);
        // The same intent and request code give a PendingIntent that matches the earlier one,
        // which is what lets cancel below remove the previous alarm.
        pendingIntent = PendingIntent.getBroadcast(this.scheduler.context, eventType, scheduleIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager =
                (AlarmManager) this.scheduler.context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null || pendingIntent == null) {
            return;
        }
        alarmManager.cancel(pendingIntent);

        AdSettings settings = this.environment.getServingConfig();
        if (settings == null) {
            return;
        }

        PrefetchPolicy policy = settings.prefetchPolicy;
        if (policy == null || policy.disabled) {
            return;
        }

        long intervalTime = policy.intervalMillis;
        Calendar t = Calendar.getInstance();

        if (t != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // With an intervalMillis of 600000, the one-shot alarm fires ten minutes after the
                // current time.
                alarmManager.setExact(eventType, t.getTimeInMillis() + intervalTime, pendingIntent);
            }
            else {
                // On older versions the alarm first fires now and then repeats every
                // intervalMillis.
                alarmManager.setRepeating(eventType, t.getTimeInMillis(), intervalTime, pendingIntent);
            }
        }
    }
}
