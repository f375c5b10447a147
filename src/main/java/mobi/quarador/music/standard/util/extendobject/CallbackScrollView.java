/*
 * Web view with nested scrolling that notifies one registered OnTouchUpListener whenever a touch
 * gesture ends, then hands every touch event to the parent class. The scroll and range overrides
 * only delegate to the parent.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.view.MotionEvent;

import mobi.quarador.music.standard.util.NestedScrollWebView;

public class CallbackScrollView extends NestedScrollWebView {
    private static final String TAG = "i";
    private OnTouchUpListener callbacks;

    public CallbackScrollView(Context context) {
        super(context);
    }

    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
    }

    /**
     * The listener runs before the parent sees the event, and the return value is always the
     * parent's, so the callback never consumes a touch.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.callbacks != null) {
            int action = motionEvent.getAction();
            // A cancelled gesture also counts as ended.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.callbacks.onTouchUp();
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        motionEvent.getAction();
        return super.onInterceptTouchEvent(motionEvent);
    }

    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops the callbacks.
     */
    public void setCallbacks(OnTouchUpListener onTouchUpListener) {
        this.callbacks = onTouchUpListener;
    }
}
