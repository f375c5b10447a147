/*
 * Timeout callback that forwards the elapsed event to a TemplateListener's onStart, doing nothing
 * when the listener is null.
 */
package com.elderix.sdk.ui.view.countdown;

import com.elderix.sdk.ui.view.template.TemplateListener;

public final class TemplateTimeoutCallback implements TimeoutCallback {

    final TemplateListener listener;

    public TemplateTimeoutCallback(TemplateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onElapsed() {
        if (null != listener) {
            listener.onStart();
        }
    }
}
