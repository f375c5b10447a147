/*
 * Adds pinch zooming on top of multi-pointer dragging. Each event goes first to an Android
 * ScaleGestureDetector, whose callback forwards finite scale factors and the focus point to the
 * shared listener. The event then goes to the parent detector for drag and fling handling.
 * isScaling reports whether a pinch is under way.
 */
package mobi.quarador.music.standard.cropper.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public final class ScaleAwareGestureDetector extends MultiPointerGestureDetector {
    protected final ScaleGestureDetector scaleDetector;

    public ScaleAwareGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
                final float scaleFactor = scaleGestureDetector.getScaleFactor();
                // A NaN or infinite factor is not passed to the listener. Returning false makes
                // the detector keep its previous span as the base for the next factor.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                return true;
            }

            @Override
            public final boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public final void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
            }
        });
    }

    @Override
    public final boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector sees every event before drag handling, whatever the parent returns.
        scaleDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
