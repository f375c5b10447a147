// Stand-in for the Zoomy gesture library (as com.zoom.gesture) in this build: the same gestures as com.gesture.zoom, which does the work.
package com.zoom.gesture;

import android.app.Activity;
import android.view.View;

public class ZoomBuilder {

    private final Activity activity;
    public View targetView;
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

    public ZoomBuilder setTapListener(TapListener listener) {
        tapListener = listener;
        return this;
    }

    public ZoomBuilder setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
        return this;
    }

    public ZoomBuilder setLongPressListener(LongPressListener listener) {
        longPressListener = listener;
        return this;
    }

    public ZoomBuilder setZoomListener(ZoomListener listener) {
        zoomListener = listener;
        return this;
    }

    public void register() {
        com.gesture.zoom.ZoomBuilder builder = new com.gesture.zoom.ZoomBuilder(activity);
        builder.target = targetView;
        if (tapListener != null) builder.tapListener(tapListener::onTap);
        if (doubleTapListener != null) builder.doubleTapListener(doubleTapListener::onDoubleTap);
        if (longPressListener != null) builder.longPressListener(longPressListener::onLongPress);
        if (zoomListener != null) {
            builder.zoomListener(new com.gesture.zoom.ZoomListener() {
                @Override
                public void onZoomStarted() {
                    zoomListener.onZoomStarted();
                }

                @Override
                public void onZoomEnded() {
                    zoomListener.onZoomEnded();
                }
            });
        }
        builder.register();
    }
}
