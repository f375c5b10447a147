/*
 * Pairs a page address with the WebView that loads it, for WebPageFragment.
 */
package mobi.quarador.music.standard.model;

import android.webkit.WebView;

/**
 * The page a WebPageFragment shows: its address and the view that loads it.
 */
public class WebPageModel {

    public String url;
    public WebView webView;
}
