/*
 * Static helpers for the ad templates' Android views: a main-thread check, loops that add, remove
 * or set visibility on arrays of views, and a touch listener that swaps an image view's drawable
 * while it is pressed. Each loop skips null entries, so callers can pass optional views directly.
 */
package com.elderix.sdk;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** View helpers for the ad templates. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static boolean isMainThread() {
        // Compares the calling thread's looper with the main one. A thread with no looper gets
        // null here and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Adds each non-null view that has no parent yet. */
    public static void addViews(ViewGroup parent, View... views) {
        for (View v : views) {
            // A view that already has a parent is skipped, because ViewGroup.addView throws for a
            // child that is attached elsewhere.
            if (v != null && v.getParent() == null) {
                parent.addView(v);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /** Takes each view out of its parent. */
    public static void removeViews(View[] views) {
        for (View v : views) {
            // Views with no parent, or whose parent is not a ViewGroup, are left as they are.
            if (v != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    /**
     * Shows the pressed drawable while a finger is down on an image view and the normal one
     * otherwise. The touch is not consumed, so the click still fires.
     */
    public static View.OnTouchListener createTouchListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ImageView) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setImageDrawable(pressed);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        ((ImageView) v).setImageDrawable(normal);
                    }
                }
                // ACTION_MOVE and other actions change nothing, so a finger sliding off the view
                // keeps the pressed drawable until UP or CANCEL arrives.
                return false;
            }
        };
    }
}
