/*
 * Adapter contract for card ads: requestAd takes the size and the local and server parameter maps
 * and reports back through the listener, and onDestroy releases the adapter.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A mediation adapter for card ads, loaded by class name from this package. */
public interface CECustomEventCard {
    void requestAd(Context context, CECustomEventCardListener listener, CEAdSize size, Map<String, Object> localParams, Map<String, Object> serverParams);

    void onDestroy();
}
