/*
 * Template factory that picks the non-video no-close-button view by layout: banner ads get the
 * banner variant, and every other ad gets the full ad view.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.layout.LayoutUtils;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class SwitchingAdViewFactory implements TemplateFactory {

    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        // LayoutUtils.isBanner is the only test, so any ad it rejects falls through to
        // NoCloseButtonAdView.
        if (LayoutUtils.isBanner(ad)) {
            return new NoCloseButtonBannerView(context, adFormat, ad, listener);
        } else {
            return new NoCloseButtonAdView(context, adFormat, ad, listener);
        }
    }

}
