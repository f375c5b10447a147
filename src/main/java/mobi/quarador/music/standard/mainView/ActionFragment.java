/*
 * Shows the user's inbox activity messages in a swipe-to-refresh list that pages 20 at a time,
 * with messages as the list the adapter reads. Three requests fill it: initData clears and loads
 * offset 0, loadNewData refetches offset 0 and prepends ids above the current first one, and
 * onLoadMore fetches offset plus 20 and appends ids below the current last one. The flags
 * isInitRunning, isNewDataLoading and isWaitLoadNewData keep these apart, deferring a new-data
 * load until an init ends. The newest id seen is saved as lastActionId in default shared
 * preferences, and a newer one raises the tab badge through setScrollTopState. EventBus events
 * trigger reloads, scroll-to-top and redraws.
 */
package mobi.quarador.music.standard.mainView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.takwolf.android.hfrecyclerview.HeaderAndFooterRecyclerView;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.event.TypedEvent;
import mobi.quarador.music.standard.mainView.adapter.ActionAdapter;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.listener.LoadMoreFooter;
import mobi.quarador.music.standard.util.listener.OnLoadMoreListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private static final String pageName = MainPageContentUtil.MainPageEnum.Action.pageName;
    /**
     * Static, so every instance shares it; onResume acts on it, and initData and
     * notifyAdapterIfNeeded clear it.
     */
    public static boolean needsRefresh = false;
    public static int currentPosition = -1;
    /**
     * Handed to the adapter in onCreateView; each change below is followed by a notify call on the
     * adapter.
     */
    List<InboxMessage> messages = new ArrayList<>();
    ActionAdapter adapter;
    LinearLayoutManager layoutManager;
    LoadMoreFooter loadMoreFooter;
    /**
     * True while a loadNewData request is in flight; further loadNewData calls are ignored until
     * its callback clears it.
     */
    boolean isNewDataLoading;
    /**
     * Set when a new-data load is asked for during an init; finishInit and the init success path
     * then run loadNewData once.
     */
    boolean isWaitLoadNewData;
    /**
     * True from the start of initData until its callback ends; it blocks a second init and defers
     * loadNewData.
     */
    boolean isInitRunning;
    @BindView(R.id.recyclerView)
    HeaderAndFooterRecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tvNoRecord)
    TextView tvNoData;
    private Activity activity;
    /**
     * Created in onCreate on the main thread's looper; requestLoadNewData does nothing while it is
     * still null.
     */
    private Handler handler;
    /**
     * A vertical snap preference of -1 is LinearSmoothScroller.SNAP_TO_START, so the target item
     * is brought to the top edge.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Marks that onPause ran, so onResume tracks a page view only on a return, not on first
     * display after onCreateView.
     */
    private boolean wasPaused;
    /**
     * Offset of the last page requested. The page size is 20: a full first page is 20 items and
     * onLoadMore advances by 20.
     */
    int offset = 0;
    /**
     * Only the idle and settling states are handled; dragging is ignored.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Coming to rest at the first item clears the tab badge.
                case RecyclerView.SCROLL_STATE_IDLE: {
                    if (ActionFragment.this.layoutManager != null && ActionFragment.this.layoutManager.findFirstVisibleItemPosition() == 0) {
                        setScrollTopState(false);
                        return;
                    }
                    return;
                }
                // SCROLL_STATE_SETTLING fires for flings.
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("Activity_Swipe");
                    return;
                }
            }
        }
    };

    /**
     * Arguments carry the tab position, label, the tabNormal and tabFocus strings and the page
     * name; position is compared with MainActivity's current tab in onResume.
     */
    public static synchronized ActionFragment newInstance(int position) {
        ActionFragment fragment = new ActionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.activity));
        args.putString("tabNormal", "notzz_tab_activity_0");
        args.putString("tabFocus", "notzz_tab_activity_1");
        args.putString("name", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers with the default EventBus only if not yet registered, since registering the same
     * subscriber twice throws; onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SysApplication.getInstance();
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.handler = new Handler();
        this.smoothScroller = new LinearSmoothScroller(this.activity) {
            @Override
            public final int getVerticalSnapPreference() {
                return -1;
            }
        };
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SysApplication.getInstance();
    }

    /**
     * Defers loadNewData to a later pass of the main looper. Before onCreate there is no handler
     * and the call is dropped; during an init the request is only flagged and runs when the init
     * ends.
     */
    public final void requestLoadNewData() {
        if (this.handler == null) {
            return;
        }
        if (this.isInitRunning) {
            this.isWaitLoadNewData = true;
            return;
        }
        this.handler.post(new Runnable() {
            public final void run() {
                ActionFragment.this.loadNewData();
            }
        });
    }

    /**
     * Binding must come first because every view field is null until ButterKnife.bind. The
     * load-more footer is created before initData, which sets its state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SysApplication.getInstance();
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        ButterKnife.bind(this, view);
        this.wasPaused = false;
        this.swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new ActionAdapter(this.activity, this.messages, this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        this.loadMoreFooter = new LoadMoreFooter(this.activity, this.recyclerView, this);
        initData();
        SysApplication.getInstance();
        return view;
    }

    /**
     * A page-view event is tracked only when returning from a pause while this fragment's tab is
     * the current one, carrying whether the tab badge is showing. A pending needsRefresh is then
     * applied.
     */
    @Override
    public void onResume() {
        SysApplication.getInstance();
        super.onResume();
        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
        if (this.wasPaused) {
            this.wasPaused = false;
            if (this.activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) this.activity;
                int currentPosition = mainActivity.getCurrentPosition();
                int position = getArguments().getInt("position");
                if (currentPosition == position) {
                    SysApplication.getInstance().analyticsClient.track("ActivityPV", new Property().withNew(mainActivity.isTabNotifyVisible(position)));
                }
            }
        }
        if (needsRefresh) {
            notifyAdapterIfNeeded();
        }
        SysApplication.getInstance();
    }

    @Override
    public void onPause() {
        this.wasPaused = true;
        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
        super.onPause();
    }

    /**
     * Clears needsRefresh even when no notify is sent, that is while an init runs, before the
     * adapter exists or with an empty list.
     */
    private void notifyAdapterIfNeeded() {
        needsRefresh = false;
        if (!this.isInitRunning && this.adapter != null && this.messages.size() > 0) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Raises or clears the Action tab badge. With false it only clears it. With true: if the
     * Action tab is current and its first item is visible, it jumps to the top and clears the
     * badge; if another tab is current, it scrolls this list to the top unless the first item is
     * fully visible, then shows the badge; if the Action tab is current but scrolled down, it just
     * shows the badge.
     */
    private void setScrollTopState(boolean makeVisible) {
        if (this.activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) this.activity;
            int position = mainActivity.getCurrentPosition();
            boolean atTop = position == MainActivity.actionPosition && this.layoutManager != null && this.layoutManager.findFirstVisibleItemPosition() == 0;
            if (!makeVisible || atTop) {
                if (makeVisible) {
                    scrollToTopIfNeeded(false);
                }
                mainActivity.updateTabNotify(MainActivity.actionPosition, false);
                return;
            }
            if (position != MainActivity.actionPosition) {
                scrollToTopIfNeeded(true);
            }
            mainActivity.updateTabNotify(MainActivity.actionPosition, true);
        }
    }

    /**
     * The scroll is posted to the list so it runs after the current call returns, for example
     * after an insert has been announced to the adapter. With skipIfAtTop it does nothing when the
     * first item is already fully visible.
     */
    private void scrollToTopIfNeeded(boolean skipIfAtTop) {
        if (this.adapter != null) {
            if (skipIfAtTop) {
                if (this.layoutManager != null && this.layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    return;
                }
            }
            this.recyclerView.post(new Runnable() {
                public final void run() {
                    ActionFragment.this.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Clamps the target to the last item: with 5 items, a request for 9 becomes 4.
     */
    private void scrollToPosition(int position) {
        int lastPosition = this.adapter.getItemCount() - 1;
        if (position < 0 || position > lastPosition) {
            position = lastPosition;
        }
        this.recyclerView.scrollToPosition(position);
    }

    final void setNoDataVisible(boolean visible) {
        if (this.tvNoData != null) {
            // tvNoData is null before binding.
            this.tvNoData.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used when logged out. Clearing isWaitLoadNewData before finishInit stops finishInit from
     * starting loadNewData, which would only land back here.
     */
    private void resetList() {
        this.messages.clear();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        this.isWaitLoadNewData = false;
        finishInit();
    }

    /**
     * Full reload from offset 0, or an emptied list when logged out. A second call while one is
     * running is ignored.
     */
    private void initData() {
        if (SysApplication.loggedIn) {
            new StringBuilder("initData - isInitRunning: ").append(this.isInitRunning);
            if (!this.isInitRunning) {
                this.isInitRunning = true;
                needsRefresh = false;
                // Footer state 0 also marks any onLoadMore reply still in flight as stale, and its
                // callback then drops it.
                this.loadMoreFooter.setState(0);
                setNoDataVisible(false);
                this.messages.clear();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                ApiCenter center = ApiCenter.getInstance();
                // Paging restarts here, so the next onLoadMore asks for offset 20.
                this.offset = 0;
                center.getActivityMessages(0, new ApiCallback() {
                    @Override
                    public final void onSuccess(Object data) {
                        if (data instanceof InboxGetMessagesResponse) {
                            List<InboxMessage> list = ((InboxGetMessagesResponse) data).getData();
                            int size = list == null ? 0 : list.size();
                            if (size > 0) {
                                InboxMessage message = list.get(0);
                                long messageId = message.getMessageId().longValue();
                                // A message counts as unread when its labels lack READ.
                                boolean unread = !message.getLabels().contains(InboxMessage.LabelsEnum.READ);
                                SysApplication instance = SysApplication.getInstance();
                                // lastActionId is read lazily from preferences while not positive;
                                // -1 there means none was stored.
                                if (instance.lastActionId <= 0) {
                                    instance.lastActionId = PreferenceManager.getDefaultSharedPreferences(instance).getLong("lastActionId", -1);
                                }
                                // Only an id above the stored one is saved and can raise the
                                // badge: stored 100 and first message 105 stores 105 and, if
                                // unread, shows the badge; first message 100 changes nothing.
                                if (messageId > instance.lastActionId) {
                                    SysApplication instance2 = SysApplication.getInstance();
                                    instance2.lastActionId = messageId;
                                    PreferenceManager.getDefaultSharedPreferences(instance2).edit().putLong("lastActionId", messageId).apply();
                                    if (unread) {
                                        ActionFragment.this.setScrollTopState(true);
                                    }
                                }
                                ActionFragment.this.messages.addAll(list);
                                // Only a page of 20 or more moves the footer to state 3, the state
                                // onLoadMore leaves after a page; a shorter page keeps state 0.
                                if (size >= 20) {
                                    ActionFragment.this.loadMoreFooter.setState(3);
                                }
                            } else {
                                ActionFragment.this.setNoDataVisible(true);
                            }
                            ActionFragment.this.swipeRefreshLayout.setRefreshing(false);
                            if (ActionFragment.this.adapter != null) {
                                ActionFragment.this.adapter.notifyDataSetChanged();
                            }
                            // isInitRunning is cleared before the wait check, since loadNewData
                            // would otherwise see an init running and only flag itself again.
                            ActionFragment.this.isInitRunning = false;
                            if (ActionFragment.this.isWaitLoadNewData) {
                                ActionFragment.this.loadNewData();
                                return;
                            }
                            return;
                        }
                        // A reply of any other type ends the init as a failure, showing the
                        // no-data view.
                        ActionFragment.this.finishInit();
                    }

                    @Override
                    public final void onError(Object result) {
                        ActionFragment.this.finishInit();
                    }
                });
            }
        } else {
            resetList();
        }
    }

    /**
     * Ends an init that failed, returned an unexpected reply or was replaced by resetList: stops
     * the spinner, shows the no-data view, resets the footer and runs a deferred new-data load.
     */
    final void finishInit() {
        this.isInitRunning = false;
        this.swipeRefreshLayout.setRefreshing(false);
        setNoDataVisible(true);
        this.loadMoreFooter.setState(0);
        if (this.isWaitLoadNewData) {
            loadNewData();
        }
    }

    /**
     * Checks for messages newer than the first shown. Logged out it empties the list; during an
     * init it only sets isWaitLoadNewData; while a previous call is in flight it does nothing.
     */
    public void loadNewData() {
        new StringBuilder("loadNewData(), isInitRunning:").append(this.isInitRunning).append(", isNewDataLoading: ").append(this.isNewDataLoading).append(", isWaitLoadNewData: ").append(this.isWaitLoadNewData);
        if (!SysApplication.loggedIn) {
            this.isNewDataLoading = false;
            resetList();
        } else if (this.isInitRunning) {
            this.isNewDataLoading = false;
            this.isWaitLoadNewData = true;
        } else if (!this.isNewDataLoading) {
            this.isNewDataLoading = true;
            this.isWaitLoadNewData = false;
            setNoDataVisible(false);
            ApiCenter.getInstance().getActivityMessages(0, new ApiCallback() {
                @Override
                public final void onSuccess(Object data) {
                    if (data instanceof InboxGetMessagesResponse) {
                        List<InboxMessage> messages = ((InboxGetMessagesResponse) data).getData();
                        // A null or empty reply leaves the list as it is.
                        if (messages != null && messages.size() != 0) {
                            List<InboxMessage> addedMessages = new ArrayList<>();
                            // With an empty list firstId is -1, so every message in the reply
                            // counts as new.
                            long firstId = ActionFragment.this.messages.size() > 0 ? ActionFragment.this.messages.get(0).getMessageId().longValue() : -1;
                            // The loop takes the leading run of ids above firstId and stops at the
                            // first that is not, so it relies on replies in descending id order:
                            // first id 50 and reply 53, 52, 50, 49 adds 53 and 52.
                            for (InboxMessage message : messages) {
                                if (message.getMessageId() > firstId) {
                                    addedMessages.add(message);
                                } else {
                                    break;
                                }
                            }
                            int addedCount = addedMessages.size();
                            if (addedCount > 0) {
                                // New messages go to the front, announced as an insert at 0 rather
                                // than a full refresh.
                                ActionFragment.this.messages.addAll(0, addedMessages);
                                if (ActionFragment.this.adapter != null) {
                                    ActionFragment.this.adapter.notifyItemRangeInserted(0, addedCount);
                                }
                                long messageId = messages.get(0).getMessageId().longValue();
                                SysApplication instance = SysApplication.getInstance();
                                if (instance.lastActionId <= 0) {
                                    instance.lastActionId = PreferenceManager.getDefaultSharedPreferences(instance).getLong("lastActionId", -1);
                                }
                                // Unlike initData, this path raises the badge for any newer id
                                // without checking the READ label.
                                if (messageId > instance.lastActionId) {
                                    SysApplication instance2 = SysApplication.getInstance();
                                    instance2.lastActionId = messageId;
                                    PreferenceManager.getDefaultSharedPreferences(instance2).edit().putLong("lastActionId", messageId).apply();
                                    ActionFragment.this.setScrollTopState(true);
                                }
                                // The list grew at the front, so the paging offset shifts by the
                                // same count to keep onLoadMore aligned.
                                ActionFragment.this.offset = ActionFragment.this.offset + addedCount;
                            } else if (ActionFragment.this.messages.size() == 0) {
                                // Nothing new and nothing shown is handled like an empty init.
                                ActionFragment.this.finishInit();
                            }
                            // isNewDataLoading is cleared on every exit so the next call can run.
                            ActionFragment.this.isNewDataLoading = false;
                            return;
                        }
                        ActionFragment.this.isNewDataLoading = false;
                        return;
                    }
                    ActionFragment.this.isNewDataLoading = false;
                }

                @Override
                public final void onError(Object result) {
                    ActionFragment.this.isNewDataLoading = false;
                }
            });
        }
    }

    /**
     * An event whose active flag is false triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent event) {
        if (!event.active) {
            onRefresh();
        }
    }

    /**
     * scrollToTop runs a smooth scroll to item 0, then after 333 ms jumps there unless the first
     * item is already fully visible; refresh reloads; notifyDataSetChanged redraws through
     * notifyAdapterIfNeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TypedEvent event) {
        switch (event.type) {
            case scrollToTop:
                this.smoothScroller.setTargetPosition(0);
                this.layoutManager.startSmoothScroll(this.smoothScroller);
                this.handler.postDelayed(new Runnable() {
                    public final void run() {
                        ActionFragment.this.scrollToTopDelayed();
                    }
                }, 333);
                return;
            case refresh:
                onRefresh();
                return;
            case notifyDataSetChanged:
                notifyAdapterIfNeeded();
                return;
            default:
                return;
        }
    }

    /**
     * Fetches the page after the current offset and appends it; the footer ends in state 3 after a
     * page, 2 after an empty page and 4 on failure.
     */
    @Override
    public final void onLoadMore() {
        new StringBuilder("loadMordData() - isInitRunning: ").append(this.isInitRunning).append(", loadMoreFooter: ").append(this.loadMoreFooter.state);
        // The offset advances before the request and steps back if the request fails.
        this.offset += 20;
        ApiCenter.getInstance().getActivityMessages(this.offset, new ApiCallback() {
            @Override
            public final void onSuccess(Object data) {
                // Footer state 0 means initData or finishInit ran after this request started, so
                // the reply is stale and dropped; the offset was already reset there.
                if (ActionFragment.this.loadMoreFooter.state == 0) {
                    return;
                }
                if (data instanceof InboxGetMessagesResponse) {
                    List<InboxMessage> list = ((InboxGetMessagesResponse) data).getData();
                    if (list != null && list.size() > 0) {
                        int oldSize = ActionFragment.this.messages.size();
                        if (oldSize > 0) {
                            // Leading items whose id is not below the last shown one are dropped
                            // as duplicates: last id 30 and page 32, 30, 29, 28 keeps 29 and 28.
                            // The check stops at the first smaller id without removing it.
                            long lastId = ActionFragment.this.messages.get(oldSize - 1).getMessageId().longValue();
                            Iterator<InboxMessage> it = list.iterator();
                            while (it.hasNext() && it.next().getMessageId().longValue() >= lastId) {
                                it.remove();
                            }
                        }
                        // Every item may have been dropped; the footer still goes to state 3.
                        int newCount = list.size();
                        if (newCount > 0) {
                            ActionFragment.this.messages.addAll(list);
                            if (ActionFragment.this.adapter != null) {
                                ActionFragment.this.adapter.notifyItemRangeInserted(oldSize, newCount);
                            }
                        }
                        ActionFragment.this.loadMoreFooter.setState(3);
                        return;
                    }
                    ActionFragment.this.loadMoreFooter.setState(2);
                    return;
                }
                // A reply of any other type is handled as an error, which also steps the offset
                // back.
                onError(null);
            }

            @Override
            public final void onError(Object result) {
                // The offset is stepped back only when no reload reset the footer, because a
                // reload already set the offset to 0.
                if (ActionFragment.this.loadMoreFooter.state != 0) {
                    ActionFragment.this.offset -= 20;
                }
                ActionFragment.this.loadMoreFooter.setState(4);
            }
        });
    }

    private void scrollToTopDelayed() {
        scrollToTopIfNeeded(true);
    }
}
