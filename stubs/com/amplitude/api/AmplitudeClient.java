// Stand-in for the Amplitude Android SDK in this build: events are kept in memory and logged, nothing is uploaded.
package com.amplitude.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every logged event (event_type, event_properties, user_id, session_id, time) and the user
 * properties that identify calls leave, readable through getLoggedEvents and getUserProperties.
 */
public final class AmplitudeClient {

    private static final String TAG = "Amplitude";

    private String apiKey;
    private String userId;
    private long sessionId = -1;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();

    AmplitudeClient() {
    }

    /**
     * The context is ignored, and no check rejects a null or empty key here; the SDK logs an error
     * and stays uninitialized.
     */
    public synchronized AmplitudeClient initialize(Context context, String apiKey, String userId) {
        if (this.apiKey == null) {
            this.apiKey = apiKey;
            this.userId = userId;
            Log.i(TAG, "initialize - userId: " + userId);
        }
        return this;
    }

    /** A session starts when an activity of the app comes to the front and none is running. */
    public AmplitudeClient enableForegroundTracking(Application app) {
        // The session starts on the first resume and never ends, since pauses do nothing; in the
        // SDK a session ends after a background timeout. Without this call sessionId stays -1,
        // whereas the SDK starts a session when an in-session event is logged.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) {
                synchronized (AmplitudeClient.this) {
                    if (sessionId < 0) sessionId = System.currentTimeMillis();
                }
            }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return this;
    }

    public synchronized void identify(Identify identify) {
        identify.applyTo(userProperties);
        Log.i(TAG, "identify - userProperties: " + userProperties);
    }

    public synchronized void logEvent(String eventType, JSONObject eventProperties, boolean outOfSession) {
        // The event is stored synchronously; the SDK queues it on a background thread.
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("event_properties", eventProperties == null ? new JSONObject() : eventProperties);
            event.put("user_id", userId);
            event.put("session_id", outOfSession ? -1 : sessionId);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "logEvent - " + eventType, e);
            return;
        }
        events.add(event);
        Log.i(TAG, "logEvent - " + event);
    }

    public synchronized List<JSONObject> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
