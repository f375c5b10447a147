/*
 * Shows a web page whose URL comes from the "url" intent extra, with a header title chosen from
 * that URL. The page stays hidden behind a progress bar until LinkWebViewClient reports it
 * finished; that client also decides which followed links stay in the view. Back presses walk the
 * web history before falling back to default handling, except on certain Facebook mobile redirect
 * pages.
 */
package mobi.quarador.music.standard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

public class WebViewActivityNew extends BaseHeaderActivity {

	WebView webView;
	ProgressBar progressBar;

	// Keeps Google, Facebook and own-site pages in this WebView; other links open externally.
	final class LinkWebViewClient
			extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The method always returns true, so the WebView never loads a link on its own:
			// allowed hosts are loaded explicitly through loadUrl, and the rest go to an external
			// app started with no history entry.
			if (url.startsWith("https://accounts.google.com") ||
					url.startsWith("https://plus.google.com") ||
					url.startsWith("https://www.facebook.com") ||
					url.startsWith("https://m.facebook.com") ||
					url.startsWith(SysApplication.getInstance().getString(R.string.ourwebsite))) {
				webView.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link; stay on the current page.
				}
			}
			return true;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String url) {
			super.onReceivedError(view, errorCode, description, url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_main_new);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		int title = 0;
		// Own-site, FAQ and server base URLs are tested first, so a URL matching both groups gets
		// the help title; a Google or Facebook URL gives the fanboard title.
		if (TextUtils.isEmpty(url)) {
			// No URL, so the title stays 0.
		} else if (url.contains(getString(R.string.ourwebsite)) || url.contains(getString(R.string.FaqLink)) ||
				url.contains(ServerEnvironment.getBaseUrl())) {
			title = R.string.MenuHelp;
		} else if (url.startsWith("https://accounts.google.com") ||
				url.startsWith("https://plus.google.com") ||
				url.startsWith("https://www.facebook.com") ||
				url.startsWith("https://m.facebook.com")
				) {
			title = R.string.menu_fanboard;
		}
		setHeaderTitle(title);

		// With no URL the views are never looked up, so webView stays null and onKeyDown falls
		// through to default handling.
		if (!TextUtils.isEmpty(url)) {
			progressBar = findViewById(R.id.webView_pb);
			webView = findViewById(R.id.webView);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setVisibility(View.GONE);
			webView.setWebChromeClient(new WebChromeClient() {
				// The progress bar follows the page load until onPageFinished hides it.
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
				}
			});
			webView.setWebViewClient(new LinkWebViewClient());
			webView.loadUrl(url);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("onKeyDown ==> canGoBack() = ").append(webView.canGoBack()).append("\n getUrl() = ").append(webView.getUrl());
				if (webView.canGoBack()) {
					// On a Facebook mobile page ending in "?_rdr#_=_" or "&_rdr", back skips the
					// web history and takes the default handling instead.
					if (webView.getUrl().endsWith("?_rdr#_=_") && webView.getUrl().startsWith("https://m.facebook.com/") ||
							(webView.getUrl().endsWith("&_rdr") && webView.getUrl().startsWith("https://m.facebook.com/"))) {
						return super.onKeyDown(keyCode, event);
					}

					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Resets the browseTimes entry under key 1 to 0 each time this screen resumes.
		FreqUtil.getInstance().browseTimes.put(1, 0);
	}
}
