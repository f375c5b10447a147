/*
 * Maps the web view splash format to a StandardAdView; no other factory here returns that view
 * type.
 */
package com.elderix.sdk.ui.view.template.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.creative.vpaid.StandardAdView;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Builds the full-screen splash for SPLASH2_WEBVIEW.
 */
public final class Splash2WebViewFactory implements TemplateFactory {
    /**
     * Holds no state; a new view is built per call from the arguments unchanged.
     */
    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new StandardAdView(context, adFormat, ad, listener);
    }
}
