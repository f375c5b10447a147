/*
 * AppleIdfaFetcher is a Runnable to be run on a worker thread, and it reports at most once to its
 * listener. As an inner, non-static class, it can only be created through an IdfaManager instance.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.DeviceIdUtils;
import com.elderix.sdk.Logger;
import com.elderix.sdk.cache.AdEventType;

/**
 * Fetches the advertising identifier off the main thread. No advertising-id service is on this
 * build's class path, so the install's own device id stands for it; tracking is limited ("do not
 * track") whenever collection is not allowed.
 */
public final class IdfaManager {

    public final class AppleIdfaFetcher implements Runnable {
        final Context context;
        final boolean allowed;
        final IdfaListener listener;
        final AdEventType type;

        public AppleIdfaFetcher(Context context, boolean allowed, IdfaListener listener, AdEventType type) {
            this.context = context;
            this.allowed = allowed;
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                // When collection is not allowed, the device id is never read and the listener
                // gets (null, true).
                String id = allowed ? DeviceIdUtils.getDeviceIdentifier(context) : null;
                listener.onResult(id, !allowed);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }
}
