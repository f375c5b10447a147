/*
 * Fixed-size ImageView that reports its ScreenMode as a PositionProvider. setPosition scales its
 * size and margins by width and height ratios, but only in FULL_SCREEN mode and only once it has
 * RelativeLayout params. The base size comes from the constructor, and the base margins are
 * captured from the layout params on the first scaling call.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.template.PositionProvider;
import com.elderix.sdk.ui.view.template.ScreenMode;

/**
 * An image laid over an ad (speaker, wifi tag, sponsor icon, content image) at a fixed size. In
 * FULL_SCREEN mode it rescales with the full-screen video.
 */
public class ImageOverlayView extends ImageView implements PositionProvider {
    private final ScreenMode mode;
    protected final int baseWidth;
    protected final int baseHeight;
    private int[] baseMargins;

    public ImageOverlayView(Context context, int width, int height) {
        this(context, width, height, ScreenMode.NORMAL);
    }

    public ImageOverlayView(Context context, int width, int height, ScreenMode mode) {
        super(context);
        this.baseWidth = width;
        this.baseHeight = height;
        this.mode = mode;
    }

    @Override
    public void setPosition(double widthRatio, double heightRatio) {
        // Other modes, and parents that are not a RelativeLayout, ignore scaling entirely.
        if (this.mode != ScreenMode.FULL_SCREEN || !(getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Margins are captured once, so each call scales from the originals instead of
        // compounding: a margin of 10 at ratio 1.5 stays 15 on every call, not 22 on the second.
        if (this.baseMargins == null) {
            this.baseMargins = new int[] {params.leftMargin, params.rightMargin, params.topMargin, params.bottomMargin};
        }
        // floor truncates, e.g. a base width of 45 at ratio 0.5 gives 22.
        params.width = (int) Math.floor(this.baseWidth * widthRatio);
        params.height = (int) Math.floor(this.baseHeight * heightRatio);
        params.leftMargin = (int) Math.floor(this.baseMargins[0] * widthRatio);
        params.rightMargin = (int) Math.floor(this.baseMargins[1] * widthRatio);
        params.topMargin = (int) Math.floor(this.baseMargins[2] * heightRatio);
        params.bottomMargin = (int) Math.floor(this.baseMargins[3] * heightRatio);
        setLayoutParams(params);
    }

    @Override
    public ScreenMode getMode() {
        return this.mode;
    }
}
