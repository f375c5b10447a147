/*
 * Hosts a hub screen whose row of tab buttons swaps a child fragment inside R.id.hub_fragment
 * between a fan-feed list and one shared web-page fragment. The constructor resolves the link set
 * once, and onCreateView hides every tab whose link is blank. onClick sends each remaining tab to
 * showFanFeedPage or showWebPage, and pageState records which child is installed so that a
 * repeated click does not start a new transaction. Each switch posts the shared ResultFlagEvent on
 * the EventBus. While started, the fragment also listens for EnabledEvent to show or hide its tab
 * row.
 */
package mobi.quarador.music.standard.mainView;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import quarador.android.a878.R;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.SocialLinks;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EnabledEvent;
import mobi.quarador.music.standard.event.ResultFlagEvent;
import mobi.quarador.music.standard.model.WebPageModel;
import mobi.quarador.music.standard.util.MainPageContentUtil.MainPageEnum;
import mobi.quarador.music.standard.util.UiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SocialMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * Stored under "name" in every instance's arguments.
     */
    private static final String socialMediaPageKey = MainPageEnum.SocialMedia.pageName;
    private Activity activity;
    /**
     * Set in onPause and cleared in onCreateView and onResume, so page-view tracking in onResume
     * fires only on a return from a pause, never on the first resume after the view is created.
     */
    private boolean paused;
    private View tabLayout;
    /**
     * Holds only the tabs that are shown; hidden link tabs are never added, so selectTab ignores
     * them. It is cleared before each rebuild in onCreateView so that a recreated view does not
     * keep stale buttons.
     */
    private List<ImageView> tabButtons = new ArrayList<>();
    private SocialLinks linkConfig;
    /**
     * One instance is reused for every post and only its ready flag changes: true for the fan
     * feed, false for a web page.
     */
    private ResultFlagEvent visibilityEvent;

    public WebPageFragment webFragment;
    public FanFeedListFragment fanFeedFragment;

    /**
     * 1 means the fan feed is installed and 3 means the web page is installed; onCreateView resets
     * it to 0 before showing the default page so that the show call cannot skip its transaction.
     */
    public int pageState;
    /**
     * Lets a caller ask for the default page before the view exists; onCreateView consumes the
     * request once.
     */
    public boolean pendingDefault;

    /**
     * Packs the pager position, the tab label, the two tab icon names and the page key into the
     * arguments; onResume later compares the stored position with the activity's current one.
     */
    public static synchronized SocialMediaFragment newInstance(int position) {
        SocialMediaFragment f = new SocialMediaFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("position", position);
        bundle.putString("tabName", SysApplication.getInstance().getString(R.string.FanFeed));
        bundle.putString("tabNormal", "notzz_tab_social_0");
        bundle.putString("tabFocus", "notzz_tab_social_1");
        bundle.putString("name", socialMediaPageKey);

        f.setArguments(bundle);
        return f;
    }

    public SocialMediaFragment() {
        // preload data
        ServerContentManager manager = ServerContentManager.peekInstance();
        SocialLinks links = new SocialLinks();
        if (manager.context != null) {
            manager.preferences = PreferenceManager.getDefaultSharedPreferences(manager.context);
            links.twitterLink = manager.preferences.getString(ServerContentManager.TWITTER_LINK_KEY, null);
            links.facebookLink = manager.preferences.getString(ServerContentManager.FACEBOOK_LINK_KEY, null);
            links.instagramLink = manager.preferences.getString(ServerContentManager.INSTAGRAM_LINK_KEY, null);
            links.youtubeLink = manager.preferences.getString(ServerContentManager.YOUTUBE_LINK_KEY, null);
            links.webLink = manager.preferences.getString(ServerContentManager.WEB_LINK_KEY, null);
            // The analytics link is resolved with the others but gets no tab in this class.
            links.analyticsLink = manager.preferences.getString(ServerContentManager.ANALYTICS_LINK_KEY, null);
            // fall back to the bundled links when nothing is stored
            if (links.twitterLink == null) {
                links.twitterLink = manager.context.getString(R.string.twitter_link);
            }
            if (links.facebookLink == null) {
                links.facebookLink = manager.context.getString(R.string.facebook_link);
            }
            if (links.instagramLink == null) {
                links.instagramLink = manager.context.getString(R.string.instagram_link);
            }
            if (links.youtubeLink == null) {
                links.youtubeLink = manager.context.getString(R.string.youtube_link);
            }
            if (links.webLink == null) {
                links.webLink = manager.context.getString(R.string.weblink_link);
            }
            if (links.analyticsLink == null) {
                links.analyticsLink = manager.context.getString(R.string.analytics_link);
            }
        }
        linkConfig = links;
        pendingDefault = false;

        visibilityEvent = new ResultFlagEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SysApplication.getInstance();

        super.onCreate(savedInstanceState);
        activity = getActivity();

        SysApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SysApplication.getInstance();

        View v = inflater.inflate(R.layout.hub, container, false);
        paused = false;

        tabLayout = v.findViewById(R.id.hub_tab_layout);

        tabButtons.clear();
        setupTab(v, R.id.btnFanFeed);
        setupLinkTab(v, R.id.btnFaceBook, linkConfig.facebookLink);
        setupLinkTab(v, R.id.btnTwitter, linkConfig.twitterLink);
        setupLinkTab(v, R.id.btnInstagram, linkConfig.instagramLink);
        setupLinkTab(v, R.id.btnYoutube, linkConfig.youtubeLink);
        setupLinkTab(v, R.id.btnWeb, linkConfig.webLink);

        SysApplication.getInstance();

        // A default-page request made while no view existed is served here. Resetting pageState to
        // 0 makes showFanFeedPage perform its replace even if the state still reads 1 from an
        // earlier view.
        if (pendingDefault) {
            pendingDefault = false;
            pageState = 0;
            showDefaultPage();
        }

        return v;
    }

    private void setupTab(View root, int resId) {
        ImageView tab = (ImageView) root.findViewById(resId);
        UiUtil.expandTouchArea(tab, 10, 10, 10, 10, activity);

        tabButtons.add(tab);
        tab.setOnClickListener(this);
    }

    private void setupLinkTab(View root, int resId, String link) {
        // A link counts as missing when it is null or whitespace only; for example "  " trims to
        // empty, so its button is set GONE and gets no click listener.
        if (link == null || TextUtils.isEmpty(link.trim()))
            root.findViewById(resId).setVisibility(View.GONE);
        else
            setupTab(root, resId);
    }

    @Override
    public void onResume() {
        SysApplication.getInstance();

        super.onResume();
        if (paused) {
            paused = false;
            // Counts a hub page view only when this fragment's pager position is the one the
            // MainActivity currently shows, so a resumed off-screen page is not tracked.
            if (activity instanceof MainActivity && ((MainActivity) activity).getCurrentPosition() == getArguments().getInt("position")) {
                SysApplication.getInstance().analyticsClient.trackEvent("HubPV");
            }
        }

        SysApplication.getInstance();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering twice. Unregistering in onStop means
        // EnabledEvent is received only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Runs on the main thread because it changes view visibility. The setter is called only when
     * the current visible state differs from event.enabled; enabled false gives GONE, so the row's
     * space is freed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EnabledEvent event) {
        boolean enable = event.enabled;
        // tabLayout is null until onCreateView has run.
        if (tabLayout != null) {
            int visibility = tabLayout.getVisibility();
            if ((visibility == View.VISIBLE) != enable) {
                int setVisibility = (enable) ? View.VISIBLE : View.GONE;
                tabLayout.setVisibility(setVisibility);
            }
        }
    }

    private void selectTab(int tabId) {
        for (ImageView button : tabButtons) {
            if (button != null) {
                // Exactly the button with the matching id is selected and all others are
                // deselected; an id that matches no button deselects them all.
                button.setSelected(button.getId() == tabId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        selectTab(id);

        switch (id) {
            case R.id.btnFanFeed:
                showFanFeedPage(true);
                break;

            case R.id.btnFaceBook:
                showWebPage(linkConfig.facebookLink);
                break;

            case R.id.btnTwitter:
                showWebPage(linkConfig.twitterLink);
                break;

            case R.id.btnInstagram:
                showWebPage(linkConfig.instagramLink);
                break;

            case R.id.btnYoutube:
                showWebPage(linkConfig.youtubeLink);
                break;

            case R.id.btnWeb:
                showWebPage(linkConfig.webLink);
                break;
        }

        // Runs after every tab click, whichever tab it was.
        ServerContentManager.peekInstance().checkAndDownloadPlaylist();
    }

    /**
     * Only the fan-feed state counts; both 0 after a reset and 3 for a web page give false.
     */
    public boolean isFanFeedShown() {
        return pageState == 1;
    }

    /**
     * Tracks "FanPV" itself and passes false so that showFanFeedPage does not record a second
     * view. Unlike a click, this tracks even when the fan feed is already shown.
     */
    public void showDefaultPage() {
        selectTab(R.id.btnFanFeed);
        SysApplication.getInstance().analyticsClient.trackEvent("FanPV");
        showFanFeedPage(false);
    }

    private void showFanFeedPage(boolean track) {

        try {
            // Posted on every call, even when the fan feed is already installed, so listeners
            // receive the ready state again.
            visibilityEvent.ready = true;
            EventBus.getDefault().post(visibilityEvent);

            if (pageState != 1) {
                pageState = 1;
                if (fanFeedFragment == null)
                    fanFeedFragment = new FanFeedListFragment();
                if (track)
                    SysApplication.getInstance().analyticsClient.trackEvent("FanPV");
                // commitAllowingStateLoss lets the switch go through even after the fragment's
                // state has been saved.
                getChildFragmentManager().beginTransaction().replace(R.id.hub_fragment, fanFeedFragment).disallowAddToBackStack().commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            Log.e("SocialMediaFragment", "goToDefaultPage Exception = " + ex);
        }
    }

    private void showWebPage(String url) {

        try {
            // newPage is true only when the web fragment is created in this call. That fragment
            // takes url from its arguments in onCreateView, so no reload is needed here.
            boolean newPage = false;
            visibilityEvent.ready = false;
            EventBus.getDefault().post(visibilityEvent);

            // Trace: the first Facebook click moves pageState from 1 to 3, creates the fragment
            // with the Facebook link and skips the reload. A later Twitter click finds state 3,
            // sets the model's url to the Twitter link and calls loadPageUrl.
            if (pageState != 3) {
                pageState = 3;
                if (webFragment == null) {
                    webFragment = WebPageFragment.newInstance(url);
                    newPage = true;
                }
                getChildFragmentManager().beginTransaction().replace(R.id.hub_fragment, webFragment).disallowAddToBackStack().commitAllowingStateLoss();
            }

            // Returning from the fan feed to an existing web fragment also reloads, because the
            // fragment already exists. loadPageUrl returns without loading while the child has no
            // WebView.
            if (!newPage && webFragment != null) {
                WebPageModel pageModel = webFragment.pageModel;
                if (pageModel != null)
                    pageModel.url = url;
                webFragment.loadPageUrl();
            }
        } catch (Exception ex) {
            Log.e("SocialMediaFragment", "goToDefaultPage Exception = " + ex);
        }
    }
}
