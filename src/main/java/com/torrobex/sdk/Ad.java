/*
 * Abstract facade that each ad kind implements, exposing identity, size, cue-point and media
 * details. DisplayAd, for one, delegates every method to its engine. The only shared state is
 * timeout. isMainThread compares the current thread's looper with the main looper.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Base of the public ad facades. timeout holds the timeout of the latest load: with 0 the
 * listener is called straight away on the main thread, otherwise callbacks are posted.
 */
public abstract class Ad {

    protected long timeout = 0L;

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public abstract void destroy();

    public abstract int getAdId();

    public abstract String getEngageUrl();

    public abstract boolean hasVideoContent();

    public abstract void setSize(Rect size);

    public abstract Rect getSize();

    public abstract boolean isValid();

    public abstract long getTotalFileSize();

    public abstract String getCampaignId();

    public abstract String getPlacement();

    public abstract String getToken();

    public abstract int getPlace();

    public abstract int getAdSeqNum();

    public abstract int getAdBreakType();

    public abstract long getAdBreakValue();

    public abstract long getCuePointProgressTime();

    public abstract void setCuePointProgressTime(long value);

    public abstract int getCuePointType();

    public abstract long getCuePointValue();

    public abstract void setCuePointValue(long value);

    public abstract String getVideoCoverPath(Context context);

    public abstract JSONObject getExtra();
}
