/*
 * Adds the card's views to the layout after the superclass has built them, in an order where each
 * later view draws above the earlier ones, then hides the controls.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.ViewUtils;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;

/**
 * The video card: CardVideoPlayer's video, cover and controls laid into the card, in drawing
 * order from the video up to the watch-again button.
 */
public final class CardVideoTemplate extends CardVideoPlayer {

    public CardVideoTemplate(Context context, AdFormat format, Ad2 ad, TemplateListener listener) {
        super(context, format, ad, listener);
    }

    @Override
    protected void onLayoutCreated(RelativeLayout layout) {
        super.onLayoutCreated(layout);
        // Each group is added with a single ViewUtils.addViews call, and the countdown views are
        // slotted in between the audio views and the ad label.
        ViewUtils.addViews(layout, this.layoutContainer, this.coverImage, this.audioToggle, this.audioWaveView);
        this.addCountdownViews(layout);
        ViewUtils.addViews(layout, this.adLabel, this.sponsorIcon, this.sponsorOverlay, this.watchAgainButton);
        // Runs last, so the controls added above start hidden.
        this.hideControls();
    }
}
