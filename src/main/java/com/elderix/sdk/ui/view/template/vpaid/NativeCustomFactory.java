/*
 * Maps the native custom format to a DefaultAdView, the same view type CardCustomFactory returns.
 */
package com.elderix.sdk.ui.view.template.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.creative.vpaid.DefaultAdView;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Builds the empty view of a NATIVE_CUSTOM ad, which the host lays out itself.
 */
public final class NativeCustomFactory implements TemplateFactory {
    /**
     * Keeps no fields; every call returns a fresh view built from the four arguments unchanged.
     */
    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new DefaultAdView(context, adFormat, ad, listener);
    }
}
