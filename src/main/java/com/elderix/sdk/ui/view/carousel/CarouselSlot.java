/*
 * Draws one vertical strip of a carousel as three stacked bitmaps, anchored to the bottom edge: a
 * fixed-height top piece, a middle piece stretched to sliceHeight, and a fixed-height bottom
 * piece. scale derives pixel sizes and the slide range from the shared CarouselData and must run
 * before sliding. startRandomSlide hands sliceHeight to a SlideAnimation that grows or shrinks the
 * middle, and reset snaps it back to the scaled offset. The three RectF fields must be created by
 * the caller before onDraw draws any non-null bitmap.
 */
package com.elderix.sdk.ui.view.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import java.util.Random;

final class CarouselSlot extends View {

    /**
     * Start point of each slide; scale sets it to the scaled offset, and each finished slide sets
     * it to that slide's target, so the next slide continues from there.
     */
    int vals_top;

    // Scaled offset that every slide starts from; unlike vals_top it is not moved by animations.
    private int minOffset;
    /**
     * Number of possible slide targets above minOffset; Random.nextInt in startRandomSlide throws
     * unless it is positive.
     */
    private int randomRange;
    private int itemWidth;
    private int itemHeight;
    private int vals_bottom;

    CarouselData metrics;

    Bitmap topImage;
    Bitmap bottomImage;
    Bitmap middleImage;

    /**
     * Current height of the stretched middle piece in pixels, written by SlideAnimation on every
     * frame and read by onDraw.
     */
    float sliceHeight;
    private float vals_height;
    private float vals_top_float;

    RectF topRect;
    RectF middleRect;
    RectF bottomRect;

    private SlideAnimation slide;

    public CarouselSlot(Context context) {
        super(context);

        vals_top = 0;
        minOffset = 0;
        randomRange = 0;
        itemWidth = 0;
        itemHeight = 0;
        vals_bottom = 0;
        slide = null;
        metrics = null;
        topImage = null;
        bottomImage = null;
        middleImage = null;
        sliceHeight = 0;
        vals_height = 0;
        vals_top_float = 0;
        topRect = null;
        middleRect = null;
        bottomRect = null;
    }

    /**
     * Multiplies each metric by ratio and floors it, and also resets vals_top and sliceHeight to
     * the scaled offset. Example: ratio 0.5 with height 400, offset 60 and item height 50 gives
     * bottom 200, offset 30 and randomRange 200 - 30 - 25 = 145. Does nothing while metrics is
     * null.
     */
    public final void scale(double ratio) {

        if (null == metrics) {
            return;
        }

        itemWidth = (int) Math.floor(metrics.getItemWidth() * ratio);
        itemHeight = (int) Math.floor(metrics.getItemHeight() * ratio);
        vals_bottom = (int) Math.floor(metrics.getHeight() * ratio);
        vals_top = (int) Math.floor(metrics.getOffset() * ratio);
        minOffset = (int) Math.floor(metrics.getOffset() * ratio);

        randomRange = vals_bottom
                - (int) Math.floor(metrics.getOffset() * ratio)
                - (int) Math.floor(metrics.getItemHeight() * ratio);
        sliceHeight = (int) Math.floor(metrics.getOffset() * ratio);
    }

    /**
     * Returns null for a null drawable or a recycled bitmap; a drawable that is not a
     * BitmapDrawable makes the cast throw ClassCastException.
     */
    static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (false == (null == drawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();

            if (null != bitmap) {
                if (bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The strip is the middle plus two item-high ends, placed so its bottom meets vals_bottom.
        // Example: bottom 300, item 40 and slice 100 give height 180 and top 120, so the pieces
        // span 120-160, 160-260 and 260-300.
        vals_height = sliceHeight + 2 * itemHeight;
        vals_top_float = vals_bottom - vals_height;

        if (false == (null == topImage || topImage.isRecycled())) {
            topRect.set(0, vals_top_float, itemWidth, vals_top_float
                    + itemHeight);
            canvas.drawBitmap(topImage, null, topRect, null);
        }

        if (false == (null == middleImage || middleImage.isRecycled())) {
            middleRect.set(0, vals_top_float + itemHeight, itemWidth,
                    vals_top_float + itemHeight + sliceHeight);
            canvas.drawBitmap(middleImage, null, middleRect, null);
        }

        if (false == (null == bottomImage || bottomImage.isRecycled())) {
            bottomRect.set(0, vals_top_float + itemHeight + sliceHeight, itemWidth,
                    vals_bottom);
            canvas.drawBitmap(bottomImage, null, bottomRect, null);
        }
    }

    /**
     * Stops any running slide and puts the middle back at the scaled offset; vals_top is left
     * unchanged.
     */
    public final synchronized void reset() {
        clearAnimation();
        sliceHeight = minOffset;
    }

    public final synchronized boolean startRandomSlide() {

        // The target lies in [minOffset, minOffset + randomRange); with the numbers from scale
        // above, 30 to 174.
        final int offset = minOffset + new Random().nextInt(randomRange);
        slide = new SlideAnimation(this, offset, vals_top);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                vals_top = offset;
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });

        startAnimation(slide);

        return true;
    }

}
