/*
 * Shows the home feed as a pull-to-refresh, endlessly scrolling video list whose posts live in a
 * view model held on the application object. fetchFeedPosts loads the first page of 3 posts and
 * loadFeedHistory appends later pages at startIndex. Each load posts the full list to the view
 * model's LiveData after setting updateType, and applyFeedUpdate observes that list, patches the
 * adapter according to the type, then resets it to 0. The isInitLoading, isHistoryLoading and
 * isFinalDownload flags gate the requests. Lifecycle callbacks and EventBus events trigger
 * reloads, scroll-to-top, ad swaps and video autoplay, and a scroll listener sends delayed
 * per-item view reports.
 */
package mobi.quarador.music.standard.mainView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelin.Property;
import com.evtelin.trackers.Tracker;

import quarador.android.a878.R;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedPost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.architecture.FeedPostsViewModel;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.mainView.adapter.NotzzListAdapter;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.ads.AdConfigUtil;
import mobi.quarador.music.standard.util.ads.AdManager;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.ads.bean.AdBean;
import mobi.quarador.music.standard.util.amplitude.events.FeedPageStats;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.extendobject.VideoRecyclerView;
import mobi.quarador.music.standard.util.listener.LoadMoreFooter;
import mobi.quarador.music.standard.util.listener.OnLoadMoreListener;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.video.EMVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener (onRefresh) and as the load-more listener handed to
 * LoadMoreFooter (onLoadMore).
 */
public class NotzzFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {



    /**
     * Read once at class load and stored under "name" in every argument bundle built by
     * newInstance.
     */
    private static final String pageName = MainPageContentUtil.MainPageEnum.Notzz.pageName;

