/*
 * On cleanup, detaches the BrowserView from its web view and callback by nulling both fields.
 */
package com.elderix.sdk;

import com.elderix.sdk.ui.browser.ActivityCallback;
import com.elderix.sdk.ui.browser.BrowserView;

public final class CleanupListener implements ActivityCallback {

    final BrowserView browserView;

    public CleanupListener(BrowserView _wv) {
        browserView = _wv;
    }

    @Override
    public final void onCleanup() {
        browserView.webView = null;
        browserView.callback = null;
    }
}
