/*
 * Template factory for video ads with no close button. It asks LayoutUtils whether the ad is a
 * banner and returns the banner video view if it is, or the VPAID-backed NoCloseVideoAdView if
 * not.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.layout.LayoutUtils;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class SwitchingVideoViewFactory implements TemplateFactory  {

    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        // Only the banner check decides the branch; the format is passed along without being
        // inspected.
        if (LayoutUtils.isBanner(ad)) {
            return new NoCloseVideoBannerView(context, adFormat, ad, listener);
        } else {
            return new NoCloseVideoAdView(context, adFormat, ad, listener);
        }
    }

}
