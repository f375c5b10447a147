/*
 * Replaces the inherited close button with a square button pinned to the top right and sized by
 * SO_CLZ_BTN_SZ; a click calls close. createBannerCloseButton can also be called directly by
 * subclasses that want the same button.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.ResourceUtils;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * A standard ad laid out as a banner, with the smaller banner close button.
 */
public class BannerAdView extends StandardAdView {

    public BannerAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    @Override
    protected ImageButton createCloseButton() {
        return this.createBannerCloseButton();
    }

    protected ImageButton createBannerCloseButton() {
        // One layout value gives both width and height, so the button is always square.
        int size = this.displayManager.get(LayoutKey.SO_CLZ_BTN_SZ);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton button = new ImageButton(this.context);
        button.setLayoutParams(lp);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        // The close image is set as the button's background, and the content description gives it
        // the accessible name "Close".
        button.setBackgroundDrawable(ResourceUtils.getDrawable("btn_close.png"));
        button.setContentDescription("Close");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return button;
    }
}
