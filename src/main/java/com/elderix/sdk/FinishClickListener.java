/*
 * Click handler that finishes the Activity held by the BrowserView, reading browserView.activity
 * at click time rather than at construction.
 */
package com.elderix.sdk;

import android.view.View;

import com.elderix.sdk.ui.browser.BrowserView;

public final class FinishClickListener implements View.OnClickListener {
    final BrowserView browserView;

    public FinishClickListener(BrowserView _wv) {
        browserView = _wv;
    }

    @Override
    public final void onClick(View view) {
        browserView.activity.finish();
    }
}
