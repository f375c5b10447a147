/*
 * Receives the SDK's impression and click reports; a click also carries its destination URL.
 */
package com.torrobex.sdk;

/** Told of every ad impression and click the SDK records. */
public interface ADEventListener {
    void onAdImpression(String adId);

    void onAdClick(String adId, String url);
}
