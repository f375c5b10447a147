/*
 * Carries the interstitial listener's callbacks plus onAdRewarded, which hands the reward's name,
 * URL and amount back to the SDK.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

/** Callbacks of a mediation adapter to the SDK. */
public interface CECustomEventRewardedVideoListener {
    void onAdLoaded(JSONObject adInfo);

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

    void onAdRewarded(String rewardName, String rewardUrl, int amount);
}
