/*
 * HorizontalScrollView whose overrides each pass their arguments to the base class and return its
 * result, so scrolling, touch handling and range match HorizontalScrollView. A listener can be
 * stored through setCallbacks and is held in a field.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class StickerHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "StickerHorizontalScrollView";

    /**
     * Null until setCallbacks is called; the touch handler checks it before reading the event
     * action.
     */
    private OnTouchUpListener callbacks;

    public StickerHorizontalScrollView(Context context) {
        super(context);
    }

    public StickerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            ev.getAction();
        }
        // The return value tells the framework whether the event was consumed and comes unchanged
        // from the base class.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();

        // When the base class returns true, it takes the gesture from the child views.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setCallbacks(OnTouchUpListener callbacks) {
        this.callbacks = callbacks;
    }
}
