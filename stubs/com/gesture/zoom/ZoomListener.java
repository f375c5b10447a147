// Stand-in for the Zoomy gesture library (as com.gesture.zoom) in this build.
package com.gesture.zoom;

public interface ZoomListener {
    void onZoomStarted();

    void onZoomEnded();
}
