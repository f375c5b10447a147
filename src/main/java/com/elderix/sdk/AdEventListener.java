/*
 * Callbacks that carry a native ad's load result, click, impression, mute changes and video start,
 * end and progress to its listener.
 */
package com.elderix.sdk;

import com.torrobex.sdk.AdError;

/** Engine-side events of a native ad, as NativeAd2 and its media view report them. */
public interface AdEventListener {
    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoEnd();

    void onVideoProgress(int current, int total);
}
