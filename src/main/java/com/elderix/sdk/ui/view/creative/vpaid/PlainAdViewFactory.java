/*
 * Template factory that builds a new PlainAdView on each call, passing the context, format, ad and
 * listener through unchanged.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class PlainAdViewFactory implements TemplateFactory {

    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new PlainAdView(context, adFormat, ad, listener);
    }

}
