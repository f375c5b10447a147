/*
 * Lets one parent view forward touches to several child views, since a view holds only one
 * TouchDelegate. The group registers itself with empty bounds and keeps a list of per-child
 * delegates. Each delegate is built from its child's expanded hit rect. Null and duplicate
 * delegates are ignored when adding.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class TouchDelegateGroup extends TouchDelegate {
    private static final Rect emptyBounds = new Rect();
    public final List<TouchDelegate> delegates = new ArrayList();

    public TouchDelegateGroup(View uiView) {
        super(emptyBounds, uiView);
    }

    /**
     * Negative expand counts as zero. The new delegate is added to the group as well as returned.
     */
    public final TouchDelegate createDelegate(View touchView, int expand) {
        Rect bounds = TouchAreaExpander.expandHitRect(touchView, expand >= 0 ? expand : 0);
        TouchDelegate d = new TouchDelegate(bounds, touchView);
        addDelegate(d);
        return d;
    }

    public final void addDelegate(TouchDelegate delegate) {
        if (delegate != null && !this.delegates.contains(delegate)) {
            this.delegates.add(delegate);
        }
    }

    // Every delegate gets the event at the original location; handled if any of them consumed it.
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        for (TouchDelegate d : this.delegates) {
            boolean consumed;
            // A TouchDelegate may shift the event into its child's coordinates, so the original
            // location is restored before each delegate sees it.
            event.setLocation(x, y);
            if (d.onTouchEvent(event)) {
                consumed = true;
            } else {
                consumed = handled;
            }
            handled = consumed;
        }
        return handled;
    }
}
