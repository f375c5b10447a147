/*
 * Implements TemplateFactory by returning a new SkipSponsorOverlayWide on each create call,
 * passing the context, format, ad and listener through unchanged so every request gets its own
 * overlay.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class SkipSponsorOverlayWideFactory implements TemplateFactory {
   @Override
   public final AdView create(Context context, AdFormat adFormat, Ad2 ad, TemplateListener templateListener) {
      return new SkipSponsorOverlayWide(context, adFormat, ad, templateListener);
   }
}
