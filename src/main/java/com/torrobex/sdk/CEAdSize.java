/*
 * Holds a requested width and height. Each is either a pixel count or one of the two layout
 * sentinels, and the predicates tell which.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A requested ad size in pixels. MATCH_PARENT (-1) means full width/height, WRAP_CONTENT (-2)
 * means the template picks it.
 */
public class CEAdSize {

    /**
     * FULL and AUTO reuse the platform's layout-parameter constants, so their values match what
     * LayoutParams expects.
     */
    public static final int FULL = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int AUTO = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final int width;
    private final int height;

    /**
     * The context is neither stored nor used.
     */
    public CEAdSize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAutoWidth() {
        return width == AUTO;
    }

    public boolean isAutoHeight() {
        return height == AUTO;
    }

    public boolean isFullWidth() {
        return width == FULL;
    }

    public boolean isFullHeight() {
        return height == FULL;
    }
}
