/*
 * Adapter contract for interstitials: requestAd takes no size, show displays the ad separately
 * from loading, and onDestroy releases it.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A mediation adapter for interstitials, loaded by class name from this package. */
public interface CECustomEventInterstitial {
    void requestAd(Context context, CECustomEventInterstitialListener listener, Map<String, Object> localParams, Map<String, Object> serverParams);

    void onDestroy();

    void show();
}
