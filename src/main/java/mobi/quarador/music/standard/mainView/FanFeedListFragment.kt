/*
 * Shows a paged feed of fan posts in a RecyclerView whose list lives in a shared view model on the
 * application object, and lets the user boost posts with stars. loadPage fetches a page; the page
 * equal to loadPosition replaces the list, while later pages are appended through
 * fanFeedsLiveData, whose observer applyFeedList turns the view model's loadState into adapter
 * notifications. After each non-empty page, loadSuperstars fetches star-bar data and writes it
 * into the feed items and any visible holders. EventBus events drive refresh, scroll-to-top,
 * single-item redraws and a boost popup whose listeners end in updateBoostedPost.
 * isInitDataLoading and isMoreDataLoading keep loads from overlapping and are cleared only in
 * finishLoading, which every loadPage path reaches.
 */
package mobi.quarador.music.standard.mainView

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.LongSparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import quarador.android.a878.R

import java.util.ArrayList
import java.util.HashMap

import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse

import mobi.quarador.music.api.ApiCenter
import mobi.quarador.music.api.ApiCallback
import mobi.quarador.music.api.ListCallback
import mobi.quarador.music.standard.MainActivity
import mobi.quarador.music.standard.application.LoginCallback
import mobi.quarador.music.standard.application.SysApplication
import mobi.quarador.music.standard.model.BoostEntry
import mobi.quarador.music.standard.model.FanFeedBean
import mobi.quarador.music.standard.event.ActiveFlagEvent
import mobi.quarador.music.standard.event.EnabledEvent
import mobi.quarador.music.standard.event.EventType
import mobi.quarador.music.standard.event.FanFeedEvent
import mobi.quarador.music.standard.mainView.adapter.FanFeedAdapter
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedHolder
import mobi.quarador.music.standard.util.BoostUtils
import mobi.quarador.music.standard.util.FanFeedBoostManager
import mobi.quarador.music.standard.util.account.OptionFlags
import mobi.quarador.music.standard.util.extendobject.ToastUtil
import mobi.quarador.music.standard.util.extendobject.VideoRecyclerView
import mobi.quarador.music.standard.util.listener.BoostListener
import mobi.quarador.music.standard.util.listener.BoostStatus
import mobi.quarador.music.standard.util.listener.LoadMoreFooter
import mobi.quarador.music.standard.util.listener.OnLoadMoreListener
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener
import mobi.quarador.music.standard.util.utility.AppBarLayoutUtil
import mobi.quarador.music.standard.util.utility.AppBarStateListener
import mobi.quarador.music.standard.video.EMVideoManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the swipe-to-refresh listener and as the load-more callback of its LoadMoreFooter, so
 * both gestures end in loadPage.
 */
class FanFeedListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Set by callers; run once and cleared after a successful fetchSuperstarBar, or cleared
     * without running when an ActiveFlagEvent arrives with active true.
     */
    @JvmField
    var loginCallback: LoginCallback? = null
    /**
     * Reused while it is showing; showBoostPopup builds a new one through BoostUtils whenever it
     * is null or hidden.
     */
    var popupWindow: PopupWindow? = null
    private var loadMoreFooter: LoadMoreFooter? = null
    var layoutManager: LinearLayoutManager? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    var hostActivity: Activity? = null
    var adapter: FanFeedAdapter? = null
    var isViewCreated = false
    /**
     * Holder taken from the last popupBoostWindow event; while it is set, updateBoostedPost writes
     * counts straight into it instead of notifying the adapter.
     */
    var boostHolder: FanFeedHolder? = null

    /**
     * True from loadInitialData until finishLoading; it blocks onLoadMore and a second initial
     * load.
     */
    private var isInitDataLoading = false

    /**
     * True from onLoadMore's request until finishLoading, so only one append runs at a time.
     */
    private var isMoreDataLoading = false

    /**
     * Page number that last came back empty, or 0 once any page returns data; onLoadMore compares
     * the last item's pageNo against it.
     */
    var serverNoDataPosition = 0

    /**
     * Error retries of loadSuperstars, shared by every call; reset to 0 on success, and no retry
     * happens once it reaches 3.
     */
    var retryCount = 0

    @BindView(R.id.list_view) lateinit var recyclerView: VideoRecyclerView
    @BindView(R.id.notzz_list_swipelayout) lateinit var swipeRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.tvNoData) lateinit var tvNoData: TextView

    /**
     * Created with the fragment and used for the delayed view checks, video restarts and the
     * scroll-to-top follow-up.
     */
    private val handler = Handler()
    /**
     * Page treated as the head of the list: a response for it replaces the feeds instead of being
     * appended.
     */
    var loadPosition = 1
    /**
     * Mirrors the app bar state reported through AppBarLayoutUtil and is sent with EnabledEvent
     * when a touch ends.
     */
    var isAppBarExpanded = true
    /**
     * Picks which visible rows count as viewed and schedules a delayed view report for each.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : OnRcvScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            super.onScrollStateChanged(view, newState)
        }

        // Fully visible rows are all reported; with none, a single partly visible row is reported;
        // otherwise one of two rows is chosen by where the lower one sits. Example: first 4, last
        // 5, screen height 1920, row 5 starting at y 1200: 1200 > 960, so row 4 is reported.
        override fun onVisibleItemsChanged(firstVisibleItem: Int, lastVisibleItem: Int, firstFullVisible: Int, lastFullVisible: Int) {
            if (firstFullVisible >= 0) {
                var i = firstFullVisible
                while (i <= lastFullVisible) {
                    scheduleItemCheck(i)
                    i++
                }
            } else if (firstVisibleItem == lastVisibleItem) {
                scheduleItemCheck(firstVisibleItem)
            } else {
                val height = SysApplication.getInstance().screenHeight
                val location = IntArray(2)
                // Relies on the last visible position having a laid-out view; the window position
                // is used so it compares against the screen height.
                layoutManager!!.findViewByPosition(lastVisibleItem)!!.getLocationInWindow(location)
                // the last visible item still starts in the lower half: the first one is the main item
                if (location[1] > height / 2)
                    scheduleItemCheck(firstVisibleItem)
                else
                    scheduleItemCheck(lastVisibleItem)
            }
        }

        // Each visibility change posts a new check 1500 ms later; earlier checks are not
        // cancelled, so a row that stays on screen can be checked more than once.
        private fun scheduleItemCheck(position: Int) {
            handler.postDelayed({ checkItem(position) }, 1500)
        }

        // Reports the view only if the view was bound, the current page name equals "SocialMedia"
        // ignoring case, and the fragment is not paused at the time the check runs.
        private fun checkItem(position: Int) {
            if (this@FanFeedListFragment::recyclerView.isInitialized) {
                if ("SocialMedia".equals(MainActivity.currentPageName, ignoreCase = true) && !isOnPause) {
                    val adapter1 = recyclerView.adapter
                    if (adapter1 is FanFeedAdapter) {
                        adapter1.trackPostView(position)
                    }
                }
            }
        }
    }

    /**
     * The adapter and scroller are built here, not with the view, so they outlive view recreation
     * and keep their items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = getActivity()
        isInitDataLoading = false
        isMoreDataLoading = false
        adapter = FanFeedAdapter(hostActivity, Handler(), this)
        // SNAP_TO_START makes a smooth scroll stop with the target row at the top of the list,
        // which scrollToTop relies on.
        smoothScroller = object : LinearSmoothScroller(hostActivity!!) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner; feed list changes go to applyFeedList
     * and hidden-fan changes trigger a full redraw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        SysApplication.getInstance().fanFeedListViewModel.fanFeedsLiveData.observe(this, this@FanFeedListFragment::applyFeedList)
        SysApplication.getInstance().hideFansViewModel.hiddenFansLiveData.observe(this, this@FanFeedListFragment::onSubscriptionsChanged)

            val rootView = inflater.inflate(R.layout.feed_fragment, container, false)
            isOnPause = false
            // Each new view starts from page 1 as the head of the list.
            loadPosition = 1

            ButterKnife.bind(this, rootView)
            tvNoData.text = String.format(getString(R.string.FanFeedDefaultPost), getString(R.string.FanFeed))

            swipeRefreshLayout.setColorSchemeResources(R.color.main_color)
            swipeRefreshLayout.setOnRefreshListener(this)

            layoutManager = LinearLayoutManager(hostActivity)
            recyclerView.layoutManager = layoutManager
            recyclerView.addOnScrollListener(scrollListener)
            recyclerView.adapter = adapter
            // The footer watches the list and calls onLoadMore on this fragment when more rows are
            // needed.
            loadMoreFooter = LoadMoreFooter(hostActivity, recyclerView, this)

            // If the view model still holds feeds, for example after the view was rebuilt, the
            // list is redrawn from them without a request.
            val items = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
            if (items == null || items.size == 0) {
                // Cleared first so the guard in loadInitialData lets the request through.
                isInitDataLoading = false
                loadInitialData()
            } else {
                adapter!!.notifyDataSetChanged()
                loadMoreFooter!!.setState(3)
            }

        return rootView
    }

    /**
     * The isRegistered check keeps a second registration from being attempted when the view is
     * created again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        isViewCreated = true
        AppBarLayoutUtil.addStateListener(object : AppBarStateListener {
            override fun onExpanded() {
                isAppBarExpanded = true
            }

            override fun onCollapsed() {
                isAppBarExpanded = false
            }
        })
        // Touch handling only reports the app bar state; the list still scrolls because
        // onListTouch returns false.
        recyclerView.setOnTouchListener { _, event -> onListTouch(event) }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * isOnPause is only true here after onPause, so the page-view event is logged on return to the
     * fragment, not on the first resume after onCreateView.
     */
    override fun onResume() {
        super.onResume()
        if (isOnPause) {
            isOnPause = false
            SysApplication.getInstance().analyticsClient.logEvent("FanPV")
        }
        restartVideoPlayback()
    }

    /**
     * The flag is set before video is paused so delayed view checks and broadcasts already see the
     * paused state.
     */
    override fun onPause() {
        isOnPause = true
        EMVideoManager.getOrCreateInstance().pause()
        EMVideoManager.getOrCreateInstance().stopTracking()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clearing isViewCreated sends later star results from fetchSuperstarBar into the view model
     * instead of the adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        isViewCreated = false
    }

    /**
     * An active flag only drops the pending loginCallback; an inactive one refreshes the user's
     * own star counts for all loaded posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActiveFlagEvent) {
        if (event.active) {
            loginCallback = null
            return
        }
        fetchSuperstarBar()
    }

    /**
     * Each id is quoted and joined with the user id, so post 42 and user 7 give "42-7" inside
     * quotes; nothing is sent when no feeds are loaded.
     */
    private fun fetchSuperstarBar() {
        val feeds = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
        if (feeds == null || feeds.size == 0) return

        val postIds = ArrayList<String>()
        for (feed in feeds) {
            postIds.add("\"" + feed.id + "-" + SysApplication.userId + "\"")
        }

        if (!isOnPause) {
            // The enable broadcast with true is sent before the request and false after success,
            // but only while not paused; onError sends false regardless.
            SysApplication.getInstance().sendNotifyEnableBroadcast(true)
        }

        ApiCenter.getInstance().playlistApi.fetchSuperstarBars(postIds, object : ApiCallback {
            override fun onSuccess(data: Any?) {
                if (data is FanFeedSuperstarBarResponse) {
                    val starByPostId = LongSparseArray<Int>()
                    // For each post only the entry whose member id equals the current user is
                    // kept, so posts without such an entry stay absent from the map.
                    for (feedSuperstarList in data) {
                        for (superstar in feedSuperstarList.getSuperstarList()) {
                            if (superstar.getMemberAppProfileId() == SysApplication.userId) {
                                starByPostId.put(feedSuperstarList.getPostId(), superstar.getSuperstar())
                                break
                            }
                        }
                    }

                    // With a view, the adapter resets its stars; without one, each cached feed
                    // gets its count from the map, defaulting to 0, and the list is assigned back
                    // to the view model.
                    if (isViewCreated && adapter != null) {
                        adapter!!.resetMyStars(starByPostId)
                    } else {
                        val currentFeeds = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
                        if (currentFeeds != null) {
                            for (feed in currentFeeds) {
                                feed.myStarCount = starByPostId.get(feed.id, 0)
                            }
                            SysApplication.getInstance().fanFeedListViewModel.fanFeeds = currentFeeds
                        }
                    }
                }

                if (!isOnPause) {
                    SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                }

                if (loginCallback != null) {
                    loginCallback!!.loginSuccess()
                    loginCallback = null
                }
            }

            override fun onError(msg: Any?) {
                SysApplication.getInstance().sendNotifyEnableBroadcast(false)
            }
        })
    }

    /**
     * For notifyItemChanged and popupBoostWindow the event's startTime field carries the post id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FanFeedEvent) {
        when (event.type) {
            EventType.createPostSuccess, EventType.refresh -> onRefresh()
            EventType.notifyItemChanged -> if (adapter != null) {
                val tempAdapter = adapter!!
                val postId = event.startTime
                // Ids of 0 or below are ignored; the scan stops at the first feed with a matching
                // id.
                if (postId > 0) {
                    val size = tempAdapter.items.size
                    for (position in 0 until size) {
                        val feed = tempAdapter.items[position]
                        if (feed.id == postId) {
                            val viewHolder = tempAdapter.recyclerView.findViewHolderForAdapterPosition(position)
                            // A bound holder gets only its star bar rebound, with null until fans
                            // are loaded; an off-screen row is marked changed and rebound on next
                            // display.
                            if (viewHolder is FanFeedHolder) {
                                viewHolder.bindFanStars(if (feed.fansLoaded) feed.boostEntries else null)
                            } else {
                                tempAdapter.notifyItemChanged(position)
                            }
                            break
                        }
                    }
                }
            }

            // Starts an animated scroll to row 0, then 333 ms later scrollToTopAndRestart checks
            // whether the top was reached.
            EventType.scrollToTop -> {
                smoothScroller!!.setTargetPosition(0)
                layoutManager!!.startSmoothScroll(smoothScroller)
                handler.postDelayed({ scrollToTopAndRestart() }, 333)
            }

            // Does nothing when the post is not in the view model; otherwise remembers the holder
            // for updateBoostedPost.
            EventType.popupBoostWindow -> {
                val postId = event.startTime
                val feed = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(postId)
                if (feed == null) {
                    return
                }
                boostHolder = event.holder

                // A post the user has not starred yet is boosted directly by one star; a post with
                // stars opens the full popup instead.
                if (feed.myStarCount == 0) {
                    FanFeedBoostManager.getInstance().callBoostApi(getBoostInfo(postId, 0), 1, object : BoostListener {
                        override fun onStatusChanged(status: BoostStatus, map: HashMap<String, Any>?) {
                            when (status) {
                                BoostStatus.onCallApiStart -> SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                                BoostStatus.onFail -> {
                                    // A no-credit failure reopens the popup only when a popup was
                                    // already created before.
                                    if (map != null && map.containsKey("isNoCredit") && popupWindow != null) {
                                        showBoostPopup(postId)
                                    }
                                    SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                                }

                                BoostStatus.onCancel -> SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                                else -> {}
                            }
                        }

                        override fun onBoostCompleted(count: Int) {
                            // isFirstLike decides whether updateBoostedPost shows the first-boost
                            // hint or reopens the popup.
                            updateBoostedPost(postId, SysApplication.getInstance().isFirstLike())
                        }
                    })
                } else {
                    showBoostPopup(postId)
                }
            }

            else -> {}
        }
    }

    /**
     * Pauses video when the fragment is hidden, but only once its view exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!userVisibleHint && isViewCreated) {
            EMVideoManager.getOrCreateInstance().pause()
        }
    }

    /**
     * Only finger-up and cancel post the event; returning false leaves the touch to the list.
     */
    private fun onListTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                EventBus.getDefault().post(EnabledEvent(isAppBarExpanded))
        }
        return false
    }

    /**
     * Clears the video manager's feed id to -1 and, 200 ms later, plays whichever video the list
     * finds visible; skipped before the view is bound.
     */
    fun restartVideoPlayback() {
        if (::recyclerView.isInitialized) {
            EMVideoManager.getOrCreateInstance().feedId = -1L
            handler.postDelayed({ playVisibleVideo() }, 200)
        }
    }

    /**
     * Playback starts only while the current activity is MainActivity.
     */
    private fun playVisibleVideo() {
        val currentActivity = SysApplication.getInstance().currentActivity
        if (currentActivity is MainActivity) {
            recyclerView.autoPlayVideo()
        }
    }

    /**
     * The page requested is the pageNo stored on the last loaded feed. Example: pageNo 5 while
     * serverNoDataPosition is 5 requests page 8 and stores 8 on that feed, so a later call asks
     * for page 8 again.
     */
    override fun onLoadMore() {
        if (!isInitDataLoading && !isMoreDataLoading) {
            val items = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
            val itemCount = if (items == null) 0 else items.size

            if (itemCount > 0) {
                val item = items!![itemCount - 1]
                var position = item.pageNo
                // the server had no data at this position last time, so skip ahead
                if (position == serverNoDataPosition) {
                    position += 3
                    item.pageNo = position
                }

                if (isInitDataLoading) return

                if (isMoreDataLoading) return

                // Set before the request so calls arriving while it runs are ignored until
                // finishLoading.
                isMoreDataLoading = true
                loadPage(position)
            }
        }
    }

    /**
     * loadState picks the notification. 0 and 1 redraw everything, 2 inserts the appended range, 3
     * redraws only the selected feed, and 4 removes the row at selectedIndex unless it is -1.
     */
    private fun applyFeedList(items: List<FanFeedBean>?) {
        // Runs for each fanFeedsLiveData update; loadState is read first, so it must be set by the
        // view model or loadPage before the value is posted.
        if (adapter != null) {
            val tempAdapter = adapter
            when (SysApplication.getInstance().fanFeedListViewModel.loadState) {
                0, 1 -> {
                    tempAdapter!!.items = items
                    tempAdapter.notifyDataSetChanged()
                }

                // The old count is read before items are swapped. Example: 20 rows before, 30
                // after, so 10 rows are inserted at position 20.
                2 -> {
                    val itemCount = tempAdapter!!.itemCount
                    tempAdapter.items = items
                    val size = tempAdapter.items.size - itemCount
                    tempAdapter.notifyItemRangeInserted(itemCount, size)
                }

                // Compares ids, so the selected feed need not be the same object as the row.
                3 -> {
                    val item = SysApplication.getInstance().fanFeedListViewModel.selectedFanFeedLiveData.value
                    if (item != null) {
                        for (position in 0 until tempAdapter!!.itemCount) {
                            if (item.id == tempAdapter.getPostAt(position).id) {
                                tempAdapter.notifyItemChanged(position)
                                break
                            }
                        }
                    }
                }

                4 -> if (SysApplication.getInstance().fanFeedListViewModel.selectedIndex != -1) {
                    tempAdapter!!.notifyItemRemoved(SysApplication.getInstance().fanFeedListViewModel.selectedIndex)
                }

                else -> {}
            }
        }
        // Both flags go back to 0 so an update without a new state set is redrawn in full.
        val viewModel = SysApplication.getInstance().fanFeedListViewModel
        viewModel.loadState = 0
        viewModel.loadFlag = 0
    }

    /**
     * Shows the refresh spinner and asks for the head page; a call while one is running returns at
     * once.
     */
    private fun loadInitialData() {
        if (isInitDataLoading) return
        isInitDataLoading = true
        swipeRefreshLayout.setRefreshing(true)

        loadPage(loadPosition)
    }

    /**
     * Results come back through callbacks; success, error and an exception thrown while starting
     * the request all end in finishLoading.
     */
    private fun loadPage(pageNo: Int) {
        try {
            ApiCenter.getInstance().getFanFeeds(pageNo, object : ListCallback {
                override fun onSuccess(data: List<FanFeedBean>?) {
                    if (data != null && data.size > 0) {
                        // A page equal to loadPosition replaces the whole list, clears the
                        // selected feed and restarts video. Any other page is appended under
                        // loadState 2 through fanFeedsLiveData, as a new list so the adapter
                        // still holds the old one and its count when the page arrives.
                        if (pageNo == loadPosition) {
                            // The old feed's video id is cleared before the list is replaced, and
                            // restartVideoPlayback afterwards plays a video from the new rows.
                            clearCurrentVideo()
                            SysApplication.getInstance().fanFeedListViewModel.fanFeeds = data
                            SysApplication.getInstance().fanFeedListViewModel.selectedFanFeedLiveData.value = null
                            restartVideoPlayback()
                        } else {
                            val viewModel = SysApplication.getInstance().fanFeedListViewModel
                            viewModel.loadState = 2
                            // Requires fanFeedsLiveData to hold a list already; the copy keeps the
                            // old list in the adapter until applyFeedList swaps it.
                            val items = ArrayList(viewModel.fanFeedsLiveData.value!!)
                            items.addAll(data)
                            viewModel.fanFeedsLiveData.postValue(items)
                        }
                        // Star bars are requested for the posts of this page only.
                        loadSuperstars(data)
                        serverNoDataPosition = 0
                    } else {
                        // An empty or null page is remembered so onLoadMore can skip past it. If it
                        // was the initial page, loadPosition moves ahead by 3 (page 1 empty gives
                        // 4). onRefresh resets loadPosition to 1.
                        serverNoDataPosition = pageNo
                        if (pageNo == loadPosition) {
                            loadPosition += 3
                        }
                    }

                    finishLoading()
                }

                override fun onError() {
                    finishLoading()
                }
            })
        } catch (exception: Exception) {
            Log.e("FanFeedListFragment", "getData - Exception: $exception")
            finishLoading()
        }

    }

    /**
     * The empty notice is shown when the view model has no feeds, and both loading flags are
     * cleared so the next load can start.
     */
    fun finishLoading() {
        val items = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
        tvNoData.visibility = if (items != null && items.size != 0) View.GONE else View.VISIBLE
        swipeRefreshLayout.setRefreshing(false)
        isInitDataLoading = false
        isMoreDataLoading = false
        loadMoreFooter!!.setState(3)
    }

    /**
     * Also run for createPostSuccess and refresh events; going back to page 1 makes the response
     * replace the whole list.
     */
    override fun onRefresh() {
        loadPosition = 1
        loadInitialData()
    }

    /**
     * The popup is placed at the bottom of the window, so anchorView does not change where it
     * appears.
     */
    private fun showBoostPopupAt(postId: Long, anchorView: View?) {
        showBoostPopup(postId)
    }

    /**
     * Returns without showing anything when the post is unknown or the activity is gone or
     * finishing.
     */
    private fun showBoostPopup(postId: Long) {
        val feed = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(postId)
        if (feed == null || hostActivity == null || hostActivity!!.isFinishing) {
            return
        }
        if (popupWindow == null || !popupWindow!!.isShowing) {
            popupWindow = BoostUtils.createBoostPopup(hostActivity!!)
        }

        val feedLevel = feed.myStarCount
        // tempScore is the star count BoostUtils computes from the post's top entry, the user id
        // and the user's own count; starsScore is the maximum boost.
        val tempScore = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(feed), SysApplication.userId, feedLevel)
        val starsScore = BoostUtils.getMaxBoost()

        FanFeedBoostManager.getInstance().showBoostPopup(hostActivity!!, getBoostInfo(feed.id, feedLevel),
                popupWindow!!, tempScore, if (tempScore <= 0) null else object : BoostListener {
            override fun onStatusChanged(status: BoostStatus, map: HashMap<String, Any>?) {
                when (status) {
                    BoostStatus.onCallApiStart -> SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                    BoostStatus.onFail -> {
                        if (map != null && map.containsKey("isNoCredit")) {
                            showBoostPopup(postId)
                        }
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                    }

                    BoostStatus.onCancel, BoostStatus.onShowConfirmDialog, BoostStatus.onShowNoCreditDialog -> SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                    BoostStatus.onClick -> {
                        SysApplication.getInstance().analyticsClient.logEvent("FanPostBoostMenuItemTap", map)
                        SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                    }
                    else -> {}
                }
            }

            override fun onBoostCompleted(count: Int) {
                updateBoostedPost(postId, false)
                ToastUtil.makeToast(hostActivity, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show()
            }
        },
                starsScore, if (starsScore > 0) object : BoostListener {
            override fun onStatusChanged(status: BoostStatus, map: HashMap<String, Any>?) {
                when (status) {
                    BoostStatus.onCallApiStart -> SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                    BoostStatus.onFail -> {
                        if (map != null && map.containsKey("isNoCredit")) {
                            showBoostPopup(postId)
                        }
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                    }

                    BoostStatus.onCancel, BoostStatus.onShowConfirmDialog, BoostStatus.onShowNoCreditDialog -> SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                    BoostStatus.onClick -> {
                        SysApplication.getInstance().analyticsClient.logEvent("FanPostBoostMenuItemTap", map)
                        SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                    }
                    else -> {}
                }
            }

            override fun onBoostCompleted(count: Int) {
                updateBoostedPost(postId, false)
                ToastUtil.makeToast(hostActivity, R.string.boost_completed, Toast.LENGTH_SHORT).show()
            }
        } else null,
                object : BoostListener {
                    override fun onStatusChanged(status: BoostStatus, map: HashMap<String, Any>?) {
                        when (status) {
                            BoostStatus.onCallApiStart -> SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                            BoostStatus.onFail -> {
                                if (map != null && map.containsKey("isNoCredit")) {
                                    showBoostPopup(postId)
                                }
                                SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                            }

                            BoostStatus.onCancel, BoostStatus.onShowConfirmDialog, BoostStatus.onShowNoCreditDialog -> SysApplication.getInstance().sendNotifyEnableBroadcast(false)
                            BoostStatus.onClick -> {
                                SysApplication.getInstance().analyticsClient.logEvent("FanPostBoostMenuItemTap", map)
                                SysApplication.getInstance().sendNotifyEnableBroadcast(true)
                            }
                            BoostStatus.onReleaseLongPress -> SysApplication.getInstance().analyticsClient.logEvent("FanPostBoostMenuItemPress", map)
                            else -> {}
                        }
                    }

                    override fun onBoostCompleted(count: Int) {
                        updateBoostedPost(postId, false)
                        // One star gets its own message; any other count is formatted into the
                        // N-star message with the currency name.
                        if (count == 1) {
                            ToastUtil.makeToast(hostActivity, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show()
                            return
                        }
                        ToastUtil.makeToast(hostActivity,
                                String.format(getString(R.string.boost_completed_add_N), count,
                                        getString(R.string.CurrencySuperstar)), 0).show()
                    }
                })

        // Shown at the bottom of the activity's decor view, so it sits over the whole screen.
        popupWindow!!.showAtLocation(hostActivity!!.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Redraws the boosted post, then either shows the first-boost hint or reopens the popup so it
     * reflects the new counts, and finally sends the disable broadcast.
     */
    private fun updateBoostedPost(postId: Long, showHint: Boolean) {
        val feed = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(postId)
        if (feed != null && adapter != null) {
            if (boostHolder != null) {
                val holder = boostHolder!!
                // A remembered holder is updated in place with the total, the star bar and the
                // user's own count, without rebinding the row.
                holder.tvStarCount.text = feed.starCount.toString()
                holder.bindFanStars(if (feed.fansLoaded) feed.boostEntries else null)
                holder.refreshMyHeader(feed.myStarCount)
            } else {
                val tempAdapter = adapter!!
                // indexOf depends on the feed found in the view model matching an item in the
                // adapter's list.
                val index = tempAdapter.items.indexOf(feed)
                if (index >= 0) {
                    tempAdapter.notifyItemChanged(index)
                }
            }
        }
        if (showHint) {
            // Marks the first boost as done before the hint appears, so later boosts from
            // callBoostApi pass false.
            SysApplication.getInstance().markFirstLikeDone()
            BoostUtils.showBoostHint(hostActivity) { view -> showBoostPopupAt(postId, view) }
        } else {
            showBoostPopup(postId)
        }
        SysApplication.getInstance().sendNotifyEnableBroadcast(false)
    }

    /**
     * Out-of-range positions jump to the last row. Example: position 50 with 30 rows scrolls to
     * row 29.
     */
    private fun scrollToPositionSafe(position: Int) {
        val lastPosition = adapter!!.itemCount - 1
        if (position < 0 || position > lastPosition) {
            recyclerView.scrollToPosition(lastPosition)
        } else {
            recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Any updated option flag redraws every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OptionFlags) {
        if (event.updated && adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * If the smooth scroll already shows row 0 in full, only video restarts; otherwise the list
     * jumps to row 0 without animation after the current layout pass.
     */
    private fun scrollToTopAndRestart() {
        if (adapter == null || !::recyclerView.isInitialized) {
            return
        }
        val layoutManager = recyclerView.getLayoutManager()
        if (layoutManager is LinearLayoutManager && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            restartVideoPlayback()
        } else {
            recyclerView.post { scrollToPositionSafe(0) }
        }
    }

    /**
     * The set itself is not read; every row is redrawn so the adapter can apply the new hidden
     * fans.
     */
    private fun onSubscriptionsChanged(hideFansSet: Set<Long>?) {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Maps the response by post id, then marks each matching adapter item loaded and rebinds its
     * star bar; with no adapter the map is written into feedList only.
     */
    private fun loadSuperstars(feedList: List<FanFeedBean>) {
        val postIds = BoostUtils.getPostIds(feedList)
        try {
            ApiCenter.getInstance().getSuperstarBars(postIds, SysApplication.getFeedPageSize(), object : ApiCallback {
                override fun onSuccess(data: Any?) {
                    retryCount = 0
                    val items = SysApplication.getInstance().fanFeedListViewModel.fanFeeds
                    // A response arriving after the view model was emptied is dropped.
                    if (items == null || items.size <= 0 || data !is FanFeedSuperstarBarResponse) {
                        return
                    }

                    val starByPostId = BoostUtils.toSuperstarMap(data)
                    if (adapter == null) {
                        BoostUtils.applySuperstarMap(feedList, starByPostId)
                        return
                    }

                    val tempAdapter = adapter
                    val feedCount = tempAdapter!!.items.size
                    for (position in 0 until feedCount) {
                        val feed = tempAdapter.items[position]
                        val starBar = starByPostId.get(feed.id)
                        if (starBar != null) {
                            feed.boostEntries = starBar
                            feed.fansLoaded = true
                            var holder: FanFeedHolder? = null
                            val viewHolder = tempAdapter.recyclerView.findViewHolderForAdapterPosition(position)
                            if (viewHolder is FanFeedHolder) {
                                holder = viewHolder
                            }
                            if (holder != null) {
                                // fansLoaded was set just above, so this always passes starBar.
                                val starBarVisible = if (feed.fansLoaded) feed.boostEntries else null
                                holder.bindFanStars(starBarVisible)
                            } else {
                                tempAdapter.notifyItemChanged(position)
                            }
                        }
                    }
                }

                override fun onError(msg: Any?) {
                    // Retries immediately with the same list. Example: three errors raise
                    // retryCount to 3 and the fourth error stops the retries until a later success
                    // resets it.
                    if (retryCount < 3) {
                        retryCount++
                        loadSuperstars(feedList)
                    }
                }
            })
        } catch (exception: Exception) {
            Log.e("FanFeedListFragment", "getData - Exception: $exception")
        }

    }

    companion object {
        /**
         * Shared by all instances of the fragment; onCreateView, onResume and onPause set it, and
         * view checks and broadcasts read it.
         */
        @JvmField
        var isOnPause = false
        /**
         * Looks up the cached entry under key 1, the post id and the user id; a missing one is
         * built, cached and returned. boostCount is overwritten with feedLevel on every call, also
         * on a cached entry.
         */
        private fun getBoostInfo(postId: Long, feedLevel: Int): BoostEntry {
            var entry = SysApplication.getInstance().getFeedCacheEntry(1, postId, SysApplication.userId)
            if (entry == null) {
                entry = BoostEntry()
                entry.postId = postId
                entry.userId = SysApplication.userId
                entry = entry!!.build()
                SysApplication.getInstance().putFeedCacheEntry(1, postId, SysApplication.userId, entry)
            }
            entry!!.boostCount = feedLevel
            return entry
        }

        /**
         * Resets the video manager's feed id to -1 so no feed is marked as playing when the list
         * is replaced.
         */
        private fun clearCurrentVideo() {
            if (EMVideoManager.getOrCreateInstance() != null) {
                EMVideoManager.getOrCreateInstance().feedId = -1L
            }
        }
    }
}
