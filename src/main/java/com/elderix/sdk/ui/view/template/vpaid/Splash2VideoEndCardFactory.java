/*
 * Maps the splash video with end card to an EndCardTemplate; no other factory here builds that
 * template.
 */
package com.elderix.sdk.ui.view.template.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.EndCardTemplate;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Builds the splash video with end card for SPLASH2_VIDEO_ENDCARD.
 */
public final class Splash2VideoEndCardFactory implements TemplateFactory {
    /**
     * Keeps no fields, so one instance serves every ad; each call returns a fresh template from
     * the unchanged arguments.
     */
    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new EndCardTemplate(context, adFormat, ad, listener);
    }
}
