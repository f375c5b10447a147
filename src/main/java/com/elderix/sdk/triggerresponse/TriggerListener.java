package com.elderix.sdk.triggerresponse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.Logger;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.ui.browser.BrowserView;
import com.elderix.sdk.util.HttpUtil;

/**
 * Carries out a trigger: calls its tracking URLs and opens its landing URL in the browser (or in
 * the ad browser), with macros filled from responseSource and the device.
 */
public class TriggerListener {

    final AppEnvironment environment;
    public ResponseSource responseSource = null;

    public TriggerListener(AppEnvironment environment) {
        this.environment = environment;
    }

    public void onTrack(String url) {
        final String resolved = TriggerManager.resolveUrl(url, environment.getDeviceInfo(), responseSource);
        environment.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.get(resolved);
                } catch (Exception e) {
                    Logger.logWarning("tracking url failed: " + e);
                }
            }
        });
    }

    /** Target "inapp" shows the page in the ad browser over the app's current activity. */
    public void onOpen(String url, String target) {
        final String resolved = TriggerManager.resolveUrl(url, environment.getDeviceInfo(), responseSource);
        AdScheduler scheduler = AdApi.getInstance(environment.getContext()).mainController;
        Object host = scheduler != null && scheduler.activityRef != null ? scheduler.activityRef.get() : null;
        if ("inapp".equalsIgnoreCase(target) && host instanceof Activity) {
            final Activity activity = (Activity) host;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BrowserView.open(activity, resolved);
                }
            });
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolved));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            environment.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
