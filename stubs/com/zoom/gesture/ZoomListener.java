// Stand-in for the Zoomy gesture library (as com.zoom.gesture) in this build.
package com.zoom.gesture;

public interface ZoomListener {
    void onZoomStarted();

    void onZoomEnded();
}
