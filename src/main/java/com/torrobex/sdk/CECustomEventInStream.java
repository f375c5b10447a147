/*
 * Adapter contract for in-stream ads, the same shape as the card one: requestAd with the size and
 * both parameter maps, and onDestroy to release.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A mediation adapter for in-stream ads, loaded by class name from this package. */
public interface CECustomEventInStream {
    void requestAd(Context context, CECustomEventInStreamListener listener, CEAdSize size, Map<String, Object> localParams, Map<String, Object> serverParams);

    void onDestroy();
}
