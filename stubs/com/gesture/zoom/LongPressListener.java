// Stand-in for the Zoomy gesture library (as com.gesture.zoom) in this build.
package com.gesture.zoom;

import android.view.View;

public interface LongPressListener {
    void onLongPress(View view);
}
