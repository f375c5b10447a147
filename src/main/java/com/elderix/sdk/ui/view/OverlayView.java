/*
 * Plain View whose public source field holds whatever object a caller assigns; it stays null until
 * set.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.View;

/**
 * A view laid under a card that draws what its source shows; it carries the source object the
 * template handed it.
 */
public class OverlayView extends View {
    public Object source = null;

    public OverlayView(Context context) {
        super(context);
    }
}
