/*
 * Computes the rectangle a bitmap fills inside an ImageView when it is centred and shrunk to fit
 * but never enlarged, so crop code can work in view coordinates.
 */
package mobi.quarador.music.standard.cropper.cropoverlay.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Where a bitmap lies when shown centred inside a view and shrunk to fit it if larger.
 */
public final class CropBounds {

    private CropBounds() {
    }

    public static Rect getBitmapRect(Bitmap bitmap, ImageView view) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // The scale is capped at 1, so a small bitmap keeps its size; a 2000x1000 bitmap in a
        // 1000x1000 view gets scale 0.5, giving a 1000x500 rect at top 250.
        float scale = Math.min(1f, Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight()));
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
