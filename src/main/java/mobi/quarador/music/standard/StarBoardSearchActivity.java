/*
 * Searches the boost board of one fan feed or post by user name and lists the matches with the
 * same adapter and layout that StarBoardActivity uses. onCreate reads the query, the feed id and
 * the rank context from the launching intent and runs the first search. Later searches come from
 * the keyboard action or from pull-to-refresh, and both go through searchStars, which picks the
 * fan-feed or post endpoint by feedType. The loading flag stops a new search from starting while
 * one is running. On back, the launching intent is returned as a RESULT_OK result, with a
 * "needReload" extra when needReload is set.
 */
package mobi.quarador.music.standard;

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
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.StarBoardAdapter;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedStarUser;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarBoardSearchActivity extends BaseHeaderActivity {

    /**
     * Rank context copied from the board screen's extras: how many entries it showed. It is 0 when
     * the extra is absent.
     */
    public int totalRank;
    /**
     * Boost count of the last entry on the board screen, or 0 when the extra is absent.
     */
    public int lastRankStar;
    /**
     * When true at the moment the screen is left, the result carries "needReload", and
     * StarBoardActivity then refetches its board.
     */
    public boolean needReload;
    /**
     * True while a search request is running; the search methods return early while it is set.
     */
    boolean loading;
    /**
     * 2 selects the fan-feed search and 1 the post search; searchStars makes no request for any
     * other value.
     */
    private int feedType = 2;
    private long feedId;
    /**
     * The last query that was submitted; pull-to-refresh repeats it when the search box is empty.
     */
    private String searchName;

    private EditText searchInput;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    StarBoardAdapter adapter;
    /**
     * The adapter holds this same list by reference, so it is cleared and refilled in place.
     */
    List<BoostEntry> results = new ArrayList<>();
    private CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    ProgressBar progressBar;
    private Handler handler;

    /**
     * The back key calls onBackPressed on key down, and the event still goes on to the default
     * handling afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves only when no row is marked as boosted; otherwise it scrolls to that row and calls
     * resetBoostedPosition 200 ms later.
     */
    @Override
    public void onBackPressed() {
        if (adapter == null || adapter.boostedPosition == -1) {
            Intent data = getIntent();
            if (needReload) {
                data.putExtra("needReload", true);
            }
            // The launching intent is reused as result data, so the data is never null and
            // StarBoardActivity's onActivityResult goes on to check for "needReload".
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            scrollToItem(adapter.boostedPosition);
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this::resetAdapterSelection, 200);
        }
    }

    private void resetAdapterSelection() {
        adapter.resetBoostedPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_star_list);
        setHeaderTitle(R.string.search);

        searchInput = findViewById(R.id.user_search);
        progressBar = findViewById(R.id.progress);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.cover_playlist_mag);
        // setCompoundDrawables needs explicit bounds, so a 64x64 box is set before the icon is
        // attached.
        icon.setBounds(0, 0, 64, 64);
        searchInput.setCompoundDrawables(icon, null, null, null);
        searchInput.getBackground().setColorFilter(ContextCompat.getColor(
                this, R.color.main_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setTypeface(SysApplication.typeface);
        searchInput.setOnEditorActionListener(this::onSearchAction);

        // Without a "searchName" extra, no search runs and the list stays empty until the user
        // types a query.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("searchName")) {
            searchName = intent.getStringExtra("searchName");
            totalRank = intent.getIntExtra("totalRank", 0);
            lastRankStar = intent.getIntExtra("lastRankStar", 0);

            if (intent.hasExtra("fanFeedId")) {
                feedType = 2;
                feedId = intent.getLongExtra("fanFeedId", 0);
                // The first search starts before the adapter below is created; both callbacks
                // check adapter for null before notifying it.
                searchStars(feedId, searchName);
            } else if (intent.hasExtra("feedId")) {
                feedType = 1;
                feedId = intent.getLongExtra("feedId", 0);
                searchStars(feedId, searchName);
            }
        }

        recyclerView.setLayoutManager(layoutManager);
        adapter = new StarBoardAdapter(this, results);
        recyclerView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this::refreshSearch);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pull-to-refresh uses the text in the box as a new query if there is any, otherwise it
     * repeats searchName; with neither, it only stops the spinner. For example, after "ann" has
     * been submitted and the box cleared, a pull searches "ann" again.
     */
    private void refreshSearch() {
        if (loading) {
            swipeLayout.setRefreshing(false);
            return;
        }
        String txt = searchInput.getText().toString();
        if (!TextUtils.isEmpty(txt)) {
            searchName = txt;
            hideKeyboard();
            searchStars(feedId, txt);
            // The box is emptied after submitting, while searchName keeps the query for later
            // refreshes.
            searchInput.setText("");
        } else if (!TextUtils.isEmpty(searchName)) {
            hideKeyboard();
            searchStars(feedId, searchName);
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Accepts the same keys as the board screen, but runs the query in place instead of opening a
     * new screen. It returns true for these keys even when the box is empty.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || key != null && key.getAction() == KeyEvent.ACTION_DOWN
                && key.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String txt = searchInput.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                searchName = txt;
                hideKeyboard();
                searchStars(feedId, txt);
                searchInput.setText("");
            }
            return true;
        }
        return false;
    }

    private void searchStars(long feedId, String searchName) {
        if (feedType == 2) {
            searchByFanFeed(feedId, searchName);
        } else if (feedType == 1) {
            searchByFeed(feedId, searchName);
        }
    }

    /**
     * The centre progress bar is shown only when the swipe spinner is not already showing
     * progress.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        if (progressBar != null && (swipeLayout == null || !swipeLayout.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void searchByFanFeed(long feedId, String searchName) {
        if (loading) {
            return;
        }
        loading = true;
        showLoading();

        final StarBoardSearchActivity activity = this;
        // The endpoint takes a list of ids, and the response is then keyed by fan feed id, so only
        // this id's entries are read back.
        List<Long> feedIds = Collections.singletonList(feedId);

        ApiCenter.getInstance().searchFanFeedStars(feedIds,
                SysApplication.getInstance().getFeedPageSize(), searchName,
        new ApiCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (resp instanceof FanFeedSuperstarBarResponse) {
                            FanFeedSuperstarBarResponse response = (FanFeedSuperstarBarResponse) resp;
                            Map<Long, List<BoostEntry>> results = BoostUtils.toSuperstarMap(response);
                            // When the map has no entry for this id, the old rows stay in the
                            // adapter but the list stays hidden.
                            List<BoostEntry> stars = results.get(feedId);
                            if (stars == null || stars.size() < 0)  {
                                loading = false;
                                return;
                            }
                            // The local map named results hides the field here, so the field is
                            // reached through activity.
                            activity.results.clear();
                            activity.results.addAll(stars);
                            recyclerView.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            loading = false;
                        }
                    }

                    @Override
                    public void onError(Object e) {
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        loading = false;
                    }
                });
    }

    /**
     * Runs a post search. It logs an analytics event through AmplitudeTracker each time a search
     * actually starts, after the loading check.
     */
    private void searchByFeed(long feedId, String searchName) {
        if (loading) {
            return;
        }
        loading = true;

        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("sss_Times");

        recyclerView.setVisibility(View.GONE);
        if (progressBar != null && (swipeLayout == null || !swipeLayout.isRefreshing())) {
            progressBar.setVisibility(View.VISIBLE);
        }

        final StarBoardSearchActivity activity = this;
        ApiCenter.getInstance().searchFeedStars(feedId, searchName,
                SysApplication.getInstance().getFeedPageSize(),
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        hideLoading();
                        if (resp instanceof FeedGetStarUsersByPostIdResponse) {
                            FeedGetStarUsersByPostIdResponse response = (FeedGetStarUsersByPostIdResponse) resp;
                            List<FeedStarUser> users = response.getData();
                            // Entries that toBoostEntry turns into null are dropped. A null or
                            // empty user list keeps the old rows and leaves the list hidden.
                            if (users != null && users.size() > 0) {
                                results.clear();
                                for (FeedStarUser user : users) {
                                    BoostEntry entry = BoostUtils.toBoostEntry(user);
                                    if (entry == null) {
                                        continue;
                                    }
                                    results.add(entry);
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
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

                    // Helper local to this callback that stops the swipe spinner and hides a
                    // visible progress bar.
                    private void hideLoading() {
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Posted to the RecyclerView so the visibility check runs after the pending layout pass.
     */
    public final void scrollToItem(int position) {
        recyclerView.post(() -> scrollPositionInView(position));
    }

    private void scrollPositionInView(int position) {
        // Both finders return RecyclerView.NO_POSITION (-1) when no row is fully visible, so any
        // non-negative position then counts as off screen.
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

    @Override
    public void onDestroy() {
        // Unregisters the subscriber that onCreate registered, so EventBus stops delivering events
        // to this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread; sets the layout manager's scrollEnabled flag from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event) {
        new StringBuilder().append("[EventBus] Receive ScrollEnableEvent, ").append(
                "enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }
}
