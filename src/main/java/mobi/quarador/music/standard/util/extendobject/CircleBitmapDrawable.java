/*
 * Crops a bitmap to its centered square, paints it through a BitmapShader and draws it as a
 * rounded rectangle filling its bounds. The constructor fixes the crop and paint once.
 * onBoundsChange must run before draw so the shader matrix and the drawn rectangle match the
 * current size. The shape is a circle only when the bounds are square and the corner radius is at
 * least half the side.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleBitmapDrawable extends Drawable {
    private RectF bounds = new RectF();
    private int cornerRadius;
    private Paint paint = new Paint();
    private int size;
    private BitmapShader shader;

    /**
     * Example: a 200x100 bitmap has ratio 2 > 1, so size is 100 and the crop starts at x
     * (200-100)/2 = 50, y 0. A 100x200 bitmap takes the else branch: size 100, crop at x 0, y 50.
     * A square bitmap also takes the else branch, with both offsets 0.
     */
    public CircleBitmapDrawable(Bitmap bitmap, int i) {
        this.cornerRadius = i;
        i = bitmap.getWidth();
        int height = bitmap.getHeight();
        int i2 = 0;
        if (((float) i) / ((float) height) > 1.0f) {
            this.size = height;
            i2 = (i - this.size) / 2;
            height = 0;
        } else {
            this.size = i;
            height = (height - this.size) / 2;
        }
        this.shader = new BitmapShader(Bitmap.createBitmap(bitmap, i2, height, this.size, this.size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint.setShader(this.shader);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
    }

    /**
     * Maps the size-by-size crop onto the bounds' width and height with FILL, so non-square bounds
     * stretch the image. The rectangle starts at 0,0 whatever the bounds' left and top are.
     */
    protected final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.bounds.set(0.0f, 0.0f, (float) rect.width(), (float) rect.height());
        RectF rectF = new RectF(0.0f, 0.0f, (float) this.size, (float) this.size);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rectF, this.bounds, Matrix.ScaleToFit.FILL);
        this.shader.setLocalMatrix(matrix);
    }

    public final void draw(Canvas canvas) {
        canvas.drawRoundRect(this.bounds, (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
    }

    public final void setAlpha(int i) {
        this.paint.setAlpha(i);
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public final int getOpacity() {
        return -3;
    }
}
