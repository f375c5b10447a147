/*
 * Implemented by AudioWaveConfig, which maps equaliser bars onto slots; every size is an int and
 * every image a Drawable, read on demand.
 */
package com.elderix.sdk.ui.view.carousel;

import android.graphics.drawable.Drawable;

/**
 * Sizes and images of a CarouselView's slots: each slot is itemWidth wide and height high, drawn
 * as top image, stretched middle image and bottom image (each end itemHeight high), sliding no
 * lower than offset; slots overlap their neighbour by overlap.
 */
public interface CarouselData {
    int getItemWidth();

    int getItemHeight();

    /**
     * The whole slot height, unlike getItemHeight, which sizes only each end image.
     */
    int getHeight();

    int getOffset();

    int getOverlap();

    Drawable getTopImage();

    Drawable getBottomImage();

    /** The middle image while the sound is off. */
    Drawable getMiddleImage();

    /** The middle image while the sound is on. */
    Drawable getPrimaryImage();
}
