package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;

/**
 * The app's entry to the ad SDK. init starts it (once; the SDK sets itself up in the
 * background); calls made before it is ready wait in its task queue and run, in order, when it
 * is.
 */
public final class I2WAPI {

    private static boolean testMode = false;
    private static long adKey = 0L;

    private I2WAPI() {
    }

    private static void whenReady(AdApi api, Task task) {
        if (api.ready) {
            task.execute();
        } else {
            api.enqueueTask(task);
        }
    }

    /**
     * Starts the SDK for this activity (debug: verbose SDK; test: ads are served as test ads) and
     * hands it the activity's deep link (ad preview links).
     */
    public static void init(final Activity activity, boolean debug, boolean test) {
        testMode = test;
        if (adKey == 0L) {
            adKey = System.currentTimeMillis();
        }
        final AdApi api = AdApi.getOrCreate(activity, debug);
        whenReady(api, new Task() {
            @Override
            public void execute() {
                api.setActivityContext(activity);
                api.handleDeepLink(activity);
            }
        });
    }

    /** Fetches an ad for the placement ahead of use. */
    public static void preload(Context context, String placement) {
        final RequestInfo info = new RequestInfo();
        info.setPlacement(placement);
        final AdApi api = AdApi.getInstance(context);
        whenReady(api, new Task() {
            @Override
            public void execute() {
                api.preload(new RequestInfo[] { info });
            }
        });
    }

    public static void onActivityResume(Activity activity) {
        final AdApi api = AdApi.getInstance(activity);
        whenReady(api, new Task() {
            @Override
            public void execute() {
                api.activityResumed();
            }
        });
    }

    public static void onActivityPause(Activity activity) {
        final AdApi api = AdApi.getInstance(activity);
        whenReady(api, new Task() {
            @Override
            public void execute() {
                api.activityPaused();
            }
        });
    }

    public static boolean isTestMode(Context context) {
        return testMode;
    }

    /** The app request token of this run, shared by its in-stream requests. */
    public static long getAdKey(Context context) {
        if (adKey == 0L) {
            adKey = System.currentTimeMillis();
        }
        return adKey;
    }

    public static boolean isInitialized(Context context) {
        AdApi api = AdApi.getInstance(context);
        return api.ready;
    }

    public static boolean isAdServing(Context context) {
        AdSettings settings = AdApi.getInstance(context).getAdSettings();
        return settings != null && settings.isServing();
    }

    public static List<CEAdBreak> getAdBreaks(Context context, String placement) {
        return AdApi.getInstance(context).getAdBreaks(placement);
    }

    /** The listener hears the app's activities resume and pause (held softly). */
    public static void registerActivityStatusListener(Context context, ActivityStatusListener listener) {
        AdApi api = AdApi.getInstance(context);
        synchronized (api) {
            if (api.activityListeners == null) {
                api.activityListeners = new HashSet<SoftReference<ActivityStatusListener>>();
            }
            api.activityListeners.add(new SoftReference<ActivityStatusListener>(listener));
        }
    }

    /** An ad for the request's placement is ready to show now. */
    public static boolean hasReadyAd(Context context, RequestInfo requestInfo) {
        return requestInfo != null && AdApi.getInstance(context).isAdAvailable(requestInfo.getPlacement(), null);
    }

    /** Reports the state of the placement's cue points (code 0 when they are ready). */
    public static void reportCuePointStatus(Context context, String placement, long remainTime, long adKey, int code,
                                            RequestInfo requestInfo) {
        AdApi api = AdApi.getInstance(context);
        JSONArray breaks = new JSONArray();
        List<CEAdBreak> list = api.getAdBreaks(placement);
        if (list != null) {
            for (CEAdBreak b : list) {
                JSONObject item = new JSONObject();
                try {
                    item.put("type", b.getType());
                    item.put("max_ad", b.getMaxAd());
                    item.put("duration", b.getDuration());
                } catch (Exception e) {
                    // JSONObject.put only fails on a null key or a bad number.
                }
                breaks.put(item);
            }
        }
        api.trackAppRequest(adKey, placement, breaks.toString(), remainTime, code,
                new InternalRequestInfo(placement, api.getActivePlacements(), requestInfo));
    }
}
