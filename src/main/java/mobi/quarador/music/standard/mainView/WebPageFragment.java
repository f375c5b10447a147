/*
 * Shows one web address inside a WebView that is built once in onCreate and moved into each newly
 * inflated layout, so the loaded page survives view recreation. App-store links, and Instagram or
 * Twitter user links in app form, are handed to other apps instead of loading in the view.
 * Fullscreen media from the page is swapped into a black frame over the main layout. Each load
 * shows a progress bar until the page finishes, and a load started through loadPageUrl clears
 * navigation history. Touch releases post the app bar state as an EnabledEvent, which
 * SocialMediaFragment uses to show or hide its tab row.
 */
package mobi.quarador.music.standard.mainView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import quarador.android.a878.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.standard.event.EnabledEvent;
import mobi.quarador.music.standard.model.WebPageModel;
import mobi.quarador.music.standard.util.extendobject.CallbackScrollView;
import mobi.quarador.music.standard.util.extendobject.OnTouchUpListener;
import mobi.quarador.music.standard.util.utility.AppBarLayoutUtil;
import mobi.quarador.music.standard.util.utility.AppBarStateListener;

import org.greenrobot.eventbus.EventBus;

public final class WebPageFragment extends Fragment {

    Activity activity;
    /**
     * A caller may set url on this model and then call loadPageUrl to change the page.
     */
    public WebPageModel pageModel;
    public WebView webView;
    /**
     * Set by loadPageUrl and cleared by the first page finish that follows it, which is when
     * history is cleared again.
     */
    boolean loading;
    /**
     * Follows the app bar state reported through AppBarLayoutUtil. It starts true, so a touch
     * before any change reports the bar as visible.
     */
    boolean appBarVisible = true;
    /**
     * Both are filled in by the chrome client when fullscreen content appears and are used again
     * to take that content down.
     */
    FrameLayout customViewContainer;
    android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

    public static WebPageFragment newInstance(String url) {
        WebPageFragment f = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Needs both the model and the WebView and does nothing before onCreate has run. History is
     * cleared now and, through the loading flag, again when the new page finishes, so going back
     * cannot reach the previous link. webView.onResume restarts a view that may have been paused.
     */
    public void loadPageUrl() {
        if (pageModel != null && webView != null) {
            loading = true;
            webView.loadUrl(pageModel.url);
            webView.clearHistory();
            webView.onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        WebPageModel m = new WebPageModel();
        pageModel = m;
        // The view is created here rather than in onCreateView so that one instance, with its
        // page, outlives each view; onCreateView detaches it from any old parent before adding it.
        CallbackScrollView scrWb = new CallbackScrollView(activity);
        WebSettings settings = scrWb.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport with overview mode lays pages out at their declared width and starts them
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);// html5 support

        // Stays hidden until onPageFinished shows it, while the progress bar fills the gap.
        scrWb.setVisibility(View.GONE);
        scrWb.setFocusable(true);
        scrWb.setFocusableInTouchMode(true);
        scrWb.setWebChromeClient(new WebChromeClient() {

            // customView is non-null only while fullscreen content is shown; mainLayout is
            // remembered so that onHideCustomView can restore it.
            private View customView;
            private RelativeLayout mainLayout;
            private WebView webView = scrWb;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view is allowed at a time: a second request is refused at once
                // by telling its callback that it is hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // The RelativeLayout three levels above the WebView holds both the normal layout
                // and the fullscreen frame, which are toggled in opposite directions.
                RelativeLayout parent = (RelativeLayout) webView.getParent().getParent().getParent();
                mainLayout = (RelativeLayout) parent.findViewById(R.id.webView_main_layout);
                mainLayout.setVisibility(View.GONE);
                customViewContainer = (FrameLayout) parent.findViewById(R.id.webView_frameLayout);
                customViewContainer.setBackgroundResource(android.R.color.black);
                customViewContainer.addView(view);
                customView = view;
                customViewCallback = callback;
                customViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: it removes and forgets the custom view, hides the
                // frame, tells the page through the saved callback, then shows the normal layout.
                // It does nothing when no custom view is shown.
                if (customView != null) {
                    customView.setVisibility(View.GONE);
                    customViewContainer.removeView(customView);
                    customView = null;
                    customViewContainer.setVisibility(View.GONE);
                    customViewCallback.onCustomViewHidden();
                    mainLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        scrWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App-store links open outside the view with NO_HISTORY so the store screen is not
                // kept on the back stack. True is returned even when no app can handle them, so
                // the WebView never loads them itself.
                if (url.contains("play.google.com") || url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the current page.
                    }
                    return true;
                } else if (url.startsWith("intent://instagram.com/")) {
                    // instagram
                    Pattern p = Pattern.compile("^intent://instagram.com/_u/(\\w+)/#Intent;package=com.instagram.android;scheme=https;end$");
                    // On a match, group 1 is the user name: a link of the exact form containing
                    // "_u/abc/" gives "abc". Because the pattern is anchored at both ends, the
                    // whole trimmed string must match.
                    Matcher m = p.matcher(url.trim());//In case space characters in url
                    if (m.find()) {
                        String username = m.group(1);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://instagram.com/_u/" + username));
                        // Aims the profile link at the Instagram app; if that app is not
                        // installed, a plain view intent for the web profile is sent without a
                        // package.
                        intent.setPackage("com.instagram.android");
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            new StringBuilder("shouldOverrideUrlLoading - ").append("ActivityNotFoundException: ").append(e);
                            Intent htmlINt = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + username));
                            startActivity(htmlINt);
                            return true;
                        }
                    }
                } else if (url.startsWith("twitter://user")) {
                    // twitter
                    Pattern p = Pattern.compile("^twitter://user\\?screen_name=(\\w+)$");
                    Matcher m = p.matcher(url.trim());//In case space characters in url
                    if (m.find()) {
                        String username = m.group(1);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://twitter.com/intent/user?screen_name=" + username));
                        intent.setPackage("com.twitter.android");
                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            new StringBuilder("shouldOverrideUrlLoading - ").append("ActivityNotFoundException: ").append(e);
                            Intent htmlINt = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=" + username));
                            startActivity(htmlINt);
                            return true;
                        }
                    }
                }

