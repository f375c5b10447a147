/*
 * Shows a ranked board of users who boosted one post, either a fan feed (feedType 2, from the
 * "fanFeedId" extra) or a regular post (feedType 1, from "feedId"). onCreate sets up the views,
 * then either fills the board from the fan feed already held in fanFeedListViewModel or calls
 * loadStars. loadStars clears the shared stars list, calls the ApiCenter endpoint that matches
 * feedType, and passes the result to onStarsLoaded. The loading flag stops a second request from
 * starting while one is running. Pull-to-refresh and a "needReload" result from
 * StarBoardSearchActivity both go back through loadStars, and a ToggleEvent from EventBus turns
 * list scrolling on or off.
 */
package mobi.quarador.music.standard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarador.android.a878.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.StarBoardAdapter;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedStarUser;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarBoardActivity extends BaseHeaderActivity {

    private EditText searchInput;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private StarBoardAdapter adapter;
    private Handler handler;

    /**
     * Id sent with every board request and passed to the search screen under the extra key that
     * matches feedType.
     */
    long feedId;
    /**
     * True while a board request is running; loadStars and refreshStars return early while it is
     * set, and each request callback clears it.
     */
    boolean loading;
    /**
     * 2 selects the fan-feed endpoint and 1 the post endpoint; any other value makes loadStars
     * stop without making a request.
     */
    private int feedType = 2;
    /**
     * The adapter holds this same list by reference, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<BoostEntry> stars = new ArrayList<>();
    private CustomLinearLayoutManager layoutManager;

    private final int REQUEST_CODE = 100;
    /**
     * Read once when the activity is constructed; used as the request limit for fan feeds and as
     * the cap on how many entries onStarsLoaded keeps.
     */
    private int rankLimit = SysApplication.getInstance().getFeedPageSize();

    /**
     * The layout manager is created here so that one instance serves the RecyclerView, the
     * visibility checks in scrollPositionInView and the scroll toggle in onMessageEvent.
     */
    public StarBoardActivity() {
        layoutManager = new CustomLinearLayoutManager(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search screen, or one that returns no data, leaves the board as it is.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The search screen adds the "needReload" extra to its result, and that extra triggers a
        // full refetch of the board.
        if (requestCode == REQUEST_CODE && data.hasExtra("needReload")) {
            loadStars();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_star_list);
        setHeaderTitle(R.string.starboard);

        // Changes to the cached post or to the selected fan feed only redraw the list; they do not
        // refetch it.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(
                this, this::onStarsUpdated);
        SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().observe(
                this, this::onFeedUpdated);

        searchInput = findViewById(R.id.user_search);
        progressBar = findViewById(R.id.progress);
        swipeLayout = findViewById(R.id.swipelayout);
        recyclerView = findViewById(R.id.recyclerview);

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.cover_playlist_mag);
        if (icon != null) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so an explicit
            // 64x64 box is set here.
            icon.setBounds(0, 0, 64, 64);
            searchInput.setCompoundDrawables(icon, null, null, null);
        }
        searchInput.getBackground().setColorFilter(ContextCompat.getColor(
                this, R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setTypeface(SysApplication.typeface);
        searchInput.setOnEditorActionListener(this::onSearchAction);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new StarBoardAdapter(this, stars);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // A fan feed already held by the view model supplies its boost entries directly and no
            // request is made; otherwise the board is fetched.
            if (intent.hasExtra("fanFeedId")) {
                feedType = 2;
                feedId = intent.getLongExtra("fanFeedId", 0);
                FanFeedBean fan = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(feedId);
                if (fan != null) {
                    onStarsLoaded(fan.getBoostEntries());
                } else {
                    loadStars();
                }
            } else if (intent.hasExtra("feedId")) {
                feedType = 1;
                feedId = intent.getLongExtra("feedId", 0);
                loadStars();
            }
        }

        swipeLayout.setOnRefreshListener(this::refreshStars);

        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void onStarsUpdated(FeedPost2 feedPost2) {
        notifyAdapter();
    }

    private void onFeedUpdated(FanFeedBean fanFeedBean) {
        notifyAdapter();
    }

    /**
     * While a request is running, the swipe spinner is stopped at once and no second request
     * starts.
     */
    private void refreshStars() {
        if (loading) {
            swipeLayout.setRefreshing(false);
            return;
        }
        loadStars();
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reacts to the keyboard's search or done action and to a hardware Enter key-down. It returns
     * true for these even when the box is empty, and in that case nothing else happens.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || key != null && key.getAction() == KeyEvent.ACTION_DOWN
                && key.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String txt = searchInput.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                InputMethodManager inm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inm != null) {
                    inm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                // The search screen receives the feed id under the key that matches feedType, so
                // it calls the same kind of endpoint.
                Intent intent = new Intent(this, StarBoardSearchActivity.class);
                if (feedType == 2) {
                    intent.putExtra("fanFeedId", feedId);
                } else {
                    intent.putExtra("feedId", feedId);
                }
                intent.putExtra("searchName", txt);

                // Rank context is passed on. For a board of 3 entries, totalRank is 3, the first
                // entry's boost count and user id come from stars.get(0), and the last boost count
                // comes from stars.get(2). An empty board sends only totalRank 0.
                int totalRank = stars.size();
                intent.putExtra("totalRank", totalRank);
                if (totalRank > 0) {
                    BoostEntry firstRank = stars.get(0);
                    intent.putExtra("firstRankStar", firstRank.boostCount);
                    intent.putExtra("firstRankUserId", firstRank.userId);
                    BoostEntry lastRank = stars.get(totalRank - 1);
                    intent.putExtra("lastRankStar", lastRank.boostCount);
                }
                // Started for a result so that onActivityResult can reload the board when the
                // search screen asks for it.
                startActivityForResult(intent, REQUEST_CODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                searchInput.setText("");
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the swipe spinner and hides the centre progress bar if it is showing; it can be called
     * more than once without effect.
     */
    final void hideLoading() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a full fetch: it sets loading, hides and empties the list, then chooses the request
     * by feedType.
     */
    private void loadStars() {
        if (loading) {
            return;
        }
        loading = true;
        // The centre progress bar is shown only when the swipe spinner is not already showing
        // progress.
        if (progressBar != null && (swipeLayout == null || !swipeLayout.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);

        // Because the list is cleared first, a failed or empty response leaves a hidden, empty
        // list rather than stale rows.
        stars.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (feedType == 2) {
            loadFanFeedStars();
        } else if (feedType == 1) {
            loadFeedStars();
        } else {
            hideLoading();
            loading = false;
        }
    }

    private void loadFanFeedStars() {
        List<Long> feedIds = Collections.singletonList(feedId);

        ApiCenter.getInstance().getSuperstarBars(feedIds, rankLimit, new ApiCallback() {
            @Override
            public void onSuccess(Object resp) {
                hideLoading();
                if (resp instanceof FanFeedSuperstarBarResponse) {
                    FanFeedSuperstarBarResponse response = (FanFeedSuperstarBarResponse) resp;
                    // The response is turned into a map from fan feed id to entries. Only this
                    // feedId is read; a missing key gives null, which onStarsLoaded ignores.
                    Map<Long, List<BoostEntry>> results = BoostUtils.toSuperstarMap(response);
                    List<BoostEntry> stars = results.get(feedId);
                    onStarsLoaded(stars);
                    FanFeedBean fanFeed = SysApplication.getInstance().fanFeedListViewModel
                            .findFanFeed(feedId);
                    // The fan feed looked up here can be null when the view model does not hold
                    // it, as the null check in onCreate shows.
                    BoostUtils.cacheStars(fanFeed, stars, false);
                }
                // Cleared whatever type the response has, so a later refresh can start.
                loading = false;
            }

            @Override
            public void onError(Object e) {
                hideLoading();
                loading = false;
            }
        });
    }

    private void loadFeedStars() {
        // Keeps a reference to the activity for the error dialog, because inside the callback this
        // refers to the ApiCallback.
        final StarBoardActivity activity = this;
        ApiCenter.getInstance().fetchFeedStars(feedId,
        SysApplication.getInstance().getFeedPageSize(),
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        hideLoading();
                        if (resp instanceof FeedGetStarUsersByPostIdResponse) {
                            FeedGetStarUsersByPostIdResponse response = (FeedGetStarUsersByPostIdResponse) resp;
                            List<FeedStarUser> users = response.getData();
                            // Each user is converted with BoostUtils.toBoostEntry and null results
                            // are skipped. A null or empty user list leaves the board cleared and
                            // hidden.
                            if (users != null && users.size() > 0) {
                                List<BoostEntry> list = new ArrayList<>();
                                for (FeedStarUser user : users) {
                                    BoostEntry entry = BoostUtils.toBoostEntry(user);
                                    if (entry == null) {
                                        continue;
                                    }
                                    list.add(entry);
                                }
                                onStarsLoaded(list);
                                BoostUtils.cacheStars(SysApplication.getInstance().
                                        feedPostsViewModel.getPost(feedId), list, true);
                            }
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(Object e) {
                        hideLoading();
                        loading = false;
                        // Only an ApiException shows a dialog; other errors just end the loading
                        // state.
                        if (e instanceof ApiException) {
                            DialogUtil.showApiException(activity, (ApiException) e);
                        }
                    }
                });
    }

    /**
     * Copies at most rankLimit entries into the shared list and notes the current user's row in
     * adapter.boostedPosition. Null or empty input returns after hiding the indicators and leaves
     * the list unchanged. For example, with rankLimit 20 and 35 entries, indices 0 to 19 are
     * copied, and if the user is at index 12 the list scrolls toward row 12.
     */
    private void onStarsLoaded(List<BoostEntry> stars) {
        hideLoading();
        if (stars == null) {
            return;
        }
        int rankCount = stars.size();
        if (rankCount == 0) {
            return;
        }
        if (rankCount > rankLimit) {
            rankCount = rankLimit;
        }
        this.stars.clear();
        for (int i = 0; i < rankCount; i++) {
            BoostEntry entry = stars.get(i);
            this.stars.add(entry);
            // If several entries match, the last one wins. boostedPosition is not reset here, so
            // an earlier value stays when the current user is not in the new list.
            if (entry.userId == SysApplication.userId && adapter != null) {
                adapter.boostedPosition = i;
            }
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // A boostedPosition of 0 or below causes no scroll.
            if (adapter.boostedPosition > 0) {
                scrollToItem(adapter.boostedPosition);
            }
        }
    }

    /**
     * Posted to the RecyclerView so the visibility check runs after the pending layout pass for
     * the new data.
     */
    public final void scrollToItem(int position) {
        recyclerView.post(() -> scrollPositionInView(position));
    }

    private void scrollPositionInView(int position) {
        // Both finders return RecyclerView.NO_POSITION (-1) when no row is fully visible, so any
        // non-negative position then counts as off screen and scrolls.
        int firstCompleteVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompleteVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        new StringBuilder().append("scrollPositionInView - position: ").append(position)
                .append(", firstPosition: ").append(firstCompleteVisibleItem)
                .append(", lastPosition: ").append(lastCompleteVisibleItem);

        if (position < firstCompleteVisibleItem ||
                position > lastCompleteVisibleItem) {
            if (adapter != null) {
                recyclerView.post(() -> scrollToPositionSafely(position));
            }
        }
    }

    /**
     * Out-of-range positions are clamped to the last row; with 10 items, position 15 or -1 becomes
     * 9.
     */
    private void scrollToPositionSafely(int position) {
        int itemCount = adapter.getItemCount();
        if (position < 0 || position > itemCount - 1) {
            position = itemCount - 1;
        }
        recyclerView.scrollToPosition(position);
    }

    /**
     * While the adapter marks a boosted row, back scrolls to that row and calls
     * resetBoostedPosition 200 ms later instead of leaving. The screen closes only once
     * boostedPosition is -1.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onBackPressed() {
        FreqUtil.getInstance().browseTimes.put(1, 1);

        if (adapter == null || adapter.boostedPosition == -1) {
            super.onBackPressed();
        } else {
            scrollToItem(adapter.boostedPosition);
            if (handler == null) {
                // Created lazily on the main thread, where back presses are delivered, so the
                // delayed reset runs on the UI thread.
                handler = new Handler();
            }
            handler.postDelayed(this::resetAdapterSelection, 200);
        }
    }

    private void resetAdapterSelection() {
        adapter.resetBoostedPosition();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; copies the toggle into the layout manager's scrollEnabled flag
     * so that list scrolling follows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event) {
        new StringBuilder().append("[EventBus] Receive ScrollEnableEvent, ").append(
                "enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }
}
