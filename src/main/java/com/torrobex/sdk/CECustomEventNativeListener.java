/*
 * Lets a native adapter deliver the loaded ad object or a failure, then report clicks,
 * impressions, mute and playback.
 */
package com.torrobex.sdk;

/** Callbacks of a mediation adapter to the SDK. */
public interface CECustomEventNativeListener {
    void onAdLoaded(CEBaseNativeAd ad);

    void onAdFailed(CustomEventError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onAdStart();

    void onAdEnd();

    void onAdProgress(long progress, long duration);
}
