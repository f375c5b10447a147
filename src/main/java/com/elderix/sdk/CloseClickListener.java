/*
 * Click handler that closes the BrowserView it was built with whenever the attached view is
 * clicked.
 */
package com.elderix.sdk;

import android.view.View;

import com.elderix.sdk.ui.browser.BrowserView;

public final class CloseClickListener implements View.OnClickListener {
    final BrowserView browserView;

    public CloseClickListener(BrowserView _wv) {
        browserView = _wv;
    }

    @Override
    public final void onClick(View view) {
        browserView.close();
    }
}
