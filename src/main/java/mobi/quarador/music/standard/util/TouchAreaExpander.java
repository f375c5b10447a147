/*
 * Enlarges a view's touch area by giving its parent a TouchDelegate built from the view's hit rect
 * grown by a padding. The hit rect is read when run executes, so the area is only real after
 * layout. The view is held weakly, so a pending run doesn't keep it alive.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

public final class TouchAreaExpander implements Runnable {
    private int padding;
    private WeakReference<View> viewRef;

    public TouchAreaExpander(View view, int padding) {
        this.viewRef = new WeakReference<>(view);
        this.padding = padding;
    }

    @Override
    public final void run() {
        View view = this.viewRef.get();
        if (view != null) {
            Rect rect = expandHitRect(view, this.padding);
            TouchDelegate delegate = new TouchDelegate(rect, view);
            // Only a View parent can take the delegate, and it replaces any delegate the parent
            // already had.
            if (View.class.isInstance(view.getParent())) {
                ((View) view.getParent()).setTouchDelegate(delegate);
            }
        }
    }

    /**
     * Negative padding counts as zero, and each edge is clamped at zero. Hit rect 10,10,50,50 with
     * padding 20 gives 0,0,70,70.
     */
    public static Rect expandHitRect(View v, int padding) {
        if (v == null) {
            return new Rect();
        }
        if (padding < 0) {
            padding = 0;
        }
        Rect parentRect = new Rect();
        v.getHitRect(parentRect);
        parentRect.left = Math.max(parentRect.left - padding, 0);
        parentRect.top = Math.max(parentRect.top - padding, 0);
        parentRect.bottom = Math.max(parentRect.bottom + padding, 0);
        parentRect.right = Math.max(parentRect.right + padding, 0);
        return parentRect;
    }
}
