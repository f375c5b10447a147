/*
 * Builds a dimmed copy of a video frame for use as an end card.
 */
package com.elderix.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Image helpers for the cover files taken from a video. */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The end card is the video's last frame dimmed to half brightness under the controls. */
    public static Bitmap prepareEndCard(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        // Copies into a mutable ARGB_8888 bitmap, so the caller's frame is left untouched and the
        // canvas can draw on the copy.
        Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        // Black at alpha 128 of 255, drawn over the whole copy, roughly halves each pixel's
        // brightness.
        paint.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, 0, out.getWidth(), out.getHeight(), paint);
        return out;
    }
}
