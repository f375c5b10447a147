/*
 * Lets the app follow a native ad from load or error through clicks, impressions, video playback
 * and mute; each callback receives the ad it concerns.
 */
package com.torrobex.sdk;

/** The app's callbacks for a NativeAd, always called on the main thread. */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onVideoStart(Ad ad);

    void onVideoEnd(Ad ad);

    void onVideoProgress(Ad ad, int totalDuration, int currentPosition);

    void onAdMute(Ad ad);

    void onAdUnmute(Ad ad);
}
