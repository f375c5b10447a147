/*
 * Lets the engine report load, click, impression, sound, video and dismiss events with no ad
 * argument; NativeAd wraps each event and adds itself.
 */
package com.torrobex.sdk;

/** Engine-side callbacks of a native or display ad; the facades add the ad argument. */
public interface __AdListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoEnd();

    void onVideoProgress(int current, int total);

    void onAdDismiss();
}
