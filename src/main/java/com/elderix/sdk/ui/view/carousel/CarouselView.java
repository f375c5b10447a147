/*
 * Row of four CarouselSlot strips that share one CarouselData, laid out side by side along the
 * parent's bottom, each overlapping its left neighbour. create builds the slots. setLayoutParams
 * records the first size as the base and, on later calls, rescales each slot's layout and metrics
 * by the ratio to that base. As a TickListener, onProgress starts a random slide on all slots at
 * most every 190 ms and re-applies the requested visibility, while onComplete snaps all slots
 * back. setPosition scales height and margins and routes them through setLayoutParams.
 */
package com.elderix.sdk.ui.view.carousel;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.template.PositionProvider;
import com.elderix.sdk.ui.view.template.ScreenMode;
import com.elderix.sdk.ui.view.template.TickListener;

public final class CarouselView extends RelativeLayout implements TickListener, PositionProvider {

    /**
     * Fixed at four slots; entries stay null after the point where create stopped.
     */
    private final CarouselSlot[] items;

    /**
     * Wall-clock times of the last visibility re-apply and the last slide round; 0 lets the first
     * tick act at once.
     */
    private long lastVisibilityCheck;
    private long lastAnimationTime;

    /**
     * Last visibility requested through setVisibility; onProgress keeps the view in line with it.
     */
    private boolean visible;

    private ScreenMode mode;

    /**
     * Size from the first setLayoutParams call, the reference for all later scaling; 0 means not
     * yet recorded.
     */
    private int baseWidth;
    private int baseHeight;

    private CarouselView(Context context) {

        super(context);

        items = new CarouselSlot[4];
        lastVisibilityCheck = 0;
        lastAnimationTime = 0;
        visible = true;
        mode = ScreenMode.NORMAL;
        baseWidth = 0;
        baseHeight = 0;
    }

    private CarouselView(Context context, ScreenMode mode) {
        this(context);
        this.mode = mode;
    }

    /**
     * Reloads each slot's middle bitmap from the metrics' middle drawable, skipping slots without
     * metrics; slots are not invalidated, so the new bitmap shows on their next draw.
     */
    public final synchronized void refreshMiddleImages() {

        for (int i = 0; i < items.length; i++) {
            CarouselSlot item = items[i];

            if (null != item) {
                if (false == (null == item.metrics)) {
                    item.middleImage = CarouselSlot
                            .toBitmap(item.metrics.getMiddleImage());
                }
            }
        }
    }

    /**
     * Puts the metrics' primary drawable into each slot's middle bitmap, replacing what was there;
     * it shows on each slot's next draw.
     */
    public final synchronized void refreshPrimaryImages() {

        for (int i = 0; i < items.length; i++) {
            CarouselSlot item = items[i];

            if (null != item) {
                if (false == (null == item.metrics)) {
                    item.middleImage = CarouselSlot
                            .toBitmap(item.metrics.getPrimaryImage());
                }
            }
        }
    }

