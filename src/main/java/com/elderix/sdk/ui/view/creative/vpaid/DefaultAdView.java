/*
 * Supplies an AdView that reports zero as both its preferred width and preferred height;
 * construction passes every argument straight to AdView and adds no other behaviour.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class DefaultAdView extends AdView {
   @Override
   public final int getPreferredWidth() {
      return 0;
   }

   @Override
   public final int getPreferredHeight() {
      return 0;
   }

   public DefaultAdView(Context ctx, AdFormat adFormat, Ad2 ad, TemplateListener templateListener) {
      super(ctx, adFormat, ad, templateListener);
   }
}
