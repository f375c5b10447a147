package com.elderix.sdk.tracking;

import android.os.Handler;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.Logger;
import com.elderix.sdk.SdkConstants;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.HttpUtil;
import com.torrobex.sdk.InternalRequestInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracker: builds tracking events and posts them, as a JSON array {events: [...]}, to the
 * serving config's tracking URL. Events wait in memory (and in the events folder, so a restart
 * keeps them) while offline and go out on refresh, at once when immediate, or in batches of 10.
 */
public final class DeviceInfo {

    private static final int BATCH_SIZE = 10;

    public final Map<String, PendingRequest> pendingRequests = new HashMap<String, PendingRequest>();
    /** Video views shorter than this (ms) are not reported. */
    public int minVideoDuration = 0;
    public AdSettings environment = null;
    public boolean offline = false;

    private Handler handler = null;
    private File eventFile = null;
    private AppEnvironment session = null;
    private final List<JSONObject> queue = new ArrayList<JSONObject>();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();

    public DeviceInfo() {
    }

    /** Takes the settings, the handler thread to post from and the folder for unsent events. */
    public synchronized void setup(Handler handler, AdSettings settings, File eventDir, AppEnvironment session, boolean ready) {
        this.handler = handler;
        this.environment = settings;
        this.session = session;
        if (settings != null) {
            this.minVideoDuration = settings.minVideoDuration;
        }
        if (eventDir != null) {
            this.eventFile = new File(eventDir, "events.json");
            String saved = FileUtil.readFile(this.eventFile.getPath());
            if (saved != null) {
                try {
                    JSONArray array = new JSONArray(saved);
                    for (int i = 0; i < array.length(); i++) {
                        queue.add(array.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    private EventPayload newPayload(String event, EventSource source) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.put("source", source.name());
        json.put("time", System.currentTimeMillis());
        json.put("platform", SdkConstants.PLATFORM);
        json.put("sdk_version", SdkConstants.sdkVersion);
        if (session != null) {
            json.putOpt("session_id", session.getSessionId());
        }
        if (environment != null) {
            json.putOpt("device_id", environment.deviceId);
        }
        return new EventPayload(json);
    }

    public EventPayload createEvent(EventAction action, EventSource source) throws JSONException {
        return newPayload(action.name(), source);
    }

    public EventPayload createEvent(TrackingEvent event, EventSource source) throws JSONException {
        return newPayload(event.name(), source);
    }

    public EventPayload createPayload(TrackingEvent event, EventSource source) throws JSONException {
        return newPayload(event.name(), source);
    }

    public static void attachRequestInfo(EventPayload payload, InternalRequestInfo info) throws JSONException {
        if (info != null) {
            payload.payload.put("request_info", info.toJson());
        }
    }

    public static void putRequestInfo(EventPayload payload, InternalRequestInfo info) throws JSONException {
        attachRequestInfo(payload, info);
    }

    /** Queues the event; it goes out now when immediate or when a batch is full. */
    public void send(EventPayload event) {
        boolean flush;
        synchronized (this) {
            queue.add(event.payload);
            flush = event.immediate || queue.size() >= BATCH_SIZE;
            save();
        }
        if (flush) {
            refresh();
        }
    }

    /** A file-usage event already built as JSON. */
    public void track(JSONObject event) {
        try {
            EventPayload payload = newPayload("FILE_USAGE", EventSource.AD);
            payload.putAll(event);
            send(payload);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public void trackFileUsage(int adId, int impressions, long totalFileSize, long version, int creativeFormat) {
        try {
            EventPayload payload = newPayload("FILE_USAGE", EventSource.NETWORK)
                    .put(EventKey.AD_ID, adId)
                    .put(EventKey.IMPRESSIONS, impressions)
                    .put(EventKey.TOTAL_FILE_SIZE, totalFileSize)
                    .put(EventKey.VERSION, version)
                    .put(EventKey.CREATIVE_FORMAT, creativeFormat);
            send(payload);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    /** Sends one AD_REQUEST event per placement with requests waiting, then forgets them. */
    public void flushPending() {
        Map<String, PendingRequest> pending;
        synchronized (this) {
            pending = new HashMap<String, PendingRequest>(pendingRequests);
            pendingRequests.clear();
        }
        for (Map.Entry<String, PendingRequest> entry : pending.entrySet()) {
            PendingRequest request = entry.getValue();
            try {
                JSONObject tokens = new JSONObject();
                for (int i = 0; i < request.tokensByPlace.size(); i++) {
                    tokens.put(String.valueOf(request.tokensByPlace.keyAt(i)), request.tokensByPlace.valueAt(i));
                }
                JSONObject results = new JSONObject();
                for (int i = 0; i < request.resultCounts.size(); i++) {
                    results.put(String.valueOf(request.resultCounts.keyAt(i)), request.resultCounts.valueAt(i));
                    String key = entry.getKey() + ":" + request.resultCounts.keyAt(i);
                    Integer count = counters.get(key);
                    counters.put(key, (count == null ? 0 : count) + request.resultCounts.valueAt(i));
                }
                EventPayload payload = createPayload(TrackingEvent.AD_REQUEST, EventSource.ADREQ)
                        .put(EventKey.PLACEMENT, entry.getKey())
                        .put(EventKey.TOKEN, tokens)
                        .put(EventKey.RESULT, results)
                        .put(EventKey.ELAPSED_TIME, request.elapsedTime)
                        .put(EventKey.SERIAL_NO, request.serialNo)
                        .put(EventKey.APP_SESSION, request.appSession)
                        .put(EventKey.APP_REQ_TOKEN, request.appReqToken)
                        .put(EventKey.SEQ_NO, request.seqNo)
                        .put(EventKey.AD_BREAK_TYPE, request.adBreakType)
                        .put(EventKey.AD_BREAK_VALUE, request.adBreakValue)
                        .put(EventKey.CUE_POINT_TIME, request.cuePointTime);
                attachRequestInfo(payload, request.requestInfo);
                send(payload);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
    }

    /** Sends the request counts per placement and result collected so far. */
    public void flushCounters() {
        Map<String, Integer> copy;
        synchronized (this) {
            if (counters.isEmpty()) {
                return;
            }
            copy = new HashMap<String, Integer>(counters);
            counters.clear();
        }
        try {
            send(createPayload(TrackingEvent.AD_REQUEST, EventSource.APP).put(EventKey.REQUESTS, new JSONObject(copy)));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    /** Posts the waiting events when online and a tracking URL is known; keeps them otherwise. */
    public void refresh() {
        final String url = environment != null ? environment.trackingUrl : null;
        if (offline || StringUtil.isEmpty(url)) {
            return;
        }
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                JSONArray batch;
                synchronized (DeviceInfo.this) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    batch = new JSONArray(queue);
                    queue.clear();
                }
                try {
                    JSONObject body = new JSONObject().put("events", batch);
                    int code = HttpUtil.postJson(url, body.toString());
                    if (code / 100 == 2) {
                        synchronized (DeviceInfo.this) {
                            save();
                        }
                        return;
                    }
                } catch (Exception e) {
                    Logger.logWarning("tracking upload failed: " + e);
                }
                synchronized (DeviceInfo.this) {
                    for (int i = batch.length() - 1; i >= 0; i--) {
                        queue.add(0, batch.optJSONObject(i));
                    }
                    save();
                }
            }
        };
        if (handler != null) {
            handler.post(upload);
        } else {
            new Thread(upload).start();
        }
    }

    private void save() {
        if (eventFile != null) {
            FileUtil.write(eventFile.getPath(), new JSONArray(queue).toString());
        }
    }
}
