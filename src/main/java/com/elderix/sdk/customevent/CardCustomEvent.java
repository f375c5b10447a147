/*
 * Wraps a reflected card adapter that yields a View. loadAd builds a listener and posts requestAd
 * to the main looper. The listener turns the adapter's callbacks into the base class's one-shot
 * result and its ongoing config events. destroy tears the adapter down and releases the base
 * state.
 */
package com.elderix.sdk.customevent;

import android.view.View;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.CECustomEventCard;
import com.torrobex.sdk.CECustomEventCardListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public final class CardCustomEvent extends BaseCustomEvent {

    CECustomEventCard card = null;
    /**
     * Set when the adapter reports a load and returned by getView; it is null before the load and
     * after destroy.
     */
    View view = null;

    public CardCustomEvent (final AdRequest request) {
        super(request);
        // A null instance is treated as a reflection error by loadAd and destroy.
        this.card = (CECustomEventCard)
                ReflectionFactory.createInstance(
                        CECustomEventCard.class,
                        this.sdkPackage,
                        request.className);
    }

    @Override
    public final View getView() {
        return this.view;
    }

    @Override
    public final void loadAd() {
        if (this.card != null) {

            final CECustomEventCardListener cardListener = new CECustomEventCardListener() {
                @Override
                public void onAdLoaded(final View view, final JSONObject adInfo) {
                    // Each callback returns early after release, so a late adapter event cannot
                    // touch the cleared state.
                    if (destroyed) {
                        return;
                    }

                    // A null view counts as a failed load: reportError sends CustomEventError(101,
                    // 1, invalidViewMessage).
                    if (view == null) {

                        reportError(invalidViewMessage);
                    } else {

                        CardCustomEvent.this.view = view;
                        // The adapter's adInfo becomes the extra, so the result is an empty object
                        // holding it under custom_event_extra.
                        CardCustomEvent.this.notifyLoaded(new JSONObject(), adInfo);
                    }
                }

                @Override
                public void onAdFailed(final CustomEventError customEventError) {
                    if (destroyed) {
                        return;
                    }

                    // The error goes to both channels. The load listener gets it only if no result
                    // was sent yet, with codes outside 101 to 105 remapped, and config gets it
                    // unchanged. After a successful load, only config still gets the failure.
                    CardCustomEvent.this.dispatchError(customEventError, false);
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

            // requestAd runs on the main thread. Anything it throws becomes an API error report
            // with code 204, if no result was sent yet.
            CardCustomEvent.this.postToMain(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Skips the request when the main thread's interrupt flag is set.
                        if (!Thread.currentThread().isInterrupted()) {

                            CardCustomEvent.this.card.requestAd(CardCustomEvent.this.context, cardListener, CardCustomEvent.this.adSize, CardCustomEvent.this.localParams, CardCustomEvent.this.serverParams);
                        }
                    } catch (Throwable customEventRequestException) {

                        CardCustomEvent.this.reportApiError();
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
        // release runs only after onDestroy returns; if onDestroy throws, the exception is logged
        // and the fields stay set.
        if (this.card != null) {

            try {
                this.card.onDestroy();
                this.card = null;
                this.view = null;
                super.release();
            } catch (Throwable customEventException) {

                Logger.logException(customEventException);
            }
        } else {

            // Without an adapter instance there is nothing to destroy, and the reflection error
            // goes out only if no result was sent.
            this.reportReflectionError();
        }
    }
}
