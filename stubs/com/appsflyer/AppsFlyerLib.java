// Stand-in for the AppsFlyer Android SDK in this build: tracked events are kept in memory and logged, nothing is uploaded.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No attribution server is reached, so install data arrives only through deliverConversionData,
 * which a test calls with the data that server would send.
 */
public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private String devKey;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
    }

    public synchronized void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    /**
     * Only logs the sender id; the SDK registers it for uninstall tracking.
     */
    public void enableUninstallTracking(String senderId) {
        Log.i(TAG, "enableUninstallTracking - senderId: " + senderId);
    }

    public synchronized void startTracking(Application application, String key) {
        // Only keeps the key. The SDK also reports the launch to its servers.
        this.devKey = key;
        Log.i(TAG, "startTracking - customerUserId: " + customerUserId);
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> event = new HashMap<>();
        event.put("eventName", eventName);
        event.put("eventValues", eventValues == null ? Collections.emptyMap() : new HashMap<>(eventValues));
        event.put("customerUserId", customerUserId);
        event.put("time", System.currentTimeMillis());
        events.add(event);
        Log.i(TAG, "trackEvent - " + eventName + " " + eventValues + (devKey == null ? " (tracking not started)" : ""));
    }

    public synchronized List<Map<String, Object>> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    /** Hands install conversion data to the registered listener on the main thread. */
    public void deliverConversionData(final Map<String, String> conversionData) {
        final AppsFlyerConversionListener listener;
        synchronized (this) {
            listener = conversionListener;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionDataLoaded(conversionData));
        }
    }
}
