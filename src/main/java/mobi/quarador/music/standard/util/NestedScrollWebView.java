/*
 * A WebView that takes part in nested scrolling as a child, so a scrolling parent can take
 * vertical drags before and after the page scrolls. onTouchEvent turns each move into a delta and
 * offers it to the parent with dispatchNestedPreScroll. When the finger drags down past the page
 * top, it offers the leftover with dispatchNestedScroll. How far the parent moved this view is
 * kept in nestedOffset and added to events, so the WebView sees steady coordinates. The
 * NestedScrollingChild methods all delegate to NestedScrollingChildHelper.
 */
package mobi.quarador.music.standard.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    private int lastTouchY;
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    /**
     * Total shift of this view in the window during the current gesture; reset on each
     * ACTION_DOWN.
     */
    private int nestedOffset;
    private NestedScrollingChildHelper scrollingHelper;

    public NestedScrollWebView(Context context) {
        super(context);
        scrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        // copy used for the move branch, taken before the nested offset is applied
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffset = 0;
        }
        // y is read before the offset is applied, so lastTouchY stays in the view's own raw
        // coordinates.
        int y = (int) ev.getY();
        // Adding the accumulated shift lets the WebView treat the gesture as if the view had not
        // moved.
        ev.offsetLocation(0, nestedOffset);

        switch (action) {
            // The nested scroll starts on DOWN, before the WebView sees the event, so a parent is
            // known for the moves that follow.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                event.offsetLocation(0, nestedOffset);
                // Positive dy means the finger moved up. Example: last 500, now 470 gives dy 30;
                // if the parent consumes 10, the page gets 20.
                int dy = lastTouchY - y;

                // The third array receives what the parent consumed and the fourth how far this
                // view moved in the window; here they land in scrollOffset and scrollConsumed
                // respectively.
                if (dispatchNestedPreScroll(0, dy, scrollOffset, scrollConsumed)) {
                    dy -= scrollOffset[1];
                    event.offsetLocation(0, scrollConsumed[1]);
                    nestedOffset += scrollConsumed[1];
                }
                int oldY = getScrollY();
                // Subtracting the window shift keeps the next delta from counting movement caused
                // by the view itself sliding.
                lastTouchY = y - scrollConsumed[1];
                // Only downward drags are offered after the page. The page scroll is clamped at 0
                // and the part it cannot take goes to the parent as unconsumed. Example: scrollY
                // 15 and dy -40 give newScrollY 0, consumed -15 and unconsumed -25.
                if (dy < 0) {
                    int newScrollY = Math.max(0, oldY + dy);
                    int unconsumed = dy - (newScrollY - oldY);
                    if (dispatchNestedScroll(0, newScrollY - oldY, 0, unconsumed, scrollConsumed)) {
                        lastTouchY -= scrollConsumed[1];
                        event.offsetLocation(0, scrollConsumed[1]);
                        nestedOffset += scrollConsumed[1];
                    }
                }
                // The adjusted copy is what the WebView handles, and it is recycled right after.
                handled = super.onTouchEvent(event);
                event.recycle();
                return handled;

            // Lifting, cancelling or adding a pointer ends the nested scroll, so the parent stops
            // waiting for more deltas.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                handled = super.onTouchEvent(ev);
                break;

            // Other actions never reach the WebView and are reported as unhandled.
            default:
                break;
        }

        return handled;
    }


    /**
     * Each override forwards to the helper, which holds the enabled flag and the current
     * nested-scrolling parent.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
