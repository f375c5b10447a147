/*
 * Gesture source for PhotoViewAttacher, which feeds it every touch event and checks isScaling to
 * suppress drags during a pinch.
 */
package mobi.quarador.music.standard.cropper.photoview.gesture;

import android.view.MotionEvent;

/**
 * Turns touch events into drag, fling and scale calls on a GestureListener.
 */
public interface TouchDetector {

    boolean onTouchEvent(MotionEvent motionEvent);

    boolean isScaling();

    void setListener(GestureListener listener);
}
