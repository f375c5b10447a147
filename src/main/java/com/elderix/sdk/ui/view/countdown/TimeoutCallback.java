/*
 * Callback run by ElapsedTimer once its threshold has passed.
 */
package com.elderix.sdk.ui.view.countdown;

public interface TimeoutCallback {
    public void onElapsed();
}
