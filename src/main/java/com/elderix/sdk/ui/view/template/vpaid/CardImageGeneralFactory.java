/*
 * Maps the general image card to a PlainAdView, sharing that view type with the poster card
 * factories.
 */
package com.elderix.sdk.ui.view.template.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.creative.vpaid.PlainAdView;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Builds the image card for CARD_IMAGE_GENERAL.
 */
public final class CardImageGeneralFactory implements TemplateFactory {
    /**
     * Keeps no fields; every call returns a new view built from the unchanged arguments.
     */
    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new PlainAdView(context, adFormat, ad, listener);
    }
}
