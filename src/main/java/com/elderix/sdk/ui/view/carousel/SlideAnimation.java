/*
 * Animation that moves a CarouselSlot's sliceHeight from a start value to a target over 150 ms,
 * following the interpolated time and redrawing the slot each frame.
 */
package com.elderix.sdk.ui.view.carousel;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class SlideAnimation extends Animation {

    final CarouselSlot owner;
    private int offset;
    private int vals_top;
    private int delta;

    /**
     * height is the target and top the start; delta is their difference, negative when the slide
     * shrinks the middle.
     */
    public SlideAnimation(CarouselSlot item, int height, int top) {

        super();

        offset = 0;
        vals_top = 0;
        delta = 0;

        owner = item;

        setDuration(150);

        offset = height;
        vals_top = top;
        delta = offset - vals_top;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Every frame, the final one included, updates sliceHeight. Example: start 40,
        // target 120, half-way gives 80.
        if (interpolatedTime <= 1.0f) {
            owner.sliceHeight = vals_top + (int) (delta * interpolatedTime);
            owner.invalidate();
        }
    }

}