    /**
     * setLayoutParams runs before any slot exists, so it only records the base size. Any exception
     * while building a slot stops the loop and leaves the view with the slots made so far. For
     * example, null data makes data.getItemWidth throw, and a non-bitmap drawable fails in
     * toBitmap.
     */
    public static CarouselView create(Context context, CarouselData data,
            RelativeLayout.LayoutParams params, ScreenMode mode) {

        CarouselView view = new CarouselView(context, mode);
        view.setLayoutParams(params);

        for (int i = 0; i < view.items.length; i++) {
            try {
                CarouselSlot slot = new CarouselSlot(context);
                slot.metrics = data;
                if (false == (null == slot.metrics)) {
                    slot.topImage = CarouselSlot.toBitmap(slot.metrics.getTopImage());
                    slot.bottomImage = CarouselSlot.toBitmap(slot.metrics.getBottomImage());
                    slot.middleImage = CarouselSlot.toBitmap(slot.metrics.getMiddleImage());
                    slot.topRect = new RectF();
                    slot.middleRect = new RectF();
                    slot.bottomRect = new RectF();
                    slot.scale(1.0);
                }

                RelativeLayout.LayoutParams layoutParams = null;

                layoutParams = new RelativeLayout.LayoutParams(
                        data.getItemWidth(), data.getHeight());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                slot.setLayoutParams(layoutParams);
                // Ids start at 1 so that slot i can anchor RIGHT_OF the previous slot, whose id is
                // i.
                slot.setId(i + 1);

                if (i > 0) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
                    // The negative margin pulls each slot left by the overlap; width 100 and
                    // overlap 20 put the slots at 0, 80, 160 and 240.
                    layoutParams.leftMargin = (-1) * data.getOverlap();
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                view.items[i] = slot;
                view.addView(slot);
            } catch (Exception e) {
                break;
            }
        }

        return view;
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        // Skipped on the first call, when no base size exists yet.
        if (!(baseWidth == 0)) {
            double ratio = 1.0;

            // A height change takes precedence, and width is used only if height is unchanged or
            // unknown. Example: a base height of 400 and a new height of 200 give ratio 0.5. With
            // neither changed, the ratio stays 1 and the slots return to their unscaled metrics.
            if (params.height > 0 && baseHeight > 0
                    && params.height != baseHeight) {

                ratio = params.height / (double) baseHeight;

            } else if (params.width > 0 && baseWidth > 0
                    && params.width != baseWidth) {

                ratio = params.width / (double) baseWidth;
            }
            for (int i = 0; i < items.length; i++) {
                CarouselSlot item = items[i];

                if (false == (null == item)) {
                    // Sizes come from the unscaled metrics times the ratio, so repeated calls do
                    // not compound; the cast relies on the RelativeLayout params set by create.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item
                            .getLayoutParams();

                    layoutParams.width = (int) Math.floor(item.metrics.getItemWidth()
                            * ratio);
                    layoutParams.height = (int) Math.floor(item.metrics.getHeight()
                            * ratio);
                    if (i > 0) {
                        // Slot 0 keeps its parent-left alignment and gets no margin.
                        layoutParams.leftMargin = (int) Math
                                .floor((-1) * item.metrics.getOverlap() * ratio);
                    }

                    item.scale(ratio);
                }
            }
        }

        // The first size set stays the reference, so ratios are always relative to the original
        // size, matching the original metrics the slots are rebuilt from.
        if (baseWidth == 0) {
            baseWidth = params.width;
            baseHeight = params.height;
        }
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        visible = VISIBLE == visibility ? true : false;
    }

    @Override
    public final void onProgress(int durationMs) {

        // A new slide round starts only after more than 190 ms since the last one, leaving a gap
        // after each 150 ms SlideAnimation.
        long now = System.currentTimeMillis();

        if (now - lastAnimationTime > 190) {

            for (int i = 0; i < items.length; i++) {
                if (false == (null == items[i])) {
                    items[i].startRandomSlide();
                }
            }

            lastAnimationTime = now;
        }

        // At most every 40 ms, re-applies the last requested visibility if the actual state
        // differs; hidden means GONE, not INVISIBLE.
        if (System.currentTimeMillis() - lastVisibilityCheck >= 40) {
            if (visible) {
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
            } else {
                if (getVisibility() != GONE) {
                    setVisibility(GONE);
                }
            }

            lastVisibilityCheck = System.currentTimeMillis();
        }
    }

    /**
     * Clears each slot's animation, returns its middle to the scaled offset and forces a redraw so
     * the reset shows at once.
     */
    @Override
    public final void onComplete() {

        for (int i = 0; i < items.length; i++) {
            if (false == (null == items[i])) {
                items[i].reset();
                items[i].invalidate();
            }
        }
    }

    /**
     * Scales height and top margin by the vertical ratio and left margin by the horizontal one,
     * leaving width unchanged, so setLayoutParams takes its ratio from the new height. Example:
     * height 200 and ratio 1.5 give 300, and slots then scale by 300 over the base height.
     * Requires RelativeLayout params to be set already.
     */
    @Override
    public final void setPosition(double widthToLeftRatio, double heightToTopRatio) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        layoutParams.height = (int) Math.floor(layoutParams.height * heightToTopRatio);

        layoutParams.topMargin = (int) Math.floor(layoutParams.topMargin * heightToTopRatio);

        layoutParams.leftMargin = (int) Math.floor(layoutParams.leftMargin * widthToLeftRatio);

        setLayoutParams(layoutParams);
    }

    @Override
    public final ScreenMode getMode() {
        return mode;
    }
}
