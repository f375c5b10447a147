/*
 * Draws a white, shadowed "Ad i of n" label and sizes its own layout to the text's measured
 * bounds, pinned to the parent's bottom-left corner by two margins. Base sizes come from
 * ScreenLayout values at construction. setExpanded doubles the text size and margins from those
 * base values and rebuilds the paint and layout params through applyPaint.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.layout.LayoutKey;

import java.util.Locale;

public final class AdCounterText extends View {

    private Paint paint;
    private boolean expanded;

    private final float fullSize;
    private final int topMarginBase;
    private final int rightMarginBase;
    private float textSize;
    private int topMargin;
    private int rightMargin;

    private String text;
    private float textHeight;

    public AdCounterText(Context context, int index, int count, ScreenLayout layout) {
        super(context);

        expanded = false;

        // Base text size is 80% of the layout value; for example, 30 gives 24.
        fullSize = layout.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE) * .8f;

        topMarginBase = layout.get(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        rightMarginBase = layout.get(LayoutKey.SPLASH_AUDIO_WAVE_MARGIN_TOP);

        textSize = fullSize;
        topMargin = topMarginBase;
        rightMargin = rightMarginBase;

        text = String.format(Locale.ENGLISH, "Ad %d of %d", index, count);

        applyPaint();
    }

    /**
     * Returns early when the state does not change. Scaling always starts from the base values, so
     * toggling does not compound, but the int cast truncates: a base of 24.8 gives 49 when
     * expanded and 24 when collapsed.
     */
    public final void setExpanded(boolean expanded) {

        if (this.expanded == expanded) {
            return;
        }

        float ratio = expanded ? 2f : 1f;

        textSize = (int) (fullSize * ratio);
        topMargin = (int) (topMarginBase * ratio);
        rightMargin = (int) (rightMarginBase * ratio);

        this.expanded = expanded;

        applyPaint();

        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The measured text height serves as the baseline, inside a view sized to those same
        // bounds.
        canvas.drawText(text, 0, textHeight, paint);
    }

    /**
     * Builds a new Paint on each call and measures the text with it, so the view's size follows
     * the current textSize. Before the view has layout params, it creates params aligned to the
     * bottom-left; later calls resize the existing params in place.
     */
    private void applyPaint() {

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        paint.setShadowLayer(2, 0, 0, Color.parseColor("#" + "5c5c5c"));
        paint.setTextSize(textSize);
        paint.setStyle(Style.FILL);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        Rect bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);
        textHeight = bounds.height();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        if (params == null) {
            params = new RelativeLayout.LayoutParams(bounds.width(),
                    bounds.height());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.width = bounds.width();
            params.height = bounds.height();
        }

        // The view is offset from the left and bottom edges by the two scaled margins.
        params.leftMargin = topMargin;
        params.bottomMargin = rightMargin;

        setLayoutParams(params);
    }

}
