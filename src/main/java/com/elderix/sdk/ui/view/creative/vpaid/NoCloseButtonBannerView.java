/*
 * Banner variant of the no-close-button view. It returns null for the banner close button and
 * gives the root view a new touch listener from createTouchListener, leaving everything else to
 * BannerAdView.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.TemplateListener;

public class NoCloseButtonBannerView extends BannerAdView {

    public NoCloseButtonBannerView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    @Override
    public View createView(int width, int height) {
        View view = super.createView(width, height);
        // Any touch listener the parent attached to this view is replaced here.
        view.setOnTouchListener(createTouchListener());
        return view;
    }

    @Override
    protected final ImageButton createBannerCloseButton() {
        return null;
    }

}
