// Stand-in for the Zoomy gesture library (as com.gesture.zoom) in this build: pinch-zoom and tap gestures on a view.
package com.gesture.zoom;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * register() takes the target's touches: a pinch scales the target in place (1x to 5x) and springs
 * back when released; taps, double taps and long presses go to their listeners.
 */
public class ZoomBuilder {

    private static final float MAX_SCALE = 5f;

    private final Activity activity;
    public View target;
    private TapListener tapListener;
    private DoubleTapListener doubleTapListener;
    private LongPressListener longPressListener;
    private ZoomListener zoomListener;

    public ZoomBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in has only its default settings. */
    public ZoomBuilder withDefaults() {
        return this;
    }

    public ZoomBuilder tapListener(TapListener listener) {
        tapListener = listener;
        return this;
    }

    public ZoomBuilder doubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
        return this;
    }

    public ZoomBuilder longPressListener(LongPressListener listener) {
        longPressListener = listener;
        return this;
    }

    public ZoomBuilder zoomListener(ZoomListener listener) {
        zoomListener = listener;
        return this;
    }

    public void register() {
        if (target == null) {
            throw new IllegalStateException("Target view must not be null");
        }
        final View view = target;
        final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) tapListener.onTap(view);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) doubleTapListener.onDoubleTap(view);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) longPressListener.onLongPress(view);
            }
        });
        gestures.setIsLongpressEnabled(longPressListener != null);
        final ScaleGestureDetector pinch = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale = 1f;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1f;
                view.setPivotX(detector.getFocusX());
                view.setPivotY(detector.getFocusY());
                ViewParent parent = view.getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (zoomListener != null) zoomListener.onZoomStarted();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The stub scales the target view itself inside its parent, whereas Zoomy zooms a
                // copy of the view drawn over the whole window.
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                ViewParent parent = view.getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                if (zoomListener != null) zoomListener.onZoomEnded();
            }
        });
        view.setOnTouchListener((v, event) -> {
            pinch.onTouchEvent(event);
            if (!pinch.isInProgress()) {
                gestures.onTouchEvent(event);
            }
            return true;
        });
    }
}
