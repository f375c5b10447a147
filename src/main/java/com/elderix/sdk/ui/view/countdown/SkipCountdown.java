/*
 * Self-drawn skip button laid out at the bottom right of a RelativeLayout parent, sized from the
 * layout's countdown text size. The first progress tick after startTime is zero starts the clock,
 * and every tick recomputes the label, which switches to SKIP_LABEL once nonSkippableMs has
 * passed; isSkippable tests for that label. setExpanded rescales the text between two sizes.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.layout.LayoutKey;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.ui.view.template.TickListener;

import java.util.Locale;

/**
 * Skip button of an ad break, bottom right: "Skip in n" while the non-skippable time runs, then
 * "Skip Ad ≫". The count starts at the first tick after startTime was zeroed.
 */
public final class SkipCountdown extends View implements TickListener {
    /**
     * isSkippable compares against this exact string, so changing it changes both the drawn text
     * and the test.
     */
    static final String SKIP_LABEL = "Skip Ad \u226b";

    public String label = "";
    public long startTime = 0L;
    private final long nonSkippableMs;
    private final Paint paint = new Paint();
    private final Paint background = new Paint();
    private boolean expanded = false;

    public SkipCountdown(Context context, long nonSkippableMs, ScreenLayout layout) {
        super(context);
        this.nonSkippableMs = nonSkippableMs;
        float textSize = layout.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(textSize);
        this.background.setColor(Color.argb(0xb0, 0, 0, 0));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (textSize * 6), (int) (textSize * 2));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = layout.get(LayoutKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        setLayoutParams(params);
        this.refresh();
    }

    public boolean isSkippable() {
        return SKIP_LABEL.equals(this.label);
    }

    /**
     * Recomputes the label from the time counted since startTime.
     */
    public void refresh() {
        // Before the first tick elapsed is zero, so the label shows the full count.
        long elapsed = this.startTime == 0L ? 0L : SystemClock.elapsedRealtime() - this.startTime;
        long remaining = this.nonSkippableMs - elapsed;
        // Seconds round up, e.g. 4001 ms remaining shows "Skip in 5" and 1 ms shows "Skip in 1";
        // at zero or below the skip label shows.
        String text = remaining > 0L
                ? String.format(Locale.ENGLISH, "Skip in %d", (remaining + 999L) / 1000L)
                : SKIP_LABEL;
        // Only a changed label updates the content description and redraws.
        if (!text.equals(this.label)) {
            this.label = text;
            setContentDescription(text);
            invalidate();
        }
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        // The factors are near reciprocals (1.575 × 0.635 ≈ 1.0001), so toggling back and forth
        // keeps the size roughly steady, and the early return stops the same factor being applied
        // twice.
        this.paint.setTextSize(this.paint.getTextSize() * (expanded ? 1.575f : .635f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.background);
        Rect bounds = new Rect();
        this.paint.getTextBounds(this.label, 0, this.label.length(), bounds);
        // Text is centred by its measured bounds; y is the baseline, set half the text height
        // below the vertical centre.
        canvas.drawText(this.label, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, this.paint);
    }

    @Override
    public void onProgress(int progress) {
        if (this.startTime == 0L) {
            this.startTime = SystemClock.elapsedRealtime();
        }
        this.refresh();
    }

    @Override
    public void onComplete() {
    }
}