                // Anything else, including an Instagram or Twitter link that does not match its
                // pattern, returns false and loads inside the WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The webView field and the view argument are the same view here. The progress bar
                // is looked up two parents up, in the layout inflated by onCreateView; before the
                // view is attached there is no parent, and the bar is left alone.
                webView.setVisibility(View.GONE);
                if (view.getParent() != null) {
                    RelativeLayout webPageContainer = (RelativeLayout) view.getParent().getParent();
                    if (webPageContainer != null) {
                        ProgressBar pb = (ProgressBar) webPageContainer.findViewById(R.id.webView_pb);
                        if (pb != null) {
                            pb.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                // Only the first page to finish after loadPageUrl clears history; later
                // navigations inside the page stay in the back list.
                if (loading) {
                    view.clearHistory();
                    loading = false;
                }

                super.onPageFinished(view, url);

                RelativeLayout webPageContainer = null;
                if (view.getParent() != null)
                    webPageContainer = (RelativeLayout) view.getParent().getParent();
                ProgressBar pb = webPageContainer == null ? null : (ProgressBar) webPageContainer.findViewById(R.id.webView_pb);
                if (pb != null)
                    pb.setVisibility(View.GONE);

                view.setVisibility(View.VISIBLE);
            }
        });
        // Loads whatever url the new model holds; the url argument is applied later, in
        // onCreateView, while the model's url is still empty.
        scrWb.loadUrl(pageModel.url);
        webView = scrWb;
        m.webView = scrWb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.socialmedia_webview, container, false);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.webView_pb);
        CallbackScrollView scrWb = (CallbackScrollView) webView;

        AppBarLayoutUtil.addStateListener(new AppBarStateListener() {
            @Override
            public void onExpanded() {
                appBarVisible = true;
            }

            @Override
            public void onCollapsed() {
                appBarVisible = false;
            }
        });

        // On each touch release, posts the current app bar state; SocialMediaFragment shows its
        // tab row when this is true and hides it when false.
        scrWb.setCallbacks(new OnTouchUpListener() {
            @Override
            public void onTouchUp() {
                EventBus.getDefault().post(new EnabledEvent(appBarVisible));
            }
        });

        // A view can have only one parent, so the WebView is detached from any previous layout
        // before being added to the new container.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        FrameLayout container2 = (FrameLayout) v.findViewById(R.id.webView_container);
        container2.addView(webView);

        // Only while the model has no url yet, on the first view, is the "url" argument copied in
        // and loaded; later views keep whatever page the model now names.
        if (pageModel != null && TextUtils.isEmpty(pageModel.url)) {
            pageModel.url = getArguments().getString("url");
            loadPageUrl();
        }
        // Covers a load still running from earlier, whose onPageStarted may have fired before this
        // layout's progress bar existed.
        if (webView.getProgress() < 100) {
            pb.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onPause() {
        // Forwarding pause and resume to the WebView suspends and restarts its page processing
        // along with the fragment.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
