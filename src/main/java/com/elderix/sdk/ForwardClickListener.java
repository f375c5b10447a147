/*
 * Click handler that moves the BrowserView's web view forward in its history; webView is read at
 * click time and must be non-null then.
 */
package com.elderix.sdk;

import android.view.View;

import com.elderix.sdk.ui.browser.BrowserView;

public final class ForwardClickListener implements View.OnClickListener {
    final BrowserView browserView;

    public ForwardClickListener(BrowserView _wv) {
        browserView = _wv;
    }

    @Override
    public final void onClick(View view) {
        browserView.webView.goForward();
    }
}
