/*
 * Owns the image matrix of one PhotoView. Touch events go to a tap detector for double taps and to
 * a TouchDetector for drags and pinches. Each handler post-multiplies the shared matrix and then
 * calls fitToBounds, which shifts the image over the bounds and pushes the matrix to the view. The
 * scale limits and the bounds provider are package fields set by PhotoView, and they are checked
 * when a scale is applied, not when they are set.
 */
package mobi.quarador.music.standard.cropper.photoview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import mobi.quarador.music.standard.cropper.photoview.gesture.GestureListener;
import mobi.quarador.music.standard.cropper.photoview.gesture.ScaleAwareGestureDetector;
import mobi.quarador.music.standard.cropper.photoview.gesture.TouchDetector;

/**
 * Pans and pinch-zooms the image of a PhotoView between its minimum and maximum scale; a double
 * tap steps through minimum, medium and maximum. After every change the image is moved so that it
 * covers the bounds given by the ImageBoundsProvider (the whole view without one), or is centred
 * on them where it is smaller.
 */
public final class PhotoViewAttacher implements View.OnTouchListener, GestureListener {

    private final PhotoView view;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by every getScale call instead of allocating a new one.
     */
    private final float[] values = new float[9];
    private final TouchDetector touchDetector;
    private final GestureDetector tapDetector;

    ImageBoundsProvider boundsProvider;
    float minScale = 1f;
    float midScale = 1.75f;
    float maxScale = 3f;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
        touchDetector = new ScaleAwareGestureDetector(view.getContext());
        touchDetector.setListener(this);
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapAt(e.getX(), e.getY());
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops a scrolling parent from taking the gesture once a touch starts on the image.
        if (v.getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event also reaches the tap detector; only the TouchDetector's result decides
        // whether the event is consumed.
        tapDetector.onTouchEvent(event);
        return touchDetector.onTouchEvent(event);
    }

    /**
     * A new drawable starts at the minimum scale, centred on the bounds.
     */
    void reset() {
        matrix.reset();
        Drawable d = view.getDrawable();
        if (d != null) {
            // Without a drawable the matrix stays identity, and fitToBounds then applies it
            // unchanged.
            matrix.setScale(minScale, minScale);
        }
        fitToBounds();
    }

    /**
     * Brings the scale back into [minimum, maximum] and the image back over the bounds.
     */
    public void update() {
        float scale = getScale();
        if (view.getDrawable() != null && (scale < minScale || scale > maxScale)) {
            // Example: with limits 1 and 3 and a current scale of 4, the matrix is scaled by 0.75
            // about the centre of the bounds and ends at 3.
            float target = Math.max(minScale, Math.min(maxScale, scale));
            Rect b = bounds();
            matrix.postScale(target / scale, target / scale, b.exactCenterX(), b.exactCenterY());
        }
        fitToBounds();
    }

    float getScale() {
        matrix.getValues(values);
        // This is the length of the mapped x axis, so it stays the true scale even if the matrix
        // carries a rotation.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    void setScale(float scale) {
        float current = getScale();
        // A zero current scale would make the ratio below divide by zero.
        if (view.getDrawable() == null || current == 0f) {
            return;
        }
        Rect b = bounds();
        matrix.postScale(scale / current, scale / current, b.exactCenterX(), b.exactCenterY());
        fitToBounds();
    }

    RectF getDisplayRect() {
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Finger movement during a pinch belongs to the scale gesture, not to a pan.
        if (touchDetector.isScaling()) {
            return;
        }
        matrix.postTranslate(dx, dy);
        fitToBounds();
    }

    /**
     * The cropper does not fling: the image stays where the drag left it.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 2.8 with factor 1.2, the target 3.36 is clamped to 3, so the matrix scales
        // by 3/2.8 about the fingers' focus; when already pinned at a limit nothing changes.
        float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
        if (scale > 0f && target != scale) {
            matrix.postScale(target / scale, target / scale, focusX, focusY);
            fitToBounds();
        }
    }

    private void onDoubleTapAt(float x, float y) {
        float scale = getScale();
        float target;
        // With the default limits, taps cycle through 1, 1.75, 3 and back to 1; any scale at or
        // past the maximum returns to the minimum.
        if (scale < midScale) {
            target = midScale;
        } else if (scale < maxScale) {
            target = maxScale;
        } else {
            target = minScale;
        }
        if (scale > 0f) {
            matrix.postScale(target / scale, target / scale, x, y);
            fitToBounds();
        }
    }

    private Rect bounds() {
        Rect b = boundsProvider != null ? boundsProvider.getImageBounds() : null;
        // Falls back to the whole view when there is no provider or it gives an empty rectangle.
        if (b == null || b.isEmpty()) {
            b = new Rect(0, 0, view.getWidth(), view.getHeight());
        }
        return b;
    }

    private void fitToBounds() {
        RectF image = getDisplayRect();
        if (image != null) {
            Rect b = bounds();
            matrix.postTranslate(shift(image.left, image.right, b.left, b.right),
                    shift(image.top, image.bottom, b.top, b.bottom));
        }
        // This is the only place the matrix reaches the view, so every change must end here to be
        // shown.
        view.setImageMatrix(matrix);
    }

    /**
     * The move along one axis that makes [start, end] cover [min, max], or centres it there when
     * it is shorter.
     */
    private static float shift(float start, float end, float min, float max) {
        // Example with bounds 0..1000: an image at 100..900 is shorter, so it is centred with a
        // shift of 0; an image at 200..1400 leaves a gap at the start and moves by -200; an image
        // at -500..700 leaves one at the end and moves by 300.
        if (end - start <= max - min) {
            return (min + max) / 2f - (start + end) / 2f;
        }
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0f;
    }
}
