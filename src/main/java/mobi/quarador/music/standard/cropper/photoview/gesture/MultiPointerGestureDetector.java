/*
 * Tracks which finger drives dragging when several touch the view, so the coordinate readers
 * inherited from TouchGestureDetector follow that finger rather than the first. onTouchEvent
 * updates the active pointer id from the masked action, resolves that id to its index in the
 * current event, and only then passes the event up. As a result, getPointerX and getPointerY read
 * the index belonging to the same event being handled.
 */
package mobi.quarador.music.standard.cropper.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiPointerGestureDetector extends TouchGestureDetector {
    private static final String TAG = "b";
    /**
     * -1 means no pointer is active; onTouchEvent then looks up pointer id 0 instead.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    final float getPointerX(MotionEvent motionEvent) {
        // If findPointerIndex found no pointer for the id, the stored index is -1 and getX(int)
        // throws, so the primary pointer's coordinate is used instead.
        try {
            return motionEvent.getX(activePointerIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return motionEvent.getX();
        }
    }

    @Override
    final float getPointerY(MotionEvent motionEvent) {
        try {
            return motionEvent.getY(activePointerIndex);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return motionEvent.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masked action codes: 0 is down, 1 is up, 3 is cancel and 6 is a non-primary pointer
        // going up.
        switch (motionEvent.getAction() & 255) {
            case 0:
                activePointerId = motionEvent.getPointerId(0);
                break;
            case 1:
                activePointerId = -1;
                break;
            case 3:
                activePointerId = -1;
                break;
            case 6:
                final int action = motionEvent.getAction();
                final int sdkInt = Build.VERSION.SDK_INT;
                // Bits 8-15 of the action hold the index of the pointer that went up.
                final int pointerIndex = (action & 65280) >> 8;
                // the active pointer went up: continue with another one
                if (motionEvent.getPointerId(pointerIndex) == activePointerId) {
                    // Only the other of the first two pointers is considered. lastX and lastY are
                    // reset to it so the next move is measured from that finger and no jump is
                    // reported.
                    final int otherIndex = (pointerIndex == 0) ? 1 : 0;
                    activePointerId = motionEvent.getPointerId(otherIndex);
                    lastX = motionEvent.getX(otherIndex);
                    lastY = motionEvent.getY(otherIndex);
                    break;
                }
                break;
        }
        int activePointerId;
        if (this.activePointerId != -1) {
            activePointerId = this.activePointerId;
        } else {
            activePointerId = 0;
        }
        // The index is looked up on every event because a pointer's index can shift as other
        // fingers go down or up.
        activePointerIndex = motionEvent.findPointerIndex(activePointerId);
        return super.onTouchEvent(motionEvent);
    }
}
