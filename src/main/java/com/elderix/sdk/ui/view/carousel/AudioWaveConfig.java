/*
 * Maps equaliser terms onto CarouselData: subclasses supply bar and shadow sizes and drawables,
 * and the final overrides map them onto slot fields, so a CarouselView can draw the bars as slots.
 */
package com.elderix.sdk.ui.view.carousel;

import android.graphics.drawable.Drawable;

/**
 * The audio-wave equaliser of a video card as carousel data: four bars with shadowed ends.
 */
public abstract class AudioWaveConfig implements CarouselData {
    public abstract int getTotalWidth();

    @Override
    public abstract int getHeight();

    public abstract int getMarginLeft();

    public abstract int getMarginTop();

    public abstract int getMinBarHeight();

    public abstract int getMaxBarHeight();

    public abstract int getBarWidth();

    public abstract int getShadowSize();

    public abstract int getInnerMargin();

    public abstract Drawable getShadowTopDrawable();

    public abstract Drawable getShadowBottomDrawable();

    public abstract Drawable getOnDrawable();

    public abstract Drawable getOffDrawable();

    /**
     * Each bar is one slot: the bar width is the slot width, the shadow size is the end image
     * height, the minimum bar height is the lowest slide offset, and the inner margin is the
     * overlap.
     */
    @Override
    public final int getItemWidth() {
        return this.getBarWidth();
    }

    @Override
    public final int getItemHeight() {
        return this.getShadowSize();
    }

    @Override
    public final int getOffset() {
        return this.getMinBarHeight();
    }

    @Override
    public final int getOverlap() {
        return this.getInnerMargin();
    }

    @Override
    public final Drawable getTopImage() {
        return this.getShadowTopDrawable();
    }

    @Override
    public final Drawable getBottomImage() {
        return this.getShadowBottomDrawable();
    }

    /**
     * The off drawable is the middle image while sound is off, and the on drawable the one while
     * sound is on.
     */
    @Override
    public final Drawable getMiddleImage() {
        return this.getOffDrawable();
    }

    @Override
    public final Drawable getPrimaryImage() {
        return this.getOnDrawable();
    }
}
