/*
 * Adds one image layer that fills the card template's layout. It is stretched to the layout's full
 * size and uses the template's shared touch listener, so a tap on it goes through the base touch
 * handling in AdView.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.ui.view.template.CardTemplate;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * A card showing the ad's image (or cover) across its width; a tap clicks through.
 */
public final class PlainAdView extends CardTemplate {
    public PlainAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    @Override
    protected void onLayoutCreated(RelativeLayout layout) {
        super.onLayoutCreated(layout);
        this.imageView = new ImageView(this.context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // IMAGE1 is preferred. Without it the COVER asset is bound, and bindImage leaves the view
        // empty when COVER is missing too.
        this.bindImage(this.assets.has(AdParamType.IMAGE1) ? AdParamType.IMAGE1 : AdParamType.COVER, this.imageView);
        this.imageView.setOnTouchListener(this.touchListener);
        // The image is added last, so it is drawn above whatever the card template already put
        // into the layout.
        layout.addView(this.imageView);
    }
}
