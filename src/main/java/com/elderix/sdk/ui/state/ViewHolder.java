/*
 * Pairs an AdView with its creation time in epoch milliseconds, taken when the holder is built, so
 * callers can judge how old the view is.
 */
package com.elderix.sdk.ui.state;

import com.elderix.sdk.ui.view.template.AdView;

/**
 * An ad view kept for a placement, with the time it was built.
 */
public final class ViewHolder {
    public final AdView view;
    public final long createdTime;

    public ViewHolder(AdView view) {
        this.view = view;
        this.createdTime = System.currentTimeMillis();
    }
}
