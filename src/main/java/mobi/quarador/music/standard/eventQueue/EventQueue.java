/*
 * Keeps events as JSON rows in a local EventStore and sends them to the addCreditByEvent endpoint
 * in gzip-compressed, Base64-encoded batches, then passes the server's current_heart value to the
 * application's credit view model. init must run before logEvent or flush, since both use the
 * store it creates. logEvent appends one row and calls flush once the store reaches the configured
 * size; the timer handler also calls flush. The uploading flag lets only one batch be in flight,
 * and rows are deleted only after a non-empty successful response.
 */
package mobi.quarador.music.standard.eventQueue;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.AddCreditCallback;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.base64.Base64;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.util.HelperUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {

    public static EventQueue instance;

    /**
     * Lazily creates the shared queue; synchronized so two first calls on different threads still
     * produce a single instance.
     */
    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    /**
     * Set by init; logEvent and flush both read it, so init must come first.
     */
    protected EventStore store;
    private Context context;
    /**
     * Hard cap: once the store holds this many rows, logEvent drops new events and only triggers a
     * flush. All three limits stay 10 until applyConfig runs.
     */
    private int maxEvents = 10;
    /**
     * logEvent calls flush as soon as an insert brings the row count to this value.
     */
    private int flushThreshold = 10;
    /**
     * Upper bound on rows packed into one upload request.
     */
    private int batchSize = 10;
    /**
     * Set by flush before building a batch and cleared when the batch is abandoned or a response
     * callback runs, so a second flush meanwhile returns at once.
     */
    AtomicBoolean uploading = new AtomicBoolean(false);
    private boolean paused = false;


    public final void init(Context c) {
        store = EventStore.create(c);
        context = c;
    }

    /**
     * Derives all limits from one configured size n, leaving 10 rows between the flush trigger and
     * the cap; for n = 20, flushes start at 20 rows, batches hold up to 20 and events are refused
     * from 30 rows on.
     */
    public final void applyConfig() {
        int n = ConfigManager.config.heart.eventQueueSize;
        maxEvents = n + 10;
        batchSize = n;
        flushThreshold = n;
    }

    /**
     * Returns the new row id from the store, or -1 when offline, when no client ticket is set, or
     * when the store is full; in the full case the event is lost and a flush is started instead.
     */
    public final long logEvent(EventType eventType) {
        if (!SysApplication.getInstance().isNetworkConnected()) {
            return -1L;
        }

        SysApplication.getInstance();

        if (TextUtils.isEmpty(ApiCenter.getInstance().getClientTicket())) {
            return -1L;
        } else if (this.store.size() >= maxEvents) {
            new StringBuilder().append("logEvent - queue is full - size: ").append(maxEvents);
            flush();
            return -1L;
        } else {
            // Both stamps are read from the clock back to back, so start and end mark effectively
            // the same moment.
            String startTime = currentTimestamp();
            String endTime = currentTimestamp();
            JSONObject event = new JSONObject();
            try {
                // Sends the ordinal of the nested EventQueue.EventType, so reordering its
                // constants changes the codes the server receives.
                event.put("e", eventType.ordinal());
                event.put("st", startTime);
                event.put("et", endTime);
                event.put("n", NetworkType.getNetworkType(context));

            } catch (JSONException ex) {
                Log.e("EventQueue", ex.toString());
            }

            new StringBuilder().append("logEvent - event: ").append(event.toString());
            long eventId = this.store.insert(event.toString());
            // Records the id just inserted under last_event_id, the key flush reads as the
            // starting point it passes to getEvents.
            store.putValue("last_event_id", eventId);
            // Checked after the insert, so with a threshold of 10 the tenth stored row triggers
            // the upload.
            if (this.store.size() >= flushThreshold) {
                flush();
            }

            return eventId;
        }
    }

    /**
     * Formats local time with a colon-separated UTC offset such as +09:00; a new SimpleDateFormat
     * is built per call because that class is not thread-safe.
     */
    private static String currentTimestamp() {
        SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

        return tf.format(new Date());
    }

    /**
     * Returns without work when offline or when another upload holds the flag; getAndSet makes the
     * check and the claim one atomic step.
     */
    public final void flush() {
        SysApplication.getInstance();
        if (SysApplication.getInstance().isNetworkConnected() && !uploading.getAndSet(true)) {
            long count = store.size();
            // For example, batchSize 10 with 4 stored rows gives 4; an empty store gives 0 and
            // releases the flag right away.
            long batchCount = Math.min(batchSize, count);
            if (batchCount <= 0) {
                uploading.set(false);
                return;
            }

            try {
                Long lastId = store.getValue("last_event_id");
                // Falls back to -1 when no event id has been recorded yet.
                if (lastId == null) lastId = -1L;
                List<JSONObject> events = store.getEvents(lastId, batchCount);
                JSONArray eventsToSend = new JSONArray();

                long lastEventId = -1L;
                // Takes rows in the order getEvents returns them until the batch is full or the
                // list runs out; lastEventId ends as the id of the last row taken, and deleteUpTo
                // later removes rows up to that id.
                while (eventsToSend.length() < batchCount) {
                    if (events.isEmpty()) {
                        String.format("mergeEvents: number of events less than expected by %d", batchCount - eventsToSend.length());
                        break;
                    }

                    JSONObject json = events.remove(0);

                    // A row without event_id makes getLong throw, which reaches the JSONException
                    // handler at the end and abandons this round.
                    lastEventId = json.getLong("event_id");
                    eventsToSend.put(json);
                }

                Pair<Long, JSONArray> mergedEvents = new Pair<>(lastEventId, eventsToSend);
                if (mergedEvents.second.length() == 0) {
                    uploading.set(false);
                    return;
                }

                long maxEventId = mergedEvents.first;
                for (int i = 0, length = mergedEvents.second.length(); i < length; i++) {
                    // With org.json, putting null removes the key, so ids stay out of the payload
                    // while maxEventId keeps the last one locally.
                    mergedEvents.second.getJSONObject(i).put("event_id", null);
                }

                String eventsRequestStr = mergedEvents.second.toString();

                new StringBuilder().append("makeEventUploadPostRequest - events: ").append(eventsRequestStr).append(", maxEventId: ").append(maxEventId);
                // gzip + base64 of the events; stays empty if compression fails
                String encodedEvents = "";
                try {
                    // If compression throws, the request is still sent, with an empty event
                    // parameter.
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(eventsRequestStr.length());
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(arrayOutputStream);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    gzipOutputStream.write(eventsRequestStr.getBytes());
                    gzipOutputStream.close();
                    byte[] compressed = arrayOutputStream.toByteArray();
                    arrayOutputStream.close();
                    encodedEvents = Base64.encode(compressed);
                    new StringBuilder().append("base64ed - len: ").append(encodedEvents.length()).append(", val: ").append(encodedEvents);
                } catch (IOException ex) {
                    Log.e("EventQueue", "makeEventUploadPostRequest - IOException: " + ex);
                }

                try {
                    Map<String, String> params = new HashMap<>();
                    try {
                        // Every parameter name and value goes through ParamCodec.encode before
                        // sending.
                        params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.instance.getUserAccount()));
                        params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
                        params.put(ParamCodec.encode("device_id"), ParamCodec.encode(SysApplication.getInstance().getAppId()));
                        params.put(ParamCodec.encode("event"), ParamCodec.encode(encodedEvents));

                    } catch (Exception e) {
                        Log.e("EscapexAPI", "addCreditByEvent: ", e);
                        // An encoding failure skips this upload; the flag is cleared and the rows
                        // stay stored.
                        uploading.set(false);
                        return;
                    }

                    //数据发送
                    EscapexApi
                            .getClient()
                            .addCreditByEvent(SysApplication.getInstance().getPackageName(), SysApplication.getInstance().getAppVersionName(), params)
                            .enqueue(new AddCreditCallback(new ApiCallback() {
                                // The flag is cleared once the answer arrives, so a flush while the
                                // request waits does not send the same rows again.
                                @Override
                                public void onError(Object t) {
                                    // The rows stay in the store for a later flush.
                                    uploading.set(false);
                                }

                                @Override
                                public void onSuccess(Object res) {
                                    String content = (String) res;
                                    // An empty body keeps the rows stored and only releases the
                                    // flag, so they are sent again later.
                                    if (!TextUtils.isEmpty(content)) {
                                        try {
                                            //清理走数据
                                            store.deleteUpTo(maxEventId);
                                            // Deletion happens before the body is parsed, so a
                                            // non-empty but malformed response still removes the
                                            // sent rows.
                                            new StringBuilder().append("Event count in DB: ").append(store.size());

                                            //服务器data解析
                                            JSONObject json = new JSONObject(content);
                                            // optInt and optString yield 0 or an empty string for
                                            // missing keys instead of throwing.
                                            int heart = json.optInt("current_heart");
                                            String errorMsg = json.optString("error_msg");
                                            int errorCode = json.optInt("error_code");
                                            new StringBuilder().append("heart: ").append(heart).append(", errorMsg: ").append(errorMsg).append("errorCode: ").append(errorCode);

                                            // The credit shown becomes current_heart, or 0 if the
                                            // response lacks it.
                                            SysApplication.getInstance().creditViewModel.setCredit(heart);
                                        } catch (Exception ex) {
                                            Log.e("EventQueue", "makeEventUploadPostRequest -1- Exception: " + ex);
                                        }
                                    }
                                    // Released after any string response, whether or not it
                                    // parsed.
                                    uploading.set(false);
                                }
                            }));
                } catch (Exception ex) {
                    // A failure while building or enqueuing the request clears the flag; the rows
                    // remain stored.
                    Log.e("EventQueue", "makeEventUploadPostRequest -2- Exception: " + ex);
                    uploading.set(false);
                }
            } catch (JSONException ex) {
                // Reached when reading the stored rows fails; the flag is cleared so a later flush
                // can retry.
                uploading.set(false);
                Log.e("EventQueue", ex.toString());
            }
        }

        SysApplication.getInstance();
    }

    /**
     * Ordinals become the e field of each event: TYPE_TO_FEED is 0 through TYPE_VIDEO_UP_DOWN at
     * 5.
     */
    public enum EventType {
        TYPE_TO_FEED,
        TYPE_TO_ACTIVITY,
        TYPE_TO_VIDEO,
        TYPE_TO_PLAYER,
        TYPE_FEED_UP_DOWN,
        TYPE_VIDEO_UP_DOWN
    }


}
