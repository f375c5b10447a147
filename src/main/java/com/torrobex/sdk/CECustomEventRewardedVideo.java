/*
 * Adapter contract for rewarded videos: load with requestAd and both parameter maps, display with
 * show, release with onDestroy.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A mediation adapter for rewarded videos, loaded by class name from this package. */
public interface CECustomEventRewardedVideo {
    void requestAd(Context context, CECustomEventRewardedVideoListener listener, Map<String, Object> localParams, Map<String, Object> serverParams);

    void onDestroy();

    void show();
}
