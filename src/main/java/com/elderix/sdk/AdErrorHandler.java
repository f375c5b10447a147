/*
 * When a lifecycle listener is set, logs the given throwable and then calls the listener's
 * onLowMemory. With no listener nothing is logged, and any exception from either step is
 * swallowed.
 */
package com.elderix.sdk;

import android.app.Activity;

import com.elderix.sdk.Logger;

public final class AdErrorHandler {
    public boolean hasError = false;
    public LifecycleListener listener = null;
    public Activity activity = null;


    public AdErrorHandler(Activity activiy){
        this.activity = activiy;
    }

    public final void handleError(final Throwable t) {
        if (listener != null) {
            try {
                Logger.log(t);
                listener.onLowMemory();
            } catch (Exception e) {
            }
        }
    }
}
