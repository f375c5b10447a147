/*
 * Adapter contract for native ads; a successful requestAd hands back a CEBaseNativeAd through the
 * listener rather than a view.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

/** A mediation adapter for native ads, loaded by class name from this package. */
public interface CECustomEventNative {
    void requestAd(Context context, CECustomEventNativeListener listener, CEAdSize size, Map<String, Object> localParams, Map<String, Object> serverParams);

    void onDestroy();
}
