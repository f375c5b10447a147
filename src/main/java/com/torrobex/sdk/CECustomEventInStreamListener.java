/*
 * Lets an in-stream adapter report a loaded view with its info JSON or a failure, then clicks,
 * impressions, mute changes and playback start, end and progress.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

/** Callbacks of a mediation adapter to the SDK. */
public interface CECustomEventInStreamListener {
    void onAdLoaded(View view, JSONObject adInfo);

    void onAdFailed(CustomEventError error);

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onAdStart();

    void onAdEnd();

    void onAdProgress(long progress, long duration);
}
