/*
 * Maps the native animated-image format to an ImageTemplate, the same template NativeImageFactory
 * returns for still images.
 */
package com.elderix.sdk.ui.view.template.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.ImageTemplate;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * Builds the native view of an animated image (NATIVE_ANIMATION).
 */
public final class NativeAnimationFactory implements TemplateFactory {
    /**
     * Stateless: each call builds a new template from the arguments exactly as passed.
     */
    @Override
    public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        return new ImageTemplate(context, adFormat, ad, listener);
    }
}
