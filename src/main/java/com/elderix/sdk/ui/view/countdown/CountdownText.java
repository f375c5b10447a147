/*
 * Shows the remaining time of a countdown as mm:ss, updated from elapsed-time ticks and drawn with
 * a shadowed white paint. onProgress turns elapsed milliseconds into the text and hides the view
 * once the duration has passed. onSizeChanged fixes the draw position that onDraw uses to centre
 * the text vertically. setExpanded, and setPosition in full-screen mode only, rescale the text
 * size and layout params. The overridden setVisibility also decides whether later ticks may show
 * the view.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.template.PositionProvider;
import com.elderix.sdk.ui.view.template.ScreenMode;
import com.elderix.sdk.ui.view.template.TickListener;

import java.util.Locale;

public final class CountdownText extends View implements TickListener, PositionProvider {

    /**
     * Total countdown length; at zero or below nothing is drawn.
     */
    public int durationMs;
    private int elapsedMs;

    private float textSize;
    private float textX;
    private float textY;
    private int textHeight;

    private String text;

    private Paint paint;
    private ScreenMode mode;
    private Align align;

    /**
     * True only while the last setVisibility call was VISIBLE; while false, ticks keep the view
     * GONE.
     */
    private boolean showWhenActive;

    private boolean expanded;

    public CountdownText(Context context, int durationMs, int textSize) {

        super(context);

        this.durationMs = 0;
        elapsedMs = 0;
        this.textSize = 0f;
        textX = 0f;
        textY = 0f;
        textHeight = 0;
        text = "";
        paint = null;
        mode = ScreenMode.NORMAL;
        align = Align.LEFT;
        showWhenActive = true;
        expanded = false;

        this.durationMs = durationMs;
        this.textSize = textSize;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 0, 0, Color.parseColor("#" + "5c5c5c"));
        paint.setTextSize(textSize);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(align);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    public CountdownText(Context context, int durationMs, int textSize, ScreenMode mode) {

        this(context, durationMs, textSize);

        this.mode = mode;
    }

    public final void setAlign(Align align) {

        this.align = align;
        this.paint.setTextAlign(this.align);
    }

    /**
     * Needs layout params; without them it returns and leaves the state unchanged. The two ratios
     * are near reciprocals, so expanding and then collapsing roughly restores sizes: a width of
     * 100 becomes 157, then 99.
     */
    public final void setExpanded(boolean expanded) {

        if (this.expanded == expanded) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

        if (params == null) {
            return;
        }

        this.expanded = expanded;

        float ratio = expanded ? 1.575f : .635f;

        textSize *= ratio;

        params.width = (int) (params.width * ratio);
        params.height = (int) (params.height * ratio);
        params.leftMargin = (int) (params.leftMargin * ratio);
        params.rightMargin = (int) (params.rightMargin * ratio);
        params.topMargin = (int) (params.topMargin * ratio);
        params.bottomMargin = (int) (params.bottomMargin * ratio);

        paint.setTextSize(textSize);

        setLayoutParams(params);
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        textY = height;
        textX = width;

        // Right-aligned text is anchored 3 px in from the right edge.
        if (align == Align.RIGHT) {
            textX = width - 3;
        }

        Rect bounds = new Rect();
        // Height of a lowercase letter, used to centre the baseline vertically.
        paint.getTextBounds("a", 0, 1, bounds);
        textHeight = bounds.height();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (0 >= durationMs) {
            return;
        }

        // The baseline sits halfway between the view height and the letter height, so a 40 px view
        // with 10 px letters gives y = 25 and centres them. Left and centre alignment draw from x
        // = 0.
        canvas.drawText(text, align == Align.RIGHT ? textX : 0, (textY + textHeight) / 2, paint);
    }

    /**
     * Example: duration 95000 and elapsed 10400 leave 84600 ms, shown as 01:24. Once the remaining
     * time is negative the view goes GONE, and through setVisibility this also clears
     * showWhenActive.
     */
    @Override
    public final void onProgress(int elapsedMs) {

        this.elapsedMs = elapsedMs;
        int remainingTimeMs = durationMs - this.elapsedMs;

        if (0 > remainingTimeMs) {
            this.setVisibility(CountdownText.GONE);
            return;
        }

        String textNew = String.format(Locale.ENGLISH, "%02d:%02d", remainingTimeMs / 60000,
                remainingTimeMs / 1000 % 60);

        // Unchanged text skips both the redraw and the visibility checks.
        if (text.equals(textNew)) {
            return;
        }

        text = textNew;

        // Once hidden by setVisibility(GONE), the view stays hidden on later ticks until
        // setVisibility(VISIBLE) is called from elsewhere.
        if (showWhenActive) {
            invalidate();

            if (this.getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }

    @Override
    public final void onComplete() {
        // Clearing the text makes the next tick's text count as changed, so it is drawn again; no
        // redraw is requested here.
        text = "";
    }

    /**
     * Acts only in FULL_SCREEN mode. Width, horizontal margins and text size scale by the
     * horizontal ratio, and height and vertical margins by the vertical one. Text size is floored
     * to whole pixels, and missing layout params throw NullPointerException.
     */
    @Override
    public final void setPosition(double widthToLeftRatio, double heightToTopRatio) {

        if (mode == ScreenMode.FULL_SCREEN) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

            params.width = (int) Math.floor(params.width * widthToLeftRatio);
            params.height = (int) Math.floor(params.height * heightToTopRatio);

            params.leftMargin = params.leftMargin != 0 ?
                    (int) Math.floor(params.leftMargin * widthToLeftRatio) : 0;
            params.topMargin = params.topMargin != 0 ?
                    (int) Math.floor(params.topMargin * heightToTopRatio) : 0;

            params.rightMargin = params.rightMargin != 0 ?
                    (int) Math.floor(params.rightMargin * widthToLeftRatio) : 0;
            params.bottomMargin = params.bottomMargin != 0 ?
                    (int) Math.floor(params.bottomMargin * heightToTopRatio) : 0;

            this.textSize = (int) Math.floor(this.textSize * widthToLeftRatio);

            this.paint.setTextSize(this.textSize);
        }
    }

    @Override
    public final ScreenMode getMode() {
        return mode;
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);

        showWhenActive = visibility == VISIBLE ? true : false;
    }
}
