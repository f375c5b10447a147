/*
 * Declares the events an in-stream ad reports to the app: errors, requests to pause content at a
 * cue point and to resume it, clicks, impressions, sound changes, and video start, end and
 * progress.
 */
package com.torrobex.sdk;

/** The app's callbacks for an InStreamAd. */
public interface InStreamAdListener {
    void onAdError(InStreamAd ad, AdError error);

    void onRequestContentPause(InStreamAd ad, int breakType, long cuePoint);

    void onRequestContentResume(InStreamAd ad, long remainTime);

    void onAdClicked(InStreamAd ad);

    void onAdImpression(InStreamAd ad);

    void onAdMute(InStreamAd ad);

    void onAdUnmute(InStreamAd ad);

    void onVideoStart(InStreamAd ad);

    void onVideoEnd(InStreamAd ad);

    void onProgress(InStreamAd ad, int totalDuration, int currentPosition);

    void onCuePointsReady(InStreamAd ad);
}
