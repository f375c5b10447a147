/*
 * Lays out an image template that puts a skip button and a sponsor icon on top of the base layout,
 * with all sizes read from resourceManager layout keys. Content height depends on whether the ad's
 * creative type is full screen. setupLayout runs the base layout first, so the two extra views are
 * added after its views.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ResourceManager.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.ui.view.template.ImageTemplate;
import com.elderix.sdk.ui.view.template.TemplateListener;

public final class SkipSponsorOverlay extends ImageTemplate {
   @Override
   public final int getContentWidth() {
      AdCreativeType.isFullScreen(this.ad.getCreativeType());
      return this.resourceManager.getWidth();
   }

   @Override
   public final int getContentHeight() {
      // Full-screen creatives take the whole resourceManager height; any other creative type uses
      // the CONTENT_HEIGHT size.
      return AdCreativeType.isFullScreen(this.ad.getCreativeType())?this.resourceManager.getHeight():this.resourceManager.getSize(LayoutKey.CONTENT_HEIGHT);
   }

   @Override
   public final void setupLayout(RelativeLayout container) {
      super.setupLayout(container);
      this.closeButton = this.createCloseButton(this.resourceManager.getSize(LayoutKey.G_SKIP_WIDTH), this.resourceManager.getSize(LayoutKey.G_SKIP_HEIGHT), "btn_skip_nm.png", "btn_skip_at.png");
      // Each overlay view is added only when its create call returns non-null, so a missing button
      // or icon leaves the rest of the layout in place.
      if(this.closeButton != null) {
         container.addView(this.closeButton);
      }

      this.sponsorIcon = this.createSponsorIcon(this.resourceManager.getSize(LayoutKey.AD_SPONSOR_ICON_W), this.resourceManager.getSize(LayoutKey.AD_SPONSOR_ICON_H), this.resourceManager.getSize(LayoutKey.AD_SPONSOR_ICON_MG), false, -1, true);
      if(this.sponsorIcon != null) {
         container.addView(this.sponsorIcon);
      }

   }

   public SkipSponsorOverlay(Context ctx, AdFormat adFormat, Ad2 ad, TemplateListener templateListener) {
      super(ctx, adFormat, ad, templateListener);
   }
}
