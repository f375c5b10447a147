/*
 * WebView preset with a transparent background and both scroll bars off, so the ad shows over what
 * lies beneath it without scroll chrome.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * The WebView of an HTML or VPAID ad: transparent, without scroll bars.
 */
public class WebAdView extends WebView {
    public WebAdView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }
}
