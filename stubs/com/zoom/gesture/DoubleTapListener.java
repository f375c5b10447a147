// Stand-in for the Zoomy gesture library (as com.zoom.gesture) in this build.
package com.zoom.gesture;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View view);
}
