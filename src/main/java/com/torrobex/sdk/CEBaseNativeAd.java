/*
 * The common surface of a mediated native ad: its text, images and media view, interaction
 * registration for a view, and teardown through destroy.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

/** A native ad loaded by a mediation adapter. */
public interface CEBaseNativeAd {
    CEImage getAdCover();

    CEImage getAdIcon();

    JSONObject getExtra();

    View getMediaView();

    void destroy();

    void registerViewForInteraction(View view);

    void unRegisterViewForInteraction();

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();
}
