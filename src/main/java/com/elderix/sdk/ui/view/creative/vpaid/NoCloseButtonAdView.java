/*
 * Ad view that keeps the parent's layout but supplies no close button and puts a freshly created
 * touch listener on the root view. Both overrides call or replace parent hooks, so all other
 * behaviour is inherited.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.TemplateListener;

public class NoCloseButtonAdView extends StandardAdView {

    public NoCloseButtonAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    @Override
    public View createView(int width, int height) {
        View view = super.createView(width, height);
        // Replaces whatever touch listener the parent set on the returned root, because a View
        // holds only one.
        view.setOnTouchListener(createTouchListener());
        return view;
    }

    @Override
    protected final ImageButton createCloseButton() {
        return null;
    }

}
