/*
 * Page-change listener for the main screen's pager. onPageSelected reads the selected fragment's
 * "name" argument and sets the footer, drawer lock, analytics and header badge for that page.
 * onPageScrollStateChanged hides the floating buttons while dragging and restores them once idle.
 * onPageScrolled slides the content, status view and camera layout so the camera page moves in
 * from the side. State is shared through static fields on MainActivity (fragments,
 * currentPageName, pendingState, lastPosition), so the order of the updates in these callbacks
 * matters.
 */
package mobi.quarador.music.standard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.evtelin.Property;

import quarador.android.a878.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.escapexAPI.ReadCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.event.BooleanEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ResultFlagEvent;
import mobi.quarador.music.standard.event.TypedEvent;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.sticker.StickerManager;

import org.greenrobot.eventbus.EventBus;

final class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    /**
     * The state passed on the previous call, used to spot a settle that starts straight from idle.
     */
    private int lastScrollState;
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this just delegates.
     */
    MainPageChangeListener(MainActivity activity, byte b) {
        this(activity);
    }

    // page selected
    @SuppressLint("CommitPrefEdits")
    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        String logTag = MainActivity.logTag;
        new StringBuilder("fragment name = ").append(MainActivity.fragments.get(position).getArguments().getString("name"));
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance());
        SharedPreferences.Editor editor = prf.edit();
        // The default is false, so the "0" variant is logged only when the flag was stored as
        // true. The flag is then cleared at once, so that variant is logged at most once.
        boolean isFirstTime = prf.getBoolean("first_time_open", false);
        if (isFirstTime) {
            AmplitudeTracker.getInstance().logEvent("NumOfSwipeRightOrLeft", "0");
            editor.putBoolean("first_time_open", false);
            editor.commit();
        } else {
            AmplitudeTracker.getInstance().logEvent("NumOfSwipeRightOrLeft");
        }
        Fragment next = MainActivity.fragments.get(position);
        // currentPageName is shared: the scroll callbacks below and the tab click handler in the
        // adapter compare against it.
        MainActivity.currentPageName = next.getArguments().getString("name");
        String logTag2 = MainActivity.logTag;
        new StringBuilder("onPageSelected.... - position: ").append(position).append(" - ").append(MainActivity.currentPageName);
        // TextUtils.isEmpty also covers null, and switching on a null String throws
        // NullPointerException; the empty string matches no case, so the switch does nothing.
        if (TextUtils.isEmpty(MainActivity.currentPageName)) {
            // avoid a null page name in the switch below
            MainActivity.currentPageName = "";
        }
        // Selecting any page forces portrait if the activity is in landscape.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // An open playlist drawer gets a simulated tap on its handle.
        if (activity.playlistDrawer.opened) {
            activity.ivPlaylistHandle.performClick();
        }
        LinearLayout footerLayout = activity.findViewById(R.id.footer_layout);
        // The footer shows only on the Image page; this check ignores case, while the switch below
        // matches names exactly.
        footerLayout.setVisibility("Image".equalsIgnoreCase(MainActivity.currentPageName) ? View.VISIBLE : View.GONE);
        switch (MainActivity.currentPageName) {
            case "Notzz": {
                activity.setupFooter();
                activity.navigationHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // pendingState still holds the previous position here, because it is set only at
                // the end of this method, so the feed event is logged only when the selection
                // actually changed.
                if (position != MainActivity.pendingState) {
                    EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_FEED);
                }

                if (activity.suppressPageChange) {
                    // ------- Feeds PageView -----------
                    SysApplication.getInstance().analyticsClient.track("FeedPV", new Property().withHint(SysApplication.getInstance().isNotificationOn()));
                }

                if (next instanceof NotzzFragment) {
                    NotzzFragment notzzFragment = (NotzzFragment) next;
                    // Refreshes the feed's visible items after a one-second delay.
                    notzzFragment.refreshVisibleItemsDelayed(1000L);
                }
                activity.updateHeaderBadge();
                break;
            }
            case "Action": {
                activity.setupFooter();
                EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_ACTIVITY);
                AmplitudeTracker.getInstance().logEvent("ACTIVITY_Times");
                // Guests are sent to the login flow, but the page stays selected and the steps
                // below still run.
                if (!SysApplication.loggedIn) {
                    Navigator.requireLogin(activity, ApiCenter.EntryType.TYPE_ACTIVITY_PAGE, null);
                }
                SysApplication.getInstance().analyticsClient.track("ActivityPV", new Property().withNew(activity.isTabNotifyVisible(position)));
                activity.updateTabNotify(position, false);
                EventBus.getDefault().post(new TypedEvent(EventType.scrollToTop));
                // mark the activity entries of this user as read
                long userId = SysApplication.userId;
                // A userId of zero or less skips the read request.
                if (userId > 0) {
                    // Example: with API base U, env name "prod" and id 42, this builds U +
                    // "/activity_prod/activity/v1/memberAppProfiles/42/activityRead".
                    String url = ServerEnvironment.getApiUrl() + "/activity_" + ServerEnvironment.getEnvName() + "/activity/v1/memberAppProfiles/" + userId + "/activityRead";
                    EscapexApi.getClient().activityRead(url).enqueue(new ReadCallback());
                }
                activity.updateHeaderBadge();
                break;
            }
            case "SocialMedia": {
                activity.setupFooter();
                SysApplication.getInstance().analyticsClient.track("HubPV");
                AmplitudeTracker.getInstance().logEvent("Connect");
                if (next instanceof SocialMediaFragment) {
                    ((SocialMediaFragment) next).showDefaultPage();
                }
                activity.updateHeaderBadge();
                break;
            }
            case "Image": {
                activity.setupFooter();
                EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_PLAYER);
                SysApplication.getInstance().analyticsClient.track("PlayerPV");
                activity.updateHeaderBadge();
                break;
            }
            case "Camera": {
                String logTag3 = MainActivity.logTag;
                activity.hideLoadingDialog();
                if (next instanceof FanFeedCameraFragment) {
                    ((FanFeedCameraFragment) next).checkPermissions();
                }
                // The drawer is locked closed on the camera page and unlocked again when the Notzz
                // page is selected.
                activity.navigationHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.viewPager.setScrollDurationFactor(1.0);
                // check cool down time for the client
                if (StickerManager.getInstance().canPost()) {
                    // ------- FanCreationPV -----------
                    SysApplication.getInstance().analyticsClient.track("FanCreationPV");

                } else {
                    // ------- FanFeedPostLimitArrive -----------
                    SysApplication.getInstance().analyticsClient.track("FanFeedPostLimitArrive");
                    DialogUtil.showConfirmDialog(activity, null, activity.getString(R.string.cool_down_wording_post), activity.getString(R.string.ok), false, () -> restoreTabPosition());
                }
                break;
            }
        }
        // Stored last, so the Notzz case above compared against the previous position.
        MainActivity.pendingState = position;
        AmplitudeTracker.getInstance().flush();
    }

    private void restoreTabPosition() {
        activity.viewPager.setCurrentItem(MainActivity.notzzPosition);
    }

    // page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // The shown states are captured before the switch, because its cases hide these buttons.
        boolean storeFabShown = activity.storeFab != null && activity.storeFab.isShown();
        boolean feedFabShown = activity.feedFab != null && activity.feedFab.isShown();
        String logTag = MainActivity.logTag;
        new StringBuilder("onPageScrollStateChanged - ").append(state).append(": page:").append(MainActivity.currentPageName)
                .append(", fab.isShown():").append(feedFabShown).append(", lastState:").append(lastScrollState);
        switch (state) {
            // On idle, the Notzz page gets its store, feed and live buttons back after 300 ms.
            // Other pages switch off the store button behavior and the live button. The feed
            // button is hidden except on SocialMedia, which posts a delayed event instead.
            case ViewPager.SCROLL_STATE_IDLE: {
                if (activity.isNotzzPage()) {
                    new Handler().postDelayed(() -> showFooterControls(), 300);
                } else {
                    activity.updateFabBehavior(activity.storeFab, false);
                    if ("SocialMedia".equalsIgnoreCase(MainActivity.currentPageName)) {
                        new Handler().postDelayed(MainPageChangeListener::postSocialMediaScroll, 300);
                    } else {
                        activity.setFeedFabVisible(false);
                    }
                    activity.updateLiveFab(false);
                }
                break;
            }
            case ViewPager.SCROLL_STATE_DRAGGING: {
                if (storeFabShown) {
                    activity.storeFab.hide();
                }
                if (feedFabShown) {
                    activity.feedFab.hide();
                    activity.liveFab.hide();
                }
                break;
            }
            case ViewPager.SCROLL_STATE_SETTLING: {
                // A settle that follows idle directly, with no drag, never passed through the
                // DRAGGING case, so the buttons are removed outright with GONE.
                if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    if (storeFabShown) {
                        activity.storeFab.setVisibility(View.GONE);
                    }
                    if (feedFabShown) {
                        activity.feedFab.setVisibility(View.GONE);
                        activity.liveFab.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
        // Saved last so the next call compares against this state.
        lastScrollState = state;
    }

    private void showFooterControls() {
        activity.updateFabBehavior(activity.storeFab, true);
        activity.setFeedFabVisible(true);
        activity.updateLiveFab(true);
    }

    /**
     * Static so it can be passed as a method reference; it re-checks the page because the user may
     * have left SocialMedia during the 300 ms delay.
     */
    private static void postSocialMediaScroll() {
        if ("SocialMedia".equalsIgnoreCase(MainActivity.currentPageName)) {
            ResultFlagEvent event = new ResultFlagEvent();
            event.ready = true;
            EventBus.getDefault().post(event);
        }
    }

    // page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Artist accounts skip all slide translation and the camera-page events below.
        if (SysApplication.getInstance().isArtist()) {
            return;
        }
        String logTag = MainActivity.logTag;
        new StringBuilder("position = ").append(position).append(", positionOffsetPixels = ").append(positionOffsetPixels);
        // visiblePage is the position treated as the camera page: 0 left to right, the last index
        // right to left.
        int visiblePage = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Right to left, the camera page is last. Example with 5 fragments and screenWidth
            // 1080: at position 3 with 540 px offset, content shifts to -540 and the camera layout
            // to 540. Settled at position 4, content sits at -1080 and the camera at 0.
            if (activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && !SysApplication.getInstance().isArtist()) {
                visiblePage = MainActivity.fragments.size() - 1;
                if (position == MainActivity.fragments.size() - 2) {
                    activity.setContentTranslation(-positionOffsetPixels);
                    activity.viewStatus.setTranslationX(-positionOffsetPixels);
                    activity.cameraLayout.setTranslationX(SysApplication.getInstance().screenWidth - positionOffsetPixels);
                    activity.showStatusBar();
                } else if (position == MainActivity.fragments.size() - 1) {
                    if (positionOffset == 0) {
                        activity.setContentTranslation(-SysApplication.getInstance().screenWidth);
                        activity.viewStatus.setTranslationX(-positionOffsetPixels);
                        activity.cameraLayout.setTranslationX(0);
                        activity.updateStoreFab();
                    }
                } else if (positionOffsetPixels == 0) {
                    activity.setContentTranslation(0);
                    activity.cameraLayout.setTranslationX(-SysApplication.getInstance().screenWidth);
                    activity.showStatusBar();
                }
            } else {
                updateSlidePosition(position, positionOffset, positionOffsetPixels);
            }
        } else {
            updateSlidePosition(position, positionOffset, positionOffsetPixels);
        }
        // onPageScrolled fires many times per drag; lastPosition makes the events below post only
        // when the reported position changes.
        if (MainActivity.lastPosition == position) {
            return;
        }
        MainActivity.lastPosition = position;
        // Reaching the camera page posts true only for logged-in users; any other position posts
        // false.
        if (position == visiblePage) {
            String logTag2 = MainActivity.logTag;
            if (SysApplication.getInstance().loggedIn) {
                EventBus.getDefault().post(new BooleanEvent(true));
            }
        } else {
            String logTag3 = MainActivity.logTag;
            EventBus.getDefault().post(new BooleanEvent(false));
        }
    }

    /**
     * Left-to-right layout, with the camera page at position 0.
     */
    private void updateSlidePosition(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {
            // An offset of exactly 0 at position 0 means the camera page fills the screen: content
            // and status view are pushed one screen right, and the camera layout sits at 0.
            if (positionOffset == 0) {
                activity.setContentTranslation(SysApplication.getInstance().screenWidth);
                activity.viewStatus.setTranslationX(SysApplication.getInstance().screenWidth);
                activity.cameraLayout.setTranslationX(0);
                activity.updateStoreFab();
            } else {
                double offset = positionOffset;
                // Offsets within 0.005 of either end are skipped. Example with screenWidth 1080
                // and offset 0.5 (540 px): content and status view go to 540, and the camera
                // layout goes to -540.
                if (!(offset > 0.995) && !(offset < 0.005)) {
                    activity.setContentTranslation(SysApplication.getInstance().screenWidth - positionOffsetPixels);
                    activity.viewStatus.setTranslationX(SysApplication.getInstance().screenWidth - positionOffsetPixels);
                    activity.cameraLayout.setTranslationX(-positionOffsetPixels);
                    activity.showStatusBar();
                }
            }
        } else {
            // On any other page, once fully settled, content returns to 0 and the camera layout is
            // parked one screen to the left.
            if (positionOffsetPixels == 0) {
                activity.setContentTranslation(0);
                activity.cameraLayout.setTranslationX(-SysApplication.getInstance().screenWidth);
                activity.showStatusBar();
            }
        }
    }
}
