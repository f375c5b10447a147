/*
 * Wraps a reflected in-stream adapter whose load yields a View. Its listener forwards playback,
 * click and impression events to config and turns load success or failure into the base class's
 * single result. requestAd runs on the main looper, and destroy calls the adapter's onDestroy
 * before releasing the base state.
 */
package com.elderix.sdk.customevent;

import android.view.View;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.CECustomEventInStream;
import com.torrobex.sdk.CECustomEventInStreamListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public final class InStreamCustomEvent extends BaseCustomEvent {

    /**
     * A null result from ReflectionFactory makes loadAd and destroy report a reflection error
     * instead.
     */
    public CECustomEventInStream inStream = null;
    View view = null;

    public InStreamCustomEvent(final AdRequest request) {

        super(request);
        this.inStream = (CECustomEventInStream)
                ReflectionFactory.createInstance(
                        CECustomEventInStream.class,
                        this.sdkPackage,
                        request.className);
    }

    @Override
    public final View getView() {
        return this.view;
    }

    @Override
    public final void loadAd() {

        if (this.inStream != null) {
            final CECustomEventInStreamListener inStreamListener = new CECustomEventInStreamListener() {

                @Override
                public void onAdLoaded(final View view, final JSONObject adInfo) {
                    // Every callback returns early after release, so a late adapter event cannot
                    // touch the cleared state.
                    if (destroyed) {
                        return;
                    }

                    // The view is stored as given, and the adapter's adInfo is nested under
                    // custom_event_extra of an otherwise empty result.
                    InStreamCustomEvent.this.view = view;
                    InStreamCustomEvent.this.notifyLoaded(new JSONObject(), adInfo);
                }

                @Override
                public void onAdFailed(final CustomEventError customEventError) {
                    if (destroyed) {
                        return;
                    }

                    // The listener gets this only if no result went out yet, with codes outside
                    // 101 to 105 remapped to 101; config gets the original error unchanged.
                    InStreamCustomEvent.this.dispatchError(customEventError, false);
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

            // Posted so requestAd runs on the main thread. A Throwable from it is logged and
            // reported as API error 204 if the result slot is still free.
            this.postToMain(new Runnable() {
                @Override
                public final void run() {

                    try {
                        // An interrupted main thread skips the request, and no result is reported
                        // for it.
                        if (!Thread.currentThread().isInterrupted()) {

                            InStreamCustomEvent.this.inStream.requestAd(context, inStreamListener, adSize, localParams, serverParams);
                        }
                    } catch (Throwable customEventRequestException) {

                        InStreamCustomEvent.this.reportApiError();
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
        // onDestroy must return before the references are dropped and release runs; a throw is
        // only logged, and this event is left unreleased.
        if (this.inStream != null) {

            try {

                this.inStream.onDestroy();
                this.inStream = null;
                this.view  = null;
                super.release();
            } catch (Throwable customEventException) {

                Logger.logException(customEventException);
            }
        } else {

            // With no adapter, a reflection error is sent instead, and only if no result has gone
            // out.
            this.reportReflectionError();
        }
    }
}
