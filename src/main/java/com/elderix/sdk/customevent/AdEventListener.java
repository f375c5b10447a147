/*
 * Callback set a mediation adapter reports to. onAdFailed carries the error, and onAdProgress
 * passes current progress together with total duration, both as longs.
 */
package com.elderix.sdk.customevent;

import com.torrobex.sdk.CustomEventError;

/** Lifecycle events of a loaded mediation ad, delivered on the main thread. */
public interface AdEventListener {
    void onAdFailed(CustomEventError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onAdStart();

    void onAdEnd();

    void onAdProgress(long progress, long duration);

    void onAdShown();

    void onAdDismissed();

    void onAdDestroyed();

    void onAdRewarded();
}
