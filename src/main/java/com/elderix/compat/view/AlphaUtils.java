/*
 * Static forwarder to View.setAlpha; calling it with a null view throws.
 */
package com.elderix.compat.view;

import android.view.View;

/** Sets a view's opacity. */
public final class AlphaUtils {

    private AlphaUtils() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
