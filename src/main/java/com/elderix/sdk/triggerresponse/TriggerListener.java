package com.elderix.sdk.triggerresponse;

import android.content.Intent;
import android.net.Uri;

import com.elderix.sdk.Logger;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.util.HttpUtil;

/**
 * Carries out a trigger: calls its tracking URLs and opens its landing URL in the browser, with
 * macros filled from responseSource and the device.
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

    public void onOpen(String url, String target) {
        String resolved = TriggerManager.resolveUrl(url, environment.getDeviceInfo(), responseSource);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolved));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            environment.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
