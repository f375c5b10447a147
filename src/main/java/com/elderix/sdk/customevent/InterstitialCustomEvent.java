/*
 * Wraps a reflected interstitial adapter that returns no view. The listener reports load success
 * or failure once to the result listener and forwards shown, dismissed, click, impression and
 * playback events to config. requestAd runs on the main looper without an ad size, and destroy
 * calls the adapter's onDestroy before releasing the base state.
 */
package com.elderix.sdk.customevent;

import android.view.View;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.CECustomEventInterstitial;
import com.torrobex.sdk.CECustomEventInterstitialListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public final class InterstitialCustomEvent extends BaseCustomEvent {

    /**
     * Null when ReflectionFactory returned nothing; loadAd and destroy then only send a reflection
     * error.
     */
    public CECustomEventInterstitial interstitial = null;

    public InterstitialCustomEvent(final AdRequest request) {

        super(request);
        this.interstitial = (CECustomEventInterstitial)
                ReflectionFactory.createInstance(
                        CECustomEventInterstitial.class,
                        this.sdkPackage,
                        request.className);
    }

    @Override
    public final void loadAd() {

        if (this.interstitial != null) {
            final CECustomEventInterstitialListener interstitialListener = new CECustomEventInterstitialListener() {

                @Override
                public void onAdLoaded(final JSONObject adInfo) {
                    // Callbacks after release are ignored, since release sets destroyed.
                    if (destroyed) {
                        return;
                    }

                    // There is no view to keep: the result is an empty object with adInfo under
                    // custom_event_extra, or with no extra when adInfo is null.
                    InterstitialCustomEvent.this.notifyLoaded(new JSONObject(), adInfo);
                }

                @Override
                public void onAdShown() {
                    if (destroyed) {
                        return;
                    }

                    // Shown and dismissed go to config only; they do not touch the one-shot load
                    // result.
                    notifyAdShown();
                }

                @Override
                public void onAdDismissed() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdDismissed();
                }

                @Override
                public void onAdFailed(final CustomEventError customEventError) {
                    if (destroyed) {
                        return;
                    }

                    // dispatchError reaches the listener only while no result has gone out, and it
                    // remaps codes outside 101 to 105, so 3 becomes (101, 3). notifyAdFailed
                    // passes the untouched error to config.
                    InterstitialCustomEvent.this.dispatchError(customEventError, false);
                    notifyAdFailed(customEventError);
                }

                @Override
                public void onAdClicked() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdImpression();
                }

                @Override
                public void onAdMute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdMute();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdUnmute();
                }

                @Override
                public void onAdStart() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdStart();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) {
                        return;
                    }

                    notifyAdEnd();
                }

                @Override
                public void onAdProgress(long progress, long duration) {
                    if (destroyed) {
                        return;
                    }

                    notifyAdProgress(progress, duration);
                }
            };

            // Runs requestAd on the main thread. A throw there is logged and becomes API error 204
            // if the result slot is still open.
            this.postToMain(new Runnable() {
                @Override
                public final void run() {

                    try {
                        // Skipped when the main thread's interrupt flag is set, and then no result
                        // is reported.
                        if (!Thread.currentThread().isInterrupted()) {

                            InterstitialCustomEvent.this.interstitial.requestAd(context, interstitialListener, localParams, serverParams);
                        }
                    } catch (Throwable customEventRequestException) {

                        InterstitialCustomEvent.this.reportApiError();
                        Logger.logException(customEventRequestException);
                    }
                }
            });
        } else {

            this.reportReflectionError();
        }
    }

    @Override
    public final void destroy() {
        if (this.interstitial != null) {

            try {

                // If onDestroy throws, the exception is logged and both the reference and the base
                // state are kept.
                this.interstitial.onDestroy();
                this.interstitial = null;
                super.release();
            } catch (Throwable customEventException) {

                Logger.logException(customEventException);
            }
        } else {

            // A missing adapter yields a reflection error, sent only if no result was reported
            // yet.
            this.reportReflectionError();
        }
    }

    /**
     * Always null; this adapter type produces no view.
     */
    @Override
    public final View getView() {
        return null;
    }
}