    //创建Fragment时尽量使用此个newInstance()
    public static synchronized NotzzFragment newInstance(int position) {
        final NotzzFragment notzzFragment = new NotzzFragment();
        Bundle args = new Bundle();
        // trackFeedPageView reads "position" back and compares it with MainActivity's current
        // position before logging a page view.
        args.putInt("position", position);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.Home));
        args.putString("tabNormal", "notzz_tab_notzz_0");
        args.putString("tabFocus", "notzz_tab_notzz_1");
        args.putString("name", pageName);
        notzzFragment.setArguments(args);
        return notzzFragment;
    }

    /**
     * Captured in onCreate and used as the context for the adapter, layout manager, scroller,
     * footer and error dialogs; it is null before onCreate runs.
     */
    FragmentActivity activity;

    /**
     * Offset of the next history page. fetchFeedPosts resets it to 0, a successful first page sets
     * it to 3, and each successful history response adds 3, so requests go 0, 3, 6, 9 and so on.
     */
    int startIndex = 0;

    public LoginCallback loginCache;
    /**
     * Static, so it is shared by every instance. onPause sets it, onCreateView and onResume clear
     * it, and a successful first-page fetch skips restarting playback while it is true.
     */
    public static boolean isOnPause; // 暂停时不播放

    /**
     * Set when a fling settles and cleared in onPause; it is static like isOnPause.
     */
    static boolean hasScrolled;
    /**
     * When true, the next onResume forces a visible reload; loadFeed clears it just before it
     * fetches.
     */
    public static boolean needsReload;

    /**
     * Start time of the latest first-page request, used for the "rtt" value in the success and
     * failure analytics events.
     */
    long requestStartTime = 0L;

    // Load More
    boolean isInitLoading;
    /**
     * isInitLoading covers a first-page fetch and isHistoryLoading covers a history fetch, so at
     * most one of each runs at a time. While isFinalDownload is true, no history request starts;
     * finishing a first-page load and receiving new history rows both reset it to false.
     */
    boolean isHistoryLoading;
    boolean isFinalDownload;

    /* View Binding */
    @BindView(R.id.list_view)
    VideoRecyclerView notzzListView;
    @BindView(R.id.notzz_list_swipelayout)
    SwipeRefreshLayout notzzSwipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar notzzProgressBar;

    // Video View Recycler
    public LinearLayoutManager layoutManager;
    /**
     * Logs settled flings, schedules delayed view reports for rows that come on screen, and
     * animates the go buttons after each change in the visible rows.
     */
    RecyclerView.OnScrollListener scrollListener = new OnRcvScrollListener() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // SETTLING is the state in which the list keeps moving after the finger lifts, so each
            // fling adds one "fhsTimes" event and one feed up/down queue event.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                hasScrolled = true;

                // 上下划feed
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("fhsTimes");
                EventQueue.instance.logEvent(EventQueue.EventType.TYPE_FEED_UP_DOWN);
            }
        }

        @Override
        public void onVisibleItemsChanged(final int firstPosition, final int adapterDataCount, final int rangeStartPosition, int rangeEndPosition) {
            // A non-negative range start means the listener already knows the visible range, so
            // every position from start to end is reported. Otherwise only one row is chosen from
            // firstPosition and adapterDataCount, the two values passed in.
            if (rangeStartPosition >= 0) {
                for (int i = rangeStartPosition; i <= rangeEndPosition; i++) {
                    scheduleItemLoad(i);
                }
            } else {
                // When both values are the same position there is only one candidate, so no
                // measuring is needed.
                if (firstPosition == adapterDataCount) {
                    scheduleItemLoad(firstPosition);
                } else {
                    View lastVisableView = layoutManager.findViewByPosition(adapterDataCount);
                    if (lastVisableView != null) {
                        // Example with a 1920-pixel screen: the half height is 960. If the row at
                        // adapterDataCount has its top at y=1000, it has not reached the middle,
                        // so firstPosition is reported. At y=700 the row at adapterDataCount is
                        // reported instead.
                        int halfScreenHeight = SysApplication.getInstance().screenHeight / 2;

                        int[] pos = new int[2];
                        lastVisableView.getLocationInWindow(pos);
                        // pick the item that covers the middle of the screen
                        if (pos[1] > halfScreenHeight) {
                            scheduleItemLoad(firstPosition);
                        } else {
                            scheduleItemLoad(adapterDataCount);
                        }
                    }
                }
            }

            // Runs after every change in the visible rows, even when no view report was scheduled.
            if (adapter != null) {
                adapter.animateGoButtons(firstPosition, adapterDataCount);
            }
        }

        private void scheduleItemLoad(final int i) {
            // The report waits 1500 ms, and loadItem re-checks its conditions when it runs, not
            // when it is scheduled.
            handler.postDelayed(() -> loadItem(i), 1500);
        }

        private void loadItem(final int i) {
            // Drops the report if the view has been unbound or MainActivity's current page name,
            // ignoring case, is no longer "Notzz" by then.
            if (notzzListView == null || !"Notzz".equalsIgnoreCase(MainActivity.currentPageName)) {
                return;
            }
            final RecyclerView.Adapter recyclerAdapter = notzzListView.getAdapter();
            // Only the feed adapter type knows how to report a row view, so any other adapter on
            // the list is ignored.
            if (recyclerAdapter instanceof NotzzListAdapter) {
                ((NotzzListAdapter) recyclerAdapter).reportItemPv(i);
            }
        }
    };

    /**
     * Created in onCreate and used for all delayed work; scheduleFeedLoad relies on it being null
     * before onCreate.
     */
    Handler handler;

    /**
     * Reused for every scroll-to-top request; SNAP_TO_START aligns the target row's top with the
     * list's top.
     */
    private RecyclerView.SmoothScroller smoothScroller; // notzz顶部自动滚动

    /**
     * Created once in onCreate and reattached by each onCreateView, so its rows survive the view
     * being torn down and rebuilt.
     */
    NotzzListAdapter adapter;
    LoadMoreFooter loadMoreFooter;

    /**
     * Set by scheduleFeedLoad when it is called before onCreate has made the handler. onCreateView
     * then loads even when not logged in, and fetchFeedPosts clears it.
     */
    private boolean pendingReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance();
        activity = getActivity();

        // reset when enter Notzz page
        FeedPageStats.getInstance().reset();

        // Logs a page view only when this tab is the activity's current one.
        trackFeedPageView();
        smoothScroller = new LinearSmoothScroller(activity) {
            @Override
            public int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // Created on the thread running onCreate, which is the main thread, so every posted
        // runnable touches views on that thread.
        handler = new Handler();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The adapter starts from whatever posts the shared view model already caches, so a
        // returning user sees the old feed at once.
        adapter = new NotzzListAdapter(activity, handler, SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue(), this);
        SysApplication.getInstance();
    }

    /**
     * True only between onViewCreated and onDestroyView, which lets setUserVisibleHint avoid
     * touching playback while no view exists.
     */
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SysApplication.getInstance();

        // Both observers are bound to the fragment's lifecycle. applyFeedUpdate receives every
        // list the view model posts, and any change to the hidden-fans set redraws all rows.
        SysApplication.getInstance().feedPostsViewModel.feedPosts.observe(this, this::applyFeedUpdate);
        SysApplication.getInstance().hideFansViewModel.getHiddenFansLiveData().observe(this, this::onSetUpdated);

        View view = inflater.inflate(R.layout.feed_fragment , container, false);
        // Bind actual view objects to the fields declared above
        ButterKnife.bind(this, view);

        // Stays visible until hideLoading runs after a load finishes, or until loadFeed finds
        // cached posts.
        notzzProgressBar.setVisibility(View.VISIBLE);

        isOnPause = false;

        layoutManager = new LinearLayoutManager(activity);

        notzzListView.setLayoutManager(layoutManager);
        notzzListView.addOnScrollListener(scrollListener);
        notzzListView.setAdapter(adapter);

        notzzSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        notzzSwipeRefreshLayout.setOnRefreshListener(this);

        // The footer calls back into onLoadMore when the list nears its end; each load completion
        // puts it back to state 3.
        loadMoreFooter = new LoadMoreFooter(activity, notzzListView, this);

        // Without a login or a pending reload the list stays as built from cache, and a later
        // ActiveFlagEvent or scheduleFeedLoad starts the fetch.
        if (SysApplication.loggedIn || pendingReload) {
            loadFeed(false);
        }

        SysApplication.getInstance();
        return view;
    }

    @Override
    public void onRefresh() {
        // Clearing the view model first and passing true makes loadFeed fetch even though the
        // cache had posts.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("fhrTimes");

        // update frequency manager
        FreqUtil.getInstance().checkAndIncrement();

        // Static counter incremented once per pull-to-refresh.
        AdConfigUtil.refreshCount++;

        // fetch new data
        SysApplication.getInstance().feedPostsViewModel.clearData();
        loadFeed(true);
    }

    // load more video feeds
    @Override
    public final void onLoadMore() {
        new StringBuilder("onLoadMore - ").append("isInitLoading: ").append(isInitLoading).append(", isHistoryLoading: ").append(isHistoryLoading)
                .append(", isFinalDownload: ").append(isFinalDownload);
        // A request starts only when no load is in flight and some posts are already cached,
        // because history pages continue from the first page.
        if (!isInitLoading && !isHistoryLoading && !isFinalDownload) {
            if (SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().size() > 0) {
                loadFeedHistory();
            }
        }
    }


    private void trackFeedPageView() {
        // Arguments are null when the fragment was built without newInstance, and then no event is
        // logged.
        final Bundle arguments = getArguments();
        // only when this tab is the current page
        if (arguments != null && activity instanceof MainActivity &&
                ((MainActivity) activity).getCurrentPosition() == arguments.getInt("position")) {
            SysApplication.getInstance().analyticsClient.logEvent("FeedPV", new Property().addProperty("notification", SysApplication.getInstance().isNotificationOn()));
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onResume() {
        super.onResume();
        SysApplication.getInstance();

        // Logs a page view only when returning from a pause, since onCreate already logs the first
        // visit.
        if (isOnPause) {
            isOnPause = false;
            trackFeedPageView();
        }

        // Three exclusive branches. A pending reload refetches everything. Otherwise, when
        // FreqUtil's date or late flag is set and entry 1 of browseTimes is 0, the ad rows get
        // fresh native ads. Otherwise an entry of 1 is set back to 0.
        if (needsReload) {
            loadFeed(true);
        } else if ((FreqUtil.dateChecked || FreqUtil.isLate) && FreqUtil.getInstance().browseTimes.get(1) == 0) {
            if (adapter != null) {
                // 刷新GO 广告
                final NotzzListAdapter listAdapter = adapter;
                SysApplication.getInstance();
                for (int i = 0, size = listAdapter.items.size(); i < size; i++) {
                    final Object object = listAdapter.items.get(i);
                    if (object instanceof AdBean) {
                        // Each AdBean row asks AdManager for a "feed" ad. A row with no ad
                        // available keeps its old one, and only changed rows are redrawn.
                        final NativeAd advertisementForItem = AdManager.getInstance().getNativeAd("feed");

                        if (advertisementForItem != null) {
                            ((AdBean) object).nativeAd = advertisementForItem;
                            listAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        } else if (FreqUtil.getInstance().browseTimes.get(1) == 1) {
            FreqUtil.getInstance().browseTimes.put(1, 0);
        }

        // Playback restarts 200 ms after this call, so it runs against the rows that
        // refreshAdapter rebuilds on the next line.
        resetVideoPlayback();

        refreshAdapter();
        SysApplication.getInstance();
    }

    // Feed Operations
    private void applyFeedUpdate(List<FeedPost2> feedPostList) {
        if (adapter == null) {
            return;
        }

        final NotzzListAdapter listAdapter = adapter;
        // Type 1 comes from fetchFeedPosts and type 2 from loadFeedHistory. Type 3 comes with
        // followedFeedPos, type 4 with postLiveData, and anything else falls to a full redraw.
        switch (SysApplication.getInstance().feedPostsViewModel.updateType) {
            case 1: // initial load
                // A first page replaces every row, including ad rows, building from post offset 0.
                listAdapter.setItems(listAdapter.buildItemList(feedPostList, 0));
                break;

            case 2: { // history
                // The posted list holds all cached posts followed by the new ones. The adapter's
                // postCount is passed as the start, and the new rows are inserted after the old
                // ones. Example: 4 existing rows plus 3 new rows gives notifyItemRangeInserted(4,
                // 3), so existing rows keep their positions and views.
                final int beforeSize = listAdapter.getItemCount();
                int postCount = listAdapter.postCount;
                new StringBuilder("addItems - ").append("beforeSize: ").append(postCount)
                        .append(", AddItem.size: ").append(feedPostList.size())
                        .append(", finalSize:").append(listAdapter.postCount)
                        .append(", getFeedPosts().size():").append(SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().size());
                List<Object> items = listAdapter.buildItemList(feedPostList, postCount);
                listAdapter.items.addAll(items);
                listAdapter.notifyItemRangeInserted(beforeSize, items.size());
                break;
            }

            case 3: // follow
                // -1 means no position was recorded, and then nothing is removed.
                if (SysApplication.getInstance().feedPostsViewModel.followedFeedPos != -1) {
                    // remove at index = followedFeedPos
                    listAdapter.notifyItemRemoved(SysApplication.getInstance().feedPostsViewModel.followedFeedPos);
                }
                break;

            case 4: { // modify
                final FeedPost2 updatedItem = SysApplication.getInstance().feedPostsViewModel.postLiveData.getValue();
                if (updatedItem != null) {
                    for (int i = 0; i < listAdapter.getItemCount(); i++) {
                        // Rows whose id is 0 are skipped, and only the first row whose id matches
                        // the updated post is replaced and redrawn.
                        if (listAdapter.getItemId(i) != 0 && updatedItem.getPostId().equals(listAdapter.getItemId(i))) {
                            listAdapter.items.set(i, updatedItem);
                            listAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            }

            default:
                // Covers type 0, the value left after each update, so a list posted without
                // setting a type triggers a full redraw.
                listAdapter.notifyDataSetChanged();
                break;
        }


        FeedPostsViewModel feedPostsViewModel = SysApplication.getInstance().feedPostsViewModel;
        // The type and positions are reset after every update so the next posted list is not read
        // with stale values.
        feedPostsViewModel.updateType = 0;
        feedPostsViewModel.followedFeedPos = -1;
        feedPostsViewModel.updatedPostId = 0L;

        resetVideoPlayback();
    }


    /**
     * Skipped while the camera page is shown. Otherwise the video manager's feedId is cleared to
     * -1 and, after 200 ms, the list tries to autoplay a video.
     */
    final void resetVideoPlayback() {
        // 如果回到notzz page，立刻播放视频, no animation for camera screen
        if ("Camera".equalsIgnoreCase(MainActivity.currentPageName)) {
            return;
        }

        if (notzzListView != null) { // clear video info to instant play video
            EMVideoManager.getOrCreateInstance().feedId = -1L;
            handler.postDelayed(this::recheckVideos, 200L);
        }
    }

    /**
     * Autoplay runs only if the app's current activity is MainActivity when the delayed call
     * fires.
     */
    private void recheckVideos() {
        if (SysApplication.getInstance().currentActivity instanceof MainActivity) {
            notzzListView.autoPlayVideo();
        }
    }

    @Override
    public void onPause() {
        // The flag is static, so every instance and the scroll logic see the pause.
        isOnPause = true; // 用于判断activity是否已经暂停并且不再继续活动
        if (hasScrolled) {
            hasScrolled = false;
        }

        // Playback is paused and tracking stopped before the framework pause runs.
        EMVideoManager.getOrCreateInstance().pause();
        EMVideoManager.getOrCreateInstance().stopTracking();
        super.onPause();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new StringBuilder("setUserVisibleHint - ").append("isVisibleToUser: ").append(isVisibleToUser).append(", viewCreated: ").append(viewCreated);
        // Only the transition to hidden is acted on; becoming visible does not start playback
        // here.
        if (!getUserVisibleHint() && viewCreated) {
            EMVideoManager.getOrCreateInstance().pause();
        }
    }

    private void scrollToItem(int position) {
        if (adapter == null) {
            return;
        }

        if (notzzListView != null) {
            int goTopPosition = position;
            final int itemCount = adapter.getItemCount();
            // A position out of range is clamped to the last row. With 10 rows, position 12 or -1
            // both become 9.
            if (position < 0 || position > itemCount - 1) {
                goTopPosition = itemCount - 1;
            }
            notzzListView.scrollToPosition(goTopPosition);
        }
    }

    @Override
    public void onDestroy() {
        // The loading guards are cleared, then the adapter's popup is dismissed and the EventBus
        // registration from onCreate is undone, so no further events reach this fragment.
        isInitLoading = false;
        isHistoryLoading = false;

        super.onDestroy();
        // This clears the image loader's shared memory cache, so other screens reload their images
        // from disk or the network.
        ImageLoader.getInstance().clearMemoryCache();

        if (adapter != null) {
            PopupWindow popupWindow = adapter.popupWindow;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent event) {
        new StringBuilder("onAfterLoginEvent - ").append("isOnPause: ").append(isOnPause);

        // An active event drops the cached login callback. An inactive one fetches the first page
        // directly, bypassing loadFeed's network and cache checks.
        if (event.active) {
            loginCache = null;
        } else {
            fetchFeedPosts();
        }
    }

    // Feed Related Operations
    // If there's cached feed, show cached feed instead
    private void loadFeed(final boolean visibleRefresh) {
        SysApplication.getInstance();

        // With no network the method shows a long toast and sends no request.
        if (!SysApplication.getInstance().isNetworkConnected()) {
            ToastUtil.makeToast(getActivity(), R.string.err_no_internet, Toast.LENGTH_LONG).show();
            return;
        }

        // A fetch happens for a visible refresh or an empty or null cache. Otherwise the cached
        // posts are already on screen, so only the loading UI is hidden. Example: resuming with 6
        // cached posts and false skips the request.
        if (visibleRefresh
                || SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue() == null
                || SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().size() == 0) {
            needsReload = false;
            // Posting defers the fetch until the current main-thread message finishes.
            handler.post(this::fetchFeedPosts);
        } else {
            hideLoading();
            loadMoreFooter.setState(3);
        }
        SysApplication.getInstance();
    }

    /**
     * Can be called before onCreate. In that case the request is remembered in pendingReload and
     * carried out by onCreateView.
     */
    public final void scheduleFeedLoad() {
        if (handler != null) {
            handler.post(this::fetchFeedPosts);
        } else {
            pendingReload = true; // reload feed when created
        }
    }

    private void fetchFeedPosts() {
        SysApplication.getInstance();
        // A second first-page request while one is in flight is dropped, not queued.
        if (isInitLoading) {
            return;
        }

        // 在请求前reset
        pendingReload = false;
        isInitLoading = true;
        // The offset goes back to 0 at once and only advances to 3 after a successful response.
        startIndex = 0;

        // A pull-to-refresh already shows its own spinner, so the progress bar is shown only for
        // other loads.
        if (!notzzSwipeRefreshLayout.isRefreshing()) {
            notzzProgressBar.setVisibility(View.VISIBLE);
        }

        // clear video info to instant play video
        EMVideoManager.getOrCreateInstance().feedId = -1L;

        SysApplication.getInstance();
        requestStartTime = System.currentTimeMillis();

        // Requests posts from offset 0, page size 3, matching the step that loadFeedHistory uses.
        ApiCenter.getInstance().getFeedPosts(0, 3, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                SysApplication.getInstance();

                if (o instanceof FeedGetPostsResponse) {
                    FeedGetPostsResponse response = (FeedGetPostsResponse) o;
                    // Tracker.feedPostsLogged is static. Once set, by either success or error,
                    // later responses no longer log SystemGetFeedPosts.
                    if (!Tracker.feedPostsLogged) {
                        SysApplication.getInstance().analyticsClient.logEvent("SystemGetFeedPosts",
                                new Property().withSuccess(true)
                                        .put("code", response.getCode())
                                        .put("rtt", Long.valueOf(System.currentTimeMillis() - requestStartTime)), true);
                        Tracker.feedPostsLogged = true;
                    }

                    List<FeedPost> postList = response.getData();
                    // Null data gives an empty list, which is still posted as type 1 and so clears
                    // the feed.
                    List<FeedPost2> resultList = new ArrayList<>();
                    if (postList != null) {
                        for (FeedPost post : postList) {
                            resultList.add(new FeedPost2(post));
                        }
                    }
                    final FeedPostsViewModel feedPostsViewModel = SysApplication.getInstance().feedPostsViewModel;
                    feedPostsViewModel.updateType = 1;
                    // The type is set before postValue because applyFeedUpdate reads it when the
                    // main thread delivers the list.
                    feedPostsViewModel.feedPosts.postValue(resultList);

                    if (adapter != null) {
                        // 更新load more请求start index
                        startIndex = 3;

                        // The go buttons are animated 1500 ms later, after the new rows have been
                        // laid out.
                        refreshVisibleItemsDelayed(1500L);

                        if (!isOnPause) {
                            resetVideoPlayback();
                        }
                    }

                    // 检查所有Download
                    ServerContentManager.peekInstance().checkAndDownloadPlaylist();
                }
                // Runs even when the response is not a FeedGetPostsResponse, so the loading state
                // never stays stuck.
                finishLoading();
            }

            @Override
            public void onError(Object o) {
                SysApplication.getInstance();

                new StringBuilder("onError, ").append("o = ").append(o);

                // The loading state is cleared before the error dialog is shown.
                finishLoading();

                if (o instanceof ApiException) {
                    ApiException exception = (ApiException) o;

                    DialogUtil.showApiException(activity, exception);

                    if (!Tracker.feedPostsLogged) {
                        int code = exception.getCode();
                        // When the exception carries code 0, the JSON body's "code" is tried, then
                        // its "error". optInt gives 0 for a missing key, and a parse failure
                        // leaves 0. Example: the body {"code":0,"error":5} logs code 5.
                        if (code == 0) {
                            // fall back to the code in the response body
                            try {
                                JSONObject jsonObject = new JSONObject(exception.getResponseBody());
                                code = jsonObject.optInt("code");
                                if (code == 0) {
                                    code = jsonObject.optInt("error");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        SysApplication.getInstance().analyticsClient.logEvent("SystemGetFeedPosts",
                                new Property().withSuccess(false)
                                        .put("code", Integer.valueOf(code))
                                        .put("rtt", Long.valueOf(System.currentTimeMillis() - requestStartTime)), true);
                        Tracker.feedPostsLogged = true;
                    }
                }
            }

            // Shared by both outcomes: it hides the loading UI, releases the first-page guard,
            // re-enables history loading and resets the footer.
            private void finishLoading() {
                hideLoading();
                isInitLoading = false;

                // 初始化加载时，也要将final download 置位
                isFinalDownload = false;
                loadMoreFooter.setState(3);
            }
        });
    }

    final void hideLoading() {
        notzzSwipeRefreshLayout.setRefreshing(false);
        // Setting refreshing to false stops a pull-to-refresh spinner; the progress bar is hidden
        // only if it is showing.
        if (notzzProgressBar.getVisibility() == View.VISIBLE) {
            notzzProgressBar.setVisibility(View.GONE);
        }
    }

    final void loadFeedHistory() {
        SysApplication.getInstance();
        new StringBuilder("loadingFeedHistory - ").append("startIndex: ").append(startIndex);

        // The same guards as onLoadMore, repeated because this method also calls itself after an
        // all-duplicate page.
        if (isInitLoading || isHistoryLoading || isFinalDownload) {
            return;
        }

        isHistoryLoading = true;

        SysApplication.getInstance();

        ApiCenter.getInstance().getFeedPosts(startIndex, 3, new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                SysApplication.getInstance();

                // The offset advances on every successful response, before the data is examined,
                // so a retry asks for the next page.
                startIndex += 3;
                boolean duplicate;

                final List<FeedPost> postList = ((FeedGetPostsResponse) object).getData();
                List<FeedPost2> newRecord = new ArrayList<>();

                final List<FeedPost2> records = SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue();
                final int size = postList != null ? postList.size() : 0;

                if (postList != null && !postList.isEmpty()) {
                    // 遍历
                    for (FeedPost post : postList) {
                        duplicate = false;

                        // Each incoming post is compared by id against every cached post, so a
                        // post already in the feed is dropped.
                        for (final FeedPost2 postLDB : records) {
                            // 已经包含该JSON Obj - dup
                            if (post.getPostId().equals(postLDB.getPostId())) {
                                duplicate = true;
                                break;
                            }
                        }

                        if (!duplicate) {
                            newRecord.add(new FeedPost2(post));
                        }
                    }
                }


                // The new posts are appended after the cached ones. Example: 6 cached and 2 new
                // gives a posted list of 8, with type 2.
                if (newRecord.size() > 0) {
                    new StringBuilder("loadingFeedHistory: ").append(object);
                    final FeedPostsViewModel feedPostsViewModel = SysApplication.getInstance().feedPostsViewModel;
                    feedPostsViewModel.updateType = 2;
                    if (feedPostsViewModel.feedPosts.getValue() == null) {
                        // 如果还没有数据
                        feedPostsViewModel.feedPosts.postValue(newRecord);
                    } else {
                        // 如果前面已经有数据
                        newRecord.addAll(0, feedPostsViewModel.feedPosts.getValue());
                        feedPostsViewModel.feedPosts.postValue(newRecord);
                    }
                    isFinalDownload = false;
                } else {
                    // 全部重复时继续加载下一页
                    if (size > 0) {
                        isHistoryLoading = false;
                        loadFeedHistory();
                        return;
                    }
                }
                finishLoading();
            }

            @Override
            public void onError(Object o) {
                SysApplication.getInstance();
                new StringBuilder("onError, ").append("o = ").append(o);

                finishLoading();
                if (o instanceof ApiException) {
                    DialogUtil.showApiException(activity, (ApiException) o);
                }
            }

            // Does not touch isInitLoading or isFinalDownload, which belong to the first-page
            // path.
            private void finishLoading() {
                isHistoryLoading = false;
                loadMoreFooter.setState(3);
            }
        });
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            // Rebuilds the rows from the cached posts, so the ad rows on the feed page are placed
            // again.
            adapter.setItems(adapter.buildItemList(SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue(), 0));
        }
    }

    /**
     * Uses the list view's own message queue, so nothing is scheduled while no view is bound.
     */
    public final void refreshVisibleItemsDelayed(long delay) {
        if (notzzListView == null) {
            return;
        }

        notzzListView.postDelayed(this::refreshVisibleItems, delay);
    }

    /**
     * Animates the go buttons for the first and last visible positions.
     */
    private void refreshVisibleItems() {
        if (adapter == null || layoutManager == null) {
            return;
        }

        adapter.animateGoButtons(layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition());
    }

    // ======================== 与Fragment的生命周期无关的方法 ========================
    public static void clearFeedPosts() {
        // Static, and it leaves updateType unchanged. After a previous update has reset the type
        // to 0, applyFeedUpdate takes the default full-redraw branch.
        SysApplication.getInstance().feedPostsViewModel.feedPosts.postValue(new ArrayList<>());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionFlags f) {
        // Only an event marked updated redraws the list.
        if (f.updated && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenEvent event) {
        switch (event.type) {
            case scrollToTop:
                // Starts a smooth scroll to row 0, then checks after 333 ms whether the top was
                // reached.
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
                handler.postDelayed(this::scrollToTopSafely, 333L);
                break;
            case notifyDataSetChanged:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case nativeAdMute:
                if (adapter != null) {
                    adapter.muteVideoAd();
                }
                break;
            case onAdsLoaded:
                if (adapter != null) {
                    // Rebuilds the rows from the cached posts in the same way as refreshAdapter.
                    adapter.setItems(adapter.buildItemList(SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue(), 0));
                }
                break;
            case forcePlayVideo:
                resetVideoPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * If row 0 is fully visible, playback is restarted. Otherwise the list jumps to row 0 on the
     * next frame. Any exception is logged, and the go buttons are refreshed one second later in
     * every case.
     */
    private void scrollToTopSafely() {
        try {
            if (adapter != null && notzzListView != null) {
                final RecyclerView.LayoutManager layoutManager = notzzListView.getLayoutManager();
                boolean fullyVisible = false;
                if (layoutManager instanceof LinearLayoutManager) {
                    final int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyVisibleItemPosition == 0) {
                        fullyVisible = true;
                    }
                }
                if (fullyVisible) {
                    // already at top, reset the playback
                    resetVideoPlayback();
                } else {
                    notzzListView.post(() -> scrollToItem(0));
                }
            }
        } catch (Exception any) {
            Log.e("NotzzFragment", "scrollMyListViewToPosition err: " + any);
        }
        refreshVisibleItemsDelayed(1000L);
    }

    /**
     * The set's contents are not read; any change redraws every row.
     */
    private void onSetUpdated(Set set) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
