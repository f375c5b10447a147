/*
 * Lays out an image template with a skip button and a sponsor icon over the base layout, sizing
 * everything from screenLayout keys. Content width and height both switch on the creative type:
 * full screen uses the whole screenLayout dimension, and any other type uses the CONTENT_WIDTH or
 * CONTENT_HEIGHT size.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout2.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.ui.view.template.ImageTemplate;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class SkipSponsorOverlayWide extends ImageTemplate {
   @Override
   public final int getContentWidth() {
      return AdCreativeType.isFullScreen(this.ad.getCreativeType())?this.screenLayout.getWidth():this.screenLayout.getSize(LayoutKey.CONTENT_WIDTH);
   }

   @Override
   public final int getContentHeight() {
      return AdCreativeType.isFullScreen(this.ad.getCreativeType())?this.screenLayout.getHeight():this.screenLayout.getSize(LayoutKey.CONTENT_HEIGHT);
   }

   @Override
   public final void setupLayout(RelativeLayout container) {
      // The base layout runs first, so the skip button and then the sponsor icon are added after
      // its views, each one only if its create call returned non-null.
      super.setupLayout(container);
      this.closeButton = this.createCloseButton(this.screenLayout.getSize(LayoutKey.G_SKIP_WIDTH), this.screenLayout.getSize(LayoutKey.G_SKIP_HEIGHT), "btn_skip_nm.png", "btn_skip_at.png");
      if(this.closeButton != null) {
         container.addView(this.closeButton);
      }

      this.sponsorIcon = this.createSponsorIcon(this.screenLayout.getSize(LayoutKey.AD_SPONSOR_ICON_W), this.screenLayout.getSize(LayoutKey.AD_SPONSOR_ICON_H), this.screenLayout.getSize(LayoutKey.AD_SPONSOR_ICON_MG), false, -1, true);
      if(this.sponsorIcon != null) {
         container.addView(this.sponsorIcon);
      }

   }

   public SkipSponsorOverlayWide(Context ctx, AdFormat adFormat, Ad2 ad, TemplateListener templateListener) {
      super(ctx, adFormat, ad, templateListener);
   }
}
