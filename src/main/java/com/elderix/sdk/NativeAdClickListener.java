/*
 * Shared click and touch handler for views registered on a NativeAd2. onTouch hands the event to
 * the app's touch listener while one is referenced. Otherwise it lets the ad's view handle the
 * event if the view classifies it as a click, and reports the touch as consumed. onClick does
 * nothing.
 */
package com.elderix.sdk;

import android.view.MotionEvent;
import android.view.View;

final class NativeAdClickListener implements View.OnClickListener,
        View.OnTouchListener {
    final NativeAd2 ad;

    private NativeAdClickListener(NativeAd2 ad) {
        this.ad = ad;
    }

    NativeAdClickListener(NativeAd2 ad, byte byte0) {
        this(ad);
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {

        if (ad.touchListener != null && ad.touchListener.get() != null) {
            return ad.touchListener.get().onTouch(view,
                    motionevent);
        }
        if (ad.view != null
                && ad.view.isClickEvent(motionevent)) {
            ad.view.handleClick();
        }

        return true;
    }

    public final void onClick(View view) {
    }
}
