/*
 * Draws a translucent white track and an amber fill whose width is the played fraction. As a
 * TickListener it takes playback position ticks and empties back to zero on completion.
 */
package com.elderix.sdk.ui.view.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elderix.sdk.ui.view.template.TickListener;

/**
 * A thin bar along the bottom of a video that fills as it plays.
 */
public final class ProgressBar extends View implements TickListener {
    public int durationMs = 0;
    private int positionMs = 0;
    private final Paint track = new Paint();
    private final Paint fill = new Paint();

    public ProgressBar(Context context, int durationMs) {
        super(context);
        this.durationMs = durationMs;
        this.track.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        this.fill.setColor(Color.rgb(0xff, 0xc1, 0x07));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, this.track);
        // A zero or negative duration draws the track alone and avoids dividing by zero.
        if (this.durationMs > 0) {
            // Clamped to 1, e.g. 15000 of 10000 ms fills the whole width, and 2500 of 10000 fills
            // a quarter.
            float done = Math.min(1f, (float) this.positionMs / this.durationMs);
            canvas.drawRect(0, 0, width * done, height, this.fill);
        }
    }

    @Override
    public void onProgress(int progress) {
        // A repeated tick at the same position skips invalidate and the redraw it causes.
        if (progress != this.positionMs) {
            this.positionMs = progress;
            invalidate();
        }
    }

    @Override
    public void onComplete() {
        this.positionMs = 0;
        invalidate();
    }
}
