/*
 * Adds a black mask and a scale step on top of the standard ad. After the standard tree is
 * attached, the scale target is the web view when there is one, otherwise the view found by
 * rootViewId, and a mask of the ad size is laid over everything. When the media becomes ready,
 * hideLoadingView sets the target's scale to 1 and removes the mask, so the content appears only
 * after loading.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.ui.view.template.TemplateListener;

/**
 * A standard ad whose content (a web view) is scaled to the ad size once it is ready; a black
 * mask covers it until then.
 */
public class VideoAdView extends StandardAdView {
    protected View scaleTarget = null;
    protected View maskView = null;

    public VideoAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
    }

    @Override
    public void attach(RelativeLayout root) {
        super.attach(root);
        // getWebView is null in the base. root.findViewById checks root itself first, and root
        // carries rootViewId, so without a web view the whole root becomes the scale target.
        this.scaleTarget = this.getWebView() != null ? this.getWebView() : root.findViewById(this.rootViewId);
        this.maskView = new View(this.context);
        this.maskView.setBackgroundColor(Color.BLACK);
        // The mask is added last, so it covers the media, the spinner and the close button until
        // it is removed.
        this.maskView.setLayoutParams(new RelativeLayout.LayoutParams(this.adWidth, this.adHeight));
        root.addView(this.maskView);
    }

    @Override
    protected void hideLoadingView() {
        super.hideLoadingView();
        // No scaling happens when hideLoadingView runs before attach has set the target.
        if (this.scaleTarget != null) {
            this.animateScale(1.0f);
        }
    }

    /**
     * Brings the content to the given scale, then takes the mask away.
     */
    protected void animateScale(float scale) {
        this.scaleTarget.setScaleX(scale);
        this.scaleTarget.setScaleY(scale);
        // Checking the parent means a second call, after the mask is already gone, only sets the
        // scale again.
        if (this.maskView != null && this.maskView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) this.maskView.getParent()).removeView(this.maskView);
        }
    }
}
