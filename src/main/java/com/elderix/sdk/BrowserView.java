package com.elderix.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elderix.sdk.ui.browser.ActivityCallback;

/**
 * An ad's landing page inside the app: a web view under a bar with forward, close and done
 * buttons, laid over the activity's content. Close removes it; done finishes the activity.
 */
public final class BrowserView extends LinearLayout {

    public WebView webView;
    public ActivityCallback callback;
    public final Activity activity;

    public BrowserView(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(HORIZONTAL);
        bar.addView(button("Forward", new ForwardClickListener(this)));
        bar.addView(button("Close", new CloseClickListener(this)));
        bar.addView(button("Done", new FinishClickListener(this)));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        callback = new CleanupListener(this);
        webView.loadUrl(url);
    }

    private Button button(String text, OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /** Lays a browser for the URL over the activity's content. */
    public static BrowserView open(Activity activity, String url) {
        BrowserView view = new BrowserView(activity, url);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Takes the browser off the screen and frees its web view. */
    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (webView != null) {
            webView.destroy();
        }
        if (callback != null) {
            callback.onCleanup();
        }
    }
}
