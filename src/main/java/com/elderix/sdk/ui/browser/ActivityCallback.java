package com.elderix.sdk.ui.browser;

/**
 * Hears the ad browser closing, so that whoever held its web view lets go of it.
 */
public interface ActivityCallback {
    void onCleanup();
}
