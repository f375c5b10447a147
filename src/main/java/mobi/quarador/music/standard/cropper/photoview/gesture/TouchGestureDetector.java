/*
 * Turns raw touch events into drag and fling callbacks on a GestureListener. A down event starts a
 * VelocityTracker and records the start point. Moves become drags once they pass the touch slop,
 * and each drag reports the change since the last point. An up after dragging computes velocity
 * and reports a fling when it reaches the system minimum. Subclasses pick the pointer that is read
 * by overriding getPointerX and getPointerY, and set lastX and lastY themselves when that pointer
 * changes. setListener must be called before a drag or fling is reported.
 */
package mobi.quarador.music.standard.cropper.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector implements TouchDetector {
    /**
     * Set once a move first passes touchSlop; cleared on each down.
     */
    private boolean isDragging;

    protected GestureListener listener;
    private VelocityTracker velocityTracker;

    /**
     * Position of the tracked pointer at the last down or reported drag; each drag delta is
     * measured from here.
     */
    float lastX;

    float lastY;
    /**
     * Both values come from ViewConfiguration in the constructor, scaled for screen density.
     */
    final float minimumFlingVelocity;
    final float touchSlop;

    float getPointerX(MotionEvent motionEvent) {
        return motionEvent.getX();
    }

    float getPointerY(MotionEvent motionEvent) {
        return motionEvent.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public final void setListener(GestureListener gestureListener) {
        listener = gestureListener;
    }

    public TouchGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The action is not masked, so events carrying pointer-index bits fall through to default.
        final int action = motionEvent.getAction();
        // Starts true so that once dragging has begun, moves skip the slop test.
        boolean exceedsSlop = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                }
                lastX = getPointerX(motionEvent);
                lastY = getPointerY(motionEvent);
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging && velocityTracker != null) {
                    lastX = getPointerX(motionEvent);
                    lastY = getPointerY(motionEvent);
                    velocityTracker.addMovement(motionEvent);
                    // A unit of 1000 gives velocities in pixels per second, the unit
                    // minimumFlingVelocity uses.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float xVelocity = velocityTracker.getXVelocity();
                    final float yVelocity = velocityTracker.getYVelocity();
                    // Only the faster axis must reach the minimum. Velocities are negated before
                    // onFling, so a finger moving right at 800 px/s is reported as -800.
                    if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= minimumFlingVelocity) {
                        listener.onFling(lastX, lastY, -xVelocity, -yVelocity);
                    }
                }
                // The tracker is released after every up, whether or not a fling was reported, and
                // a new one is obtained on the next down.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getPointerX(motionEvent);
                final float y = getPointerY(motionEvent);
                final float dx = x - lastX;
                final float dy = y - lastY;
                if (!isDragging) {
                    // Slop is the straight-line distance from the down point, since lastX and
                    // lastY do not move until dragging starts. With touchSlop 8, a move of (5, 5)
                    // is about 7.07 and stays below the slop, while (6, 6) is about 8.49 and
                    // starts a drag.
                    if (Math.sqrt(dx * dx + dy * dy) < touchSlop) {
                        exceedsSlop = false;
                    }
                    isDragging = exceedsSlop;
                }
                if (isDragging) {
                    // The first drag carries the whole distance moved while still inside the slop.
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(motionEvent);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }
                break;
            default:
                break;
        }
        // Every event returns true, whatever branch ran.
        return true;
    }
}
