/*
 * Shows one fan-feed post with its comment thread, an optional inline video player and a boost
 * (super star) control, and lets the user post text or sticker comments. The post is read from the
 * shared list view model or fetched by id. onPostLoaded, which observes that view model, runs
 * setupViews on the first arrival and refreshes layout, boost state and the adapter on later
 * updates. Comments arrive a page at a time from ApiCenter, and appendComments merges them by id
 * into the post's comment list while buildCommentEntry caches a BoostEntry per commenter for
 * getOwnComment and the boost menu. The video view is borrowed from the EMVideoManager singleton
 * and attached in onWindowFocusChanged; zoom, fullscreen and orientation switch on isSmallVideo
 * and isVideoFullScreen. EventBus events, received between setupViews and onDestroy, refresh
 * single rows, the video stub height and list scrolling.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentListResponse;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.architecture.FanFeedListViewModel;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.articon.OnKeyboardChangeListener;
import mobi.quarador.music.standard.event.BackEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.event.RangeEvent;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.CancelableClickListener;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.LineUtils;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two PlaylistCallback overrides, onItemsInserted and onItemsChanged, receive the granted and
 * denied permission lists that PermissionHelper reports after onRequestPermissionsResult.
 */
public class FanFeedCommentActivity extends BaseHeaderActivity implements PlaylistCallback
{

    /**
     * Its scrollEnabled flag is switched by ToggleEvent. The scroll listener and
     * scrollBoostIntoView also read visible positions from it.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);

    @BindView(R.id.articon_button)
    ImageView articonButton;
    /**
     * Only read in onResume: when it is set and a sticker panel exists, the panel reloads its
     * content and the flag is cleared.
     */
    private boolean stickerPending;
    @BindView(R.id.comment_editText)
    public EditText editText;
    ArticonPopup stickerPanel;
    AnimatorSet zoomAnimator;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.header_layout)
    ViewGroup header;
    VideoPlayer videoView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.comment_video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.comment_recyclerview)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.comment_swipelayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.main_cover_layout)
    RelativeLayout mainCoverLayout;
    @BindView(R.id.comment_layout)
    ConstraintLayout commentLayout;
    @BindView(R.id.root_view)
    RelativeLayout rootViewLayout;
    @BindView(R.id.vCommentFooter)
    View vCommentFooter;
    @BindView(R.id.comment_my_star_count)
    TextView myStarCountView;
    @BindView(R.id.zoom_switch)
    ImageView zoomSwitch;
    @BindView(R.id.video_stub)
    View videoStub;
    @BindView(R.id.boost_button)
    ImageView boostButton;
    FanFeedBean post;
    FanFeedCommentAdapter commentAdapter;
    /**
     * isCommentsLoading guards the first-page load and isLoadingMore guards the older-page load.
     * isRefreshRequested marks a load-more request from the list, which keeps the progress bar
     * hidden and makes the finishing handler call loadMoreComplete.
     */
    boolean isCommentsLoading, isLoadingMore, isRefreshRequested;
    private long fanFeedId;
    private boolean isVideoFullScreen;
    private boolean shouldAutoPlay;
    private boolean zoomVideoToSmall;
    /**
     * The current user's BoostEntry for this post. getOwnComment creates it lazily, and
     * buildCommentEntry replaces it when a loaded comment belongs to the user.
     */
    private BoostEntry topFanEntry;
    private ProgressDialog progressDialog;
    private boolean hasVideo;
    /**
     * Holds the video size from before fullscreen. A height of 0 means nothing was saved, so
     * leaving fullscreen then keeps the current layout params.
     */
    private FrameLayout.LayoutParams savedVideoParams;
    private Handler handler;
    private boolean isFocusInitialized;
    /**
     * Posted by scheduleAutoHide and removed by cancelAutoHide; when it fires it re-applies the
     * orientation rule in updateOrientation.
     */
    private Runnable hideControlsRunnable = this::updateOrientation;
    private boolean isVideoCompleted;
    private boolean isSmallVideo;
    /**
     * Incremented on every video error; only the first three errors are logged.
     */
    private int errorCount;
    /**
     * Top-fan comments from the latest first-page response, keyed by comment id, so appendComments
     * adds the same instance that the boost entries already hold.
     */
    LongSparseArray<FanFeedComment> commentsById = new LongSparseArray<>();
    /**
     * Ids already placed in the post's comment list. appendComments skips these and clears them
     * when it replaces the list.
     */
    Set<Long> loadedCommentIds = new HashSet<>();
    PopupWindow boostPopup;

    /**
     * Portrait videos lock the screen to portrait. Other videos let the sensor rotate, which lets
     * onConfigurationChanged switch to fullscreen in landscape.
     */
    private void updateOrientation()
    {
        if (EMVideoManager.getOrCreateInstance().isPortrait())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Keeps at most one dialog. true creates it only when none exists and the activity is not
     * finishing; false dismisses a showing dialog and drops the reference so the next true builds
     * a new one.
     */
    public final void showLoading(boolean condition)
    {
        if (condition)
        {
            if (progressDialog == null && !isFinishing())
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.uv_loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } else
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts locked to portrait; updateOrientation and the video callbacks may later allow
        // sensor rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.notzz_comment_list);
        ButterKnife.bind(this);
        setHeaderTitle(R.string.comment);

        // A missing or non-positive id finishes at once, and the return skips observer and view
        // setup entirely.
        fanFeedId = getIntent().getLongExtra("fanFeedId", 0);
        if (fanFeedId <= 0)
        {
            finish();
            return;
        }
        zoomVideoToSmall = getIntent().getBooleanExtra("zoomVideoToSmall", false);

        // Both observers follow this activity's lifecycle. The selected-feed data is shared with
        // other screens, so onPostLoaded filters by fanFeedId.
        SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().observe(this, this::onPostLoaded);
        SysApplication.getInstance().hideFansViewModel.getHiddenFansLiveData().observe(this, this::onCommentsChanged);

        // With a cached post, setupViews runs synchronously. Otherwise the post is fetched, and
        // setup happens in onPostLoaded once the view model publishes it.
        post = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(fanFeedId);
        if (post == null)
        {
            showLoading(true);
            ApiCenter.getInstance().getFanFeedPost(fanFeedId, new ApiCallback()
            {
                @Override
                public void onSuccess(Object object)
                {
                    if (object instanceof FanFeedPost)
                    {
                        // onPostLoaded sets post and the views up once the update arrives.
                        SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(BoostUtils.toFanFeedBean((FanFeedPost) object));
                        showLoading(false);
                    } else
                    {
                        // Any success result that is not a FanFeedPost is treated like an error:
                        // toast, then finish.
                        onError(object);
                    }
                }

                @Override
                public void onError(Object errorInfo)
                {
                    showLoading(false);
                    ToastUtil.makeToast(FanFeedCommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else
        {
            setupViews();
        }


        // Opening in small-video mode starts paused, because bindVideoUrl pauses when this is
        // false. onPause later overwrites it with the player's actual playing state.
        shouldAutoPlay = !zoomVideoToSmall;
    }

    @Override
    public void onStop()
    {
        // Resetting the flag makes the next onWindowFocusChanged(true) attach and bind the shared
        // video view again. Clearing zoomVideoToSmall keeps a later bind from minimizing the video
        // once more.
        isFocusInitialized = false;
        zoomVideoToSmall = false;
        EMVideoManager.getOrCreateInstance().needToRequestAudio = false;

        super.onStop();
    }

    private void onPostLoaded(FanFeedBean post)
    {
        // Updates for other posts and null values are ignored.
        if (post == null || post.id != fanFeedId)
        {
            return;
        }
        // First arrival only happens after the fetch in onCreate. onResume and
        // onWindowFocusChanged are called by hand because the real callbacks already ran while
        // post was null and returned early.
        if (this.post == null)
        {
            this.post = post;
            setupViews();
            onResume();
            onWindowFocusChanged(true);
        } else
        {
            this.post = post;
            // A non-zero value is set by postComment after a non-artist comments. It selects the
            // branch that rebuilds the adapter lists and points the user at the new comment or
            // their super-star entry.
            long lastRefreshedCommentId = SysApplication.getInstance().fanFeedListViewModel.lastCommentId;
            updateLayoutState();
            setupBoost();
            if (commentAdapter != null)
            {
                if (lastRefreshedCommentId != 0)
                {
                    FanFeedCommentAdapter adapter = commentAdapter;
                    // Rebuilds both lists from feedData; previousSuperCount keeps the old
                    // super-star count, read before the list is cleared.
                    adapter.removedCommentIds.clear();
                    adapter.previousSuperCount = adapter.superStars.size();
                    adapter.superStars.clear();
                    adapter.superStars.addAll(adapter.collectSuperStars(adapter.feedData));
                    adapter.comments.clear();
                    adapter.comments.addAll(adapter.collectComments(adapter.feedData));
                    adapter.updateTaggingData();
                    // The starting target is the row count of comments, used as a row index before
                    // the super-star adjustment below.
                    int position = adapter.comments.size();
                    // Artists skip selection and jump to the last row; -1 is clamped to the last
                    // row in scrollToItem.
                    if (SysApplication.getInstance().isArtist())
                    {
                        adapter.notifyDataSetChanged();
                        adapter.activity.scrollToPosition(-1);
                        adapter.activity.showLoading(false);
                    } else
                    {
                        adapter.selectedPosition = -1;
                        // when the new comment is not the last one, point at the own entry among the super stars
                        if (position <= 0 || lastRefreshedCommentId != adapter.comments.get(position - 1).getCommentId())
                        {
                            int superStarCount = adapter.superStars.size();
                            int found = -1;
                            for (int i = 0; i < superStarCount; i++)
                            {
                                if (adapter.superStars.get(i).userId == SysApplication.userId)
                                {
                                    // This is the adapter row of the user's own super star entry:
                                    // the comment rows, the header row, the bar row when showSuperBar is set, then
                                    // one separator row before the super stars. Example: 5
                                    // comments, a header and the own entry at index 2 give 5 + 1 +
                                    // 2 + 1 = 9. If no entry matches, position becomes -1, and
                                    // scrollToItem later clamps that to the last row.
                                    found = position + (adapter.showSuperBar ? 1 : 0) + i + 1;
                                    break;
                                }
                            }
                            position = found;
                        }
                        // The adapter highlights this row. onBackPressed scrolls back to it and
                        // clears it.
                        adapter.selectedPosition = position;
                        adapter.notifyDataSetChanged();
                        BoostEntry ownEntry = adapter.activity.getOwnComment();
                        if (ownEntry != null)
                        {
                            // The holder is null when the row is not laid out yet, and then
                            // showOptionMenu receives null views.
                            RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(position);
                            View optionLayout = null;
                            View commentView = null;
                            if (holder instanceof FanFeedCommentHolder)
                            {
                                FanFeedCommentHolder commentHolder = (FanFeedCommentHolder) holder;
                                optionLayout = commentHolder.superStarOptionLayout;
                                commentView = commentHolder.commentLayout;
                            }
                            // With no stars yet the adapter starts a super-star request. Otherwise
                            // the option menu opens, and only in this branch are the load state
                            // and lastCommentId reset.
                            if (ownEntry.boostCount == 0)
                            {
                                adapter.requestSuperStar(ownEntry);
                            } else
                            {
                                adapter.showOptionMenu(optionLayout, commentView, ownEntry);
                                FanFeedListViewModel viewModel = SysApplication.getInstance().fanFeedListViewModel;
                                viewModel.setLoadState(1);
                                viewModel.lastCommentId = 0L;
                            }
                        }
                        adapter.activity.showLoading(false);
                        adapter.activity.scrollToPosition(position);
                    }
                } else
                {
                    // Ordinary updates with no pending own comment just refresh the adapter data.
                    commentAdapter.refreshData();
                }
            }
        }
        // bindVideoUrl returns at once until onWindowFocusChanged has obtained videoView.
        bindVideoUrl();
    }

    /**
     * modeDefault and modeRequestStorage both lead to the storage permission check. modeKeyboard
     * turns the sticker button into a keyboard button.
     */
    private final int modeDefault = 0, modeRequestStorage = 1, modeKeyboard = 2;
    private int inputMode = modeDefault;

    private void setupViews()
    {
        isVideoFullScreen = false;
        errorCount = 0;
        // A zero-size object means no pre-fullscreen size is saved yet.
        savedVideoParams = new FrameLayout.LayoutParams(0, 0);
        handler = new Handler();
        videoLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.comment_hint);
        editText.setOnClickListener(this::onEditTextClick);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Exactly one of the send and sticker buttons is visible: sticker while the input
                // is empty, send otherwise.
                if (s.length() == 0)
                {
                    sendButton.setVisibility(View.GONE);
                    articonButton.setVisibility(View.VISIBLE);
                } else
                {
                    sendButton.setVisibility(View.VISIBLE);
                    articonButton.setVisibility(View.GONE);
                }
                // truncate the text after the seventh line break
                if (LineUtils.countLineSeparators(s) > 7)
                {

                    // i is the index of the seventh line break. If the change just typed is itself
                    // a line separator, only that insertion is removed. Otherwise, as with a
                    // multi-line paste, everything from the seventh break on is cut. Example:
                    // pasting nine lines keeps the first seven. The delete re-enters this watcher
                    // with at most seven breaks, so it does not truncate again.
                    int i = LineUtils.findNthNewline(s.toString(), 7);

                    if (i != -1)
                    {
                        if (s.subSequence(start, (start + count)).toString().equals(System.getProperty("line.separator")))
                        {
                            editText.getText().delete(start, (start + count));
                        } else
                        {


                            editText.getText().delete(i, s.length());

                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

        });

        prefillMention();
        editText.setOnFocusChangeListener(this::onEditFocusChanged);
        // hasVideo is recomputed from the video URL here, in onPause and in onWindowFocusChanged.
        hasVideo = !TextUtils.isEmpty(post.getVideoUrl());

        // The completion handler of loadComments checks commentAdapter for null before scrolling
        // and publishing.
        loadComments();
        commentAdapter = new FanFeedCommentAdapter(this, post);
        // The two load triggers differ. Swipe-to-refresh fetches an older page through
        // loadNextPage, while the list's own load-more listener reloads the first page through
        // refreshComments.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadNextPage);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnLayoutChangeListener(this::onRecyclerLayoutChange);
        recyclerView.setOnLoadingListener(this::refreshComments);
        recyclerView.addOnScrollListener(new OnRcvScrollListener()
        {
            @Override
            public void onScrolledDown()
            {

            }

            @Override
            public void onScrolledUp()
            {
                // Older comments are inserted at the top of the adapter, so the next page is
                // requested when scrolling up within 10 rows of the top.
                if (hasMoreComments && layoutManager.findFirstVisibleItemPosition() < 10)
                {
                    loadNextPage();
                }
            }
        });
        setupStickerPanel();
        articonButton.setOnClickListener(this::onArticonClick);

        // Only non-artists get the 500-character limit; artists' input has no length filter set
        // here.
        if (!SysApplication.getInstance().isArtist())
        {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(500);
            editText.setFilters(filterArray);
        }
        sendButton.setOnClickListener(this::onSendClick);

        F2FUtil.getInstance().addTagging(editText, FanFeedCommentActivity.this);

        UiUtil.expandTouchArea(sendButton, 20, 10, 20, 10, FanFeedCommentActivity.this);
        UiUtil.expandTouchArea(articonButton, 20, 10, 20, 10, FanFeedCommentActivity.this);
        UiUtil.expandTouchArea(boostButton, 200, 10, 20, 10, FanFeedCommentActivity.this);
        setupBoost();


        zoomSwitch.setOnClickListener(this::onZoomSwitchClick);

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }


    /**
     * The parameters follow View.OnLayoutChangeListener: i3 is the new bottom and i7 the old
     * bottom. When the bottom edge moves, for example when the keyboard opens or closes, the list
     * jumps to its last row.
     */
    private void onRecyclerLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
    {
        if (i3 != i7)
        {
            scrollToPosition(-1);
        }
    }

    /**
     * Reloads the first page on the list's load-more gesture; it is ignored while a first-page
     * load is running. The flag is still set, so the running load's handler clears it and calls
     * loadMoreComplete.
     */
    private void refreshComments()
    {

        isRefreshRequested = true;
        if (!isCommentsLoading)
        {
            if (commentAdapter != null)
            {
                commentAdapter.selectedPosition = -1;
            }
            updateStarCount(post.myStarCount);

            post.getComments().clear();
            loadComments();
        }
    }

    /**
     * Static, so it is shared by every instance of this activity. appendComments sets it true only
     * when a response holds more than 20 comments.
     */
    public static boolean hasMoreComments;

    /**
     * With both storage permissions granted the sticker panel opens. Otherwise modeDefault routes
     * through checkWriteExternalStorage, which requests them.
     */
    private void onArticonClick(View view)
    {
        if (PermissionHelper.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                && PermissionHelper.hasPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}))
        {
            showStickerPanel();
        } else
        {
            setInputMode(modeDefault);
        }
    }

    private void onZoomSwitchClick(View view)
    {
        toggleZoom(true);
    }

    /**
     * Prefills a mention only when the intent carries a positive mentionUserId and a non-empty
     * mentionName.
     */
    private void prefillMention()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            long userId = intent.getLongExtra("mentionUserId", 0);
            String displayName = intent.getStringExtra("mentionName");
            if (userId > 0 && !TextUtils.isEmpty(displayName))
            {
                F2FUtil.getInstance().insertMention(userId, displayName, editText);
            }
        }
    }

    /**
     * Needs post. It refreshes the star label and icon and binds the boost button to onBackClick.
     */
    private void setupBoost()
    {
        if (post == null)
        {
            return;
        }
        updateStarCount(post.myStarCount);
        boostButton.setOnClickListener(this::onBackClick);
    }

    /**
     * Handles the boost button. With zero stars the boost API is called straight away; otherwise
     * the boost menu opens.
     */
    private void onBackClick(View view)
    {
        if (post.myStarCount == 0)
        {
            FanFeedBoostManager.getInstance().callBoostApi(getOwnComment(), 1, new BoostListener()
            {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> info)
                {
                    switch (status)
                    {
                        case onCallApiStart:
                            showLoading(true);
                            return;
                        case onFail:
                            // The menu is only reopened when a popup was already created. The
                            // fall-through then hides the loading dialog as onCancel does.
                            if (info != null && info.containsKey("isNoCredit") && boostPopup != null)
                            {
                                showBoostMenu();
                            }
                            // falls through
                        case onCancel:
                            showLoading(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBoostCompleted(int starCount)
                {
                    updateStarCount(1);
                    FanFeedCommentActivity.this.onBoostCompleted();
                }
            });
        } else
        {
            showBoostMenu();
        }
    }


    /**
     * Does nothing without a video. Going fullscreen saves the current size and fills the parent;
     * leaving restores the saved size only if a height was saved. The video stub copies the video
     * size so the views around it follow, and the header is hidden both ways.
     */
    public final void setVideoFullscreen(boolean isFullScreen)
    {
        if (!hasVideo)
        {
            return;
        }
        isVideoFullScreen = isFullScreen;
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        if (isVideoFullScreen)
        {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(true);
            savedVideoParams.width = lp.width;
            savedVideoParams.height = lp.height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        } else
        {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(false);
            if (savedVideoParams.height != 0)
            {
                lp.width = savedVideoParams.width;
                lp.height = savedVideoParams.height;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(isSmallVideo ? View.GONE : View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        videoLayout.setLayoutParams(lp);
        ViewGroup.LayoutParams lpControl = videoStub.getLayoutParams();
        lpControl.width = lp.width;
        lpControl.height = lp.height;
        videoStub.setLayoutParams(lpControl);
        header.setVisibility(View.GONE);
        mainCoverLayout.invalidate();
        EMVideoManager.getOrCreateInstance().exoView.refreshLayout();

    }

    /**
     * Removes a pending updateOrientation run, if any.
     */
    public final void cancelAutoHide()
    {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Removing first means repeated calls restart the 3-second countdown instead of queuing
     * several runs.
     */
    public final void scheduleAutoHide()
    {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    /**
     * Landscape turns on fullscreen only for a non-portrait video that is not in small mode. Any
     * other orientation leaves fullscreen. Small mode also cancels the timer and forces portrait
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        isVideoFullScreen = false;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (!EMVideoManager.getOrCreateInstance().isPortrait() && !isSmallVideo)
            {
                isVideoFullScreen = true;
                setVideoFullscreen(true);
            }
        } else
        {
            setVideoFullscreen(false);
        }
        if (isSmallVideo)
        {
            cancelAutoHide();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void onVideoPrepared()
    {
        applyPlayback();
    }

    /**
     * restart then pause rewinds to the start and holds there. isVideoCompleted stops
     * applyPlayback from starting it again until bindVideoUrl resets the flag.
     */
    private void onVideoCompleted()
    {
        videoView.restart();
        videoView.pause();
        isVideoCompleted = true;
        EMVideoManager.getOrCreateInstance().stopTracking();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        EMVideoManager.getOrCreateInstance().fullscreen = false;
        scheduleAutoHide();
    }

    /**
     * Returns false in every case; the counter only limits logging.
     */
    private boolean onVideoError(Exception e)
    {
        if (errorCount++ < 3)
        {
            Log.e("FanFeedCommentActivity", "getVideoView - onError");
        }
        return false;
    }

    /**
     * Requires videoView from onWindowFocusChanged. The URI is set only when the shared manager
     * holds a different URL, so a video it already has is not reloaded. The start/pause at the end
     * has the final say: with shouldAutoPlay false the video is paused even if applyPlayback just
     * started it.
     */
    final void bindVideoUrl()
    {
        String videoUrl = post.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl) || videoView == null)
        {
            return;
        }
        isVideoCompleted = false;
        if (!EMVideoManager.getOrCreateInstance().isCurrentUrl(videoUrl))
        {
            videoView.setVideoURI(Uri.parse(videoUrl));
            EMVideoManager.getOrCreateInstance().videoUrl = videoUrl;
        }
        if (EMVideoManager.getOrCreateInstance().isPortrait())
        {
            // Portrait videos are center-cropped.
            videoView.setScaleType(ScaleType.CENTER_CROP);
        }
        setVideoFullscreen(false);
        applyPlayback();
        if (zoomVideoToSmall && !isSmallVideo)
        {
            minimizeVideo();
        }
        EMVideoManager.getOrCreateInstance().setControlBarVisible(!isSmallVideo);
        if (shouldAutoPlay)
        {
            videoView.start();
        } else
        {
            videoView.pause();
        }
    }

    /**
     * Runs only when the global play-on-start switch is on and the video has not finished. In
     * small mode the controls stay hidden and the video is not started, but tracking still starts.
     */
    private void applyPlayback()
    {
        if (!SysApplication.switchVideoPlayOnStart || isVideoCompleted)
        {
            return;
        }
        EMVideoManager.getOrCreateInstance().setControlBarVisible(!zoomVideoToSmall);
        if (!zoomVideoToSmall)
        {
            videoView.start();
            EMVideoManager.getOrCreateInstance().setMuted(false);
        }
        EMVideoManager.getOrCreateInstance().startTracking();
    }

    /**
     * Both storage permissions must be granted to open the sticker panel. Otherwise they are
     * requested with code 200, the same code as the annotation.
     */
    @PermissionRequest(requestCode = 200)
    private void checkWriteExternalStorage()
    {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(this, permissions))
        {
            showStickerPanel();
        } else
        {
            PermissionHelper.requestPermissions(this, 200, permissions);
        }
    }

    @Override
    public final void onItemsInserted(int reqCode, List<String> perms)
    {

        new StringBuilder("onPermissionsGranted:").append(reqCode).append(":").append(perms.size());

    }

    /**
     * Called on denial. In default mode a dialog asks again: OK switches to modeRequestStorage,
     * which requests once more, and cancel switches to keyboard mode. A second denial arrives with
     * inputMode already 1 and goes straight to keyboard mode, so the user is asked at most twice.
     */
    @Override
    public final void onItemsChanged(int reqCode, List<String> perms)
    {
        new StringBuilder("onPermissionsDenied:").append(reqCode).append(":").append(perms.size());
        if (inputMode == modeDefault)
        {
            DialogUtil.showConfirmDialog(FanFeedCommentActivity.this, getString(R.string.permission_storage), getString(R.string.ok), new CancelableClickListener()
            {
                @Override
                public void onButtonClick()
                {
                    setInputMode(modeRequestStorage);
                }

                @Override
                public void onCancel()
                {
                    setInputMode(modeKeyboard);
                }
            });
        } else
        {
            setInputMode(modeKeyboard);
        }
    }

    /**
     * The numeric cases match the mode constants: 0 and 1 request storage, and 2 makes the sticker
     * button open the keyboard instead.
     */
    private void setInputMode(int mode)
    {
        inputMode = mode;
        switch (mode)
        {
            case 1:
            case 0:
                checkWriteExternalStorage();
                break;
            case 2:
                articonButton.setImageResource(R.drawable.keyboard_icon);

                articonButton.setOnClickListener((this::onLeftHeaderClick));
                break;
        }
    }

    /**
     * Click handler of the sticker button in keyboard mode: it focuses the input and shows the
     * soft keyboard.
     */
    private void onLeftHeaderClick(View view)
    {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (object instanceof InputMethodManager)
        {
            InputMethodManager imm = (InputMethodManager) object;
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * One-way: isSmallVideo is false by the time toggleZoom runs, so toggleZoom always shrinks the
     * video. Passing false keeps the change out of the tap analytics.
     */
    private void minimizeVideo()
    {
        new StringBuilder("minimizeVideo - isSmallVideo: ").append(isSmallVideo);
        if (isSmallVideo)
        {
            return;
        }
        toggleZoom(false);
    }

    /**
     * Anchors the panel on the main cover layout; watchKeyboard starts once, here.
     */
    private void setupStickerPanel()
    {
        stickerPanel = new ArticonPopup(mainCoverLayout, this);
        stickerPanel.watchKeyboard();
    }

    /**
     * Loads the stickers, wires the dismiss, keyboard-hidden and select listeners, and makes the
     * button toggle the panel. performClick then opens it at once through onHeartLogoClick.
     * Touching the input dismisses it.
     */
    private void showStickerPanel()
    {
        if (stickerPanel == null)
        {
            return;
        }
        stickerPanel.loadContent();
        stickerPanel.setOnDismissListener(this::resetArticonIcon);

        stickerPanel.keyboardListener = new OnKeyboardChangeListener()
        {
            @Override
            public void onKeyboardHidden()
            {
                if (stickerPanel.isShowing())
                {
                    stickerPanel.dismiss();
                }

            }
        };
        stickerPanel.clickListener = this::onStickerSelected;
        articonButton.setOnClickListener(this::onHeartLogoClick);
        editText.setOnTouchListener(this::onEditTouch);
        articonButton.performClick();
    }


    private void resetArticonIcon()
    {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * The file name serves as the sticker id. canSend may refuse it. Otherwise it is posted as a
     * type-4 comment whose content is "[]" and whose metadata is {"articon": id}; a JSONException
     * sends nothing.
     */
    private void onStickerSelected(File item)
    {

        hideKeyboard();

        String articonId = item.getName();
        if (!StickerManager.getInstance().canSend(articonId, this, editText, articonButton, sendButton))
        {
            return;
        }
        try
        {
            JSONObject jo = new JSONObject();
            jo.put("articon", articonId);
            postComment(post.id, "[]", 4, jo, articonId);
        } catch (JSONException e)
        {
            return;
        }
    }

    /**
     * A second tap closes the panel. With the keyboard already open, the panel shows at its
     * anchor. Otherwise the input takes focus, showWhenReady is called before the keyboard is
     * requested, and the video is minimized.
     */
    private void onHeartLogoClick(View view)
    {
        if (stickerPanel.isShowing())
        {
            stickerPanel.dismiss();
            return;
        }
        SysApplication.getInstance().analyticsClient.track("FanCommentInputStickerTap");
        if (stickerPanel.keyboardOpen)
        {
            stickerPanel.showAtAnchor();
            articonButton.setImageResource(R.drawable.keyboard_icon);
        } else
        {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            stickerPanel.showWhenReady();
            Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (object instanceof InputMethodManager)
            {
                InputMethodManager imm = (InputMethodManager) object;
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            articonButton.setImageResource(R.drawable.keyboard_icon);
            minimizeVideo();

        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the EditText still handles it after the
     * panel is dismissed.
     */
    private boolean onEditTouch(View view, MotionEvent motionEvent)
    {
        if (stickerPanel != null)
        {
            stickerPanel.dismiss();
        }
        return false;
    }

    /**
     * The pivot is the top-right corner, so scaling shrinks toward that corner. Shrinking animates
     * X from 0 to -10, Y from 0 to 10 and scale from 1 to 0.4. Growing runs the reverse, with the
     * end values held in pivotX, pivotY and zoomScale. Small mode hides the controls and cancels
     * the timer; growing shows them and schedules it.
     */
    private void animateVideoZoom(final boolean toSmall)
    {
        if (EMVideoManager.getOrCreateInstance() == null)
        {
            return;
        }
        videoLayout.setPivotX(videoLayout.getWidth());
        videoLayout.setPivotY(0);
        float x = 0f;
        float scale = 1f;
        float y = 10f;
        float pivotX = -10f;
        float pivotY;
        float zoomScale;
        if (toSmall)
        {
            isSmallVideo = true;

            zoomSwitch.setVisibility(View.GONE);
            EMVideoManager.getOrCreateInstance().autoPlay = true;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(false);
            cancelAutoHide();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            pivotY = 10f;
            y = 0f;
            zoomScale = 0.4f;
        } else
        {
            isSmallVideo = false;

            zoomSwitch.setVisibility(View.VISIBLE);
            EMVideoManager.getOrCreateInstance().autoPlay = false;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(true);
            scheduleAutoHide();

            pivotY = 0f;
            x = -10f;
            scale = 0.4f;
            pivotX = 0f;
            zoomScale = 1f;
        }
        zoomAnimator = new AnimatorSet();
        zoomAnimator.play(ObjectAnimator.ofFloat(videoLayout, View.X, x, pivotX))
                .with(ObjectAnimator.ofFloat(videoLayout, View.Y, y, pivotY))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_X, scale, zoomScale))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_Y, scale, zoomScale));
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!toSmall)
                {
                    videoStub.setVisibility(View.VISIBLE);
                }
                zoomAnimator = null;
            }
        });
        zoomAnimator.start();
        if (toSmall)
        {
            // The stub is hidden as soon as shrinking starts, but only made visible again when
            // growing ends, in onAnimationEnd.
            videoStub.setVisibility(View.GONE);
        }
        zoomSwitch.setVisibility(toSmall ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends an analytics event with the post id and the target size, "small" or "original".
     */
    private static void trackZoomToggle(boolean toSmall, long fanfeedId)
    {
        new StringBuilder("doZoomToggleTracking - toSmall: ").append(toSmall).append(", postId: ").append(fanfeedId);
        Property property = new Property();
        property.addProperty("postid", String.valueOf(fanfeedId));
        property.addProperty("to", toSmall ? "small" : "original");

        SysApplication.getInstance().analyticsClient.trackProperty("FanCommentVideoToggleTap", property);
    }

    /**
     * isClick is true for user toggles (the zoom switch and BackEvent), which are tracked.
     * minimizeVideo passes false.
     */
    private void toggleZoom(boolean isClick)
    {
        if (!hasVideo)
        {
            return;
        }
        boolean toSmall = !isSmallVideo;
        if (isClick)
        {
            trackZoomToggle(toSmall, fanFeedId);
        }
        animateVideoZoom(toSmall);
    }


    /**
     * Back is handled in order: close the tagging list, then leave video fullscreen, then clear a
     * selected comment row. Only when none applies does the activity close. Each earlier case
     * returns, so one press undoes one state.
     */
    @Override
    public void onBackPressed()
    {
        RelativeLayout taggingContainer = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (taggingContainer.isShown())
        {
            taggingContainer.setVisibility(View.GONE);
            return;
        }
        if (hasVideo && isVideoFullScreen)
        {
            setVideoFullscreen(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            EMVideoManager.getOrCreateInstance().fullscreen = false;
            scheduleAutoHide();
            return;
        }

        if (commentAdapter == null || commentAdapter.selectedPosition == -1)
        {
            super.onBackPressed();
            hideKeyboard();

            if (hasVideo)
            {
                // The slide-out animation is used only for posts with a video.
                overridePendingTransition(0, R.anim.slide_out_right);
            }
            return;
        }

        // With a selected row, the list scrolls back to it and the selection is cleared 200 ms
        // later. The activity stays open.
        scrollToPosition(commentAdapter.selectedPosition);
        if (handler == null)
        {
            handler = new Handler();
        }
        handler.postDelayed(this::refreshAdapter, 200);
    }

    private void refreshAdapter()
    {
        commentAdapter.clearSelection();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Logs a page view on every resume. The source extra is removed after its first read, so later
     * resumes count as organic; unknown sources also count as organic.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (post == null)
        {
            return;
        }

        Intent intent = getIntent();
        Property.PVSource pvSource = Property.PVSource.organic;
        if (intent != null && intent.hasExtra("source"))
        {
            String source = intent.getStringExtra("source");
            if (Property.PVSource.deeplink.toString().equals(source))
            {
                pvSource = Property.PVSource.deeplink;
            } else if (Property.PVSource.activity.toString().equals(source))
            {
                pvSource = Property.PVSource.activity;
            }
            intent.removeExtra("source");
        }
        SysApplication.getInstance().analyticsClient.trackProperty("FanCommentPV", new Property().withPostSource(fanFeedId, pvSource));
        if (stickerPending && stickerPanel != null)
        {
            stickerPending = false;
            stickerPanel.loadContent();
        }
        updateLayoutState();
    }

    /**
     * The header shows only without a video, and the stub and zoom switch only for a full-size
     * video. The player's autoPlay follows small mode. With a video, audio focus is requested and
     * playback is muted; without one, the shared player is released.
     */
    private void updateLayoutState()
    {
        header.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        videoStub.setVisibility(hasVideo && !isSmallVideo ? View.VISIBLE : View.GONE);
        zoomSwitch.setVisibility(hasVideo && !isSmallVideo ? View.VISIBLE : View.GONE);
        EMVideoManager.getOrCreateInstance().autoPlay = isSmallVideo;
        if (isSmallVideo)
        {
            cancelAutoHide();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (commentAdapter != null)
        {
            commentAdapter.updateTaggingData();
        }
        if (hasVideo)
        {
            final EMVideoManager manager = EMVideoManager.getOrCreateInstance();
            if (manager != null)
            {
                manager.requestAudioFocus();
                manager.setControlBarEnabled(true);
                manager.setMuted(true);
            }
            return;
        }
        EMVideoManager.getOrCreateInstance().release();
    }

    /**
     * Remembers whether the video was playing so the next bindVideoUrl restores that state. It
     * then saves the position, gives up audio focus, cancels any pending mention query and stops
     * tracking.
     */
    @Override
    public void onPause()
    {
        hasVideo = post != null && !TextUtils.isEmpty(post.getVideoUrl());
        if (hasVideo && EMVideoManager.getOrCreateInstance() != null)
        {
            VideoPlayer mfPlayer = EMVideoManager.getOrCreateInstance().videoView;
            if (mfPlayer != null)
            {
                shouldAutoPlay = mfPlayer.isPlaying();
                mfPlayer.pause();
            }
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(false);
            EMVideoManager.getOrCreateInstance().savePosition();
            EMVideoManager.getOrCreateInstance().abandonAudioFocus(this);
        }
        F2FUtil.getInstance().cancelQuery();
        if (EMVideoManager.getOrCreateInstance() != null)
        {
            EMVideoManager.getOrCreateInstance().stopTracking();
        }
        super.onPause();
    }

    /**
     * The body runs once per start, after the post is known, since onStop resets the flag. The
     * shared player view is moved from its current parent into videoLayout, because an Android
     * view can have only one parent. Listeners and bindVideoUrl wait for the first global layout;
     * the listener removes itself so this happens once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (!hasFocus || isFocusInitialized || post == null)
        {
            return;
        }
        isFocusInitialized = true;
        hasVideo = !TextUtils.isEmpty(post.getVideoUrl());
        if (!hasVideo)
        {
            videoLayout.setVisibility(View.GONE);
            return;
        }
        EMVideoManager.getOrCreateInstance().trackedUrl = post.trackingUrl;
        videoView = EMVideoManager.getOrCreateInstance().videoViewForFeed(fanFeedId);
        videoView.pause();
        final FrameLayout playerContainer = videoLayout;
        final ViewGroup videoViewParent = (ViewGroup) videoView.getParent();
        if (videoViewParent == null || videoViewParent != playerContainer)
        {
            if (videoViewParent != null)
            {
                videoViewParent.removeView(videoView);
            }
            playerContainer.addView(videoView);
        }
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                videoView.setOnPreparedListener(FanFeedCommentActivity.this::onVideoPrepared);
                videoView.setOnCompletionListener(FanFeedCommentActivity.this::onVideoCompleted);
                videoView.setOnErrorListener(FanFeedCommentActivity.this::onVideoError);
                bindVideoUrl();
            }
        });
        if (EMVideoManager.getOrCreateInstance() != null)
        {
            EMVideoManager.getOrCreateInstance().activity = this;
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(true);
            if (EMVideoManager.getOrCreateInstance().isPortrait())
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            scheduleAutoHide();
        }
    }

    /**
     * Posting defers the scroll until pending layout has run; -1 or any out-of-range position
     * means the last row.
     */
    public final void scrollToPosition(int position)
    {
        if (recyclerView == null || commentAdapter == null)
        {
            return;
        }
        recyclerView.post(() -> scrollToItem(position));
    }

    /**
     * itemCount here is the last index. With 12 rows, -1 or 15 scroll to 11 and 4 scrolls to 4.
     * The follow-up 100 ms later gets the original pos, not the clamped one.
     */
    private void scrollToItem(int pos)
    {
        int itemCount = commentAdapter.getItemCount() - 1;
        int target = pos >= 0 && pos <= itemCount ? pos : itemCount;
        recyclerView.scrollToPosition(target);
        recyclerView.postDelayed(() -> scrollBoostIntoView(pos), 100);
    }

    /**
     * Acts only when no row is fully visible, for example when the target row is taller than the
     * list. It scrolls so the bottom of the boost options sits on the footer's top. Example:
     * options bottom at y 1500 and footer top at 1300 scroll by 200. With pos -1 no view is found
     * and it returns.
     */
    private void scrollBoostIntoView(int pos)
    {
        if (layoutManager.findLastCompletelyVisibleItemPosition() == -1)
        {
            View itemView = layoutManager.findViewByPosition(pos);
            if (itemView == null || vCommentFooter == null)
            {
                return;
            }
            View targetView = itemView.findViewById(R.id.vBoostOptionLayout);
            if (targetView == null)
            {
                return;
            }
            int[] xy = new int[2];
            targetView.getLocationInWindow(xy);
            int[] xy2 = new int[2];
            vCommentFooter.getLocationInWindow(xy2);
            recyclerView.scrollBy(0, xy[1] + targetView.getHeight() - xy2[1]);
        }
    }

    /**
     * Uses the focused view's window token; does nothing when no view has focus.
     */
    private void hideKeyboard()
    {
        View v = getCurrentFocus();
        if (v != null)
        {
            Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (object instanceof InputMethodManager)
            {
                InputMethodManager imm = (InputMethodManager) object;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }


    /**
     * Type 0 is a text comment and type 4 a sticker. The last argument is the raw input or sticker
     * id, used to record sticker use and to refill the input after a failure.
     */
    private void postComment(long fanFeedId, String content, int type, JSONObject jsonObject, String articonId)
    {
        if (fanFeedId <= 0)
        {
            return;
        }
        showLoading(true);
        ApiCenter center = ApiCenter.getInstance();
        ApiCallback callback = new ApiCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                if (object instanceof FanFeedComment)
                {
                    FanFeedComment comment = (FanFeedComment) object;
                    // Prepends the new comment and bumps both the server and local counts before
                    // the post is published.
                    post.getComments().add(0, comment);
                    post.setCommentCount(post.commentCount + 1);
                    post.localCommentCount = post.localCommentCount + 1;

                    boolean isArtist = comment.getUser() != null && comment.getUser().getIsArtist();

                    if (!isArtist)
                    {
                        // A non-artist's own BoostEntry takes the new comment. lastCommentId makes
                        // the onPostLoaded run triggered by updateFanFeed take the
                        // rebuild-and-select branch.
                        getOwnComment().withCommentId(comment.getCommentId()).withComment(comment);
                    }
                    StickerManager.getInstance().recordSent(articonId);
                    if (!isArtist)
                    {
                        SysApplication.getInstance().fanFeedListViewModel.setLoadState(1);
                        SysApplication.getInstance().fanFeedListViewModel.lastCommentId = comment.getCommentId();
                    }
                    SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(post);
                }
                showLoading(false);
            }

            @Override
            public void onError(Object o)
            {
                showLoading(false);
                // A failed text comment is put back into the empty input field so it can be sent again.
                if (type == 0 && editText.getText().length() == 0)
                {
                    // Only type 0 is restored, so a failed sticker leaves the input empty.
                    editText.setText(articonId);
                    editText.setSelection(editText.getText().length());
                }
            }
        };
        FanFeedContentRequest request = new FanFeedContentRequest()
                .article(content)
                .type(type)
                .metadata(jsonObject == null ? null : jsonObject.toString());
        center.getPlaylistApi().postComment(fanFeedId, request, callback);
    }


    /**
     * Looks in the field first, then the app cache (kind 1, post id, user id), and otherwise
     * builds and caches an entry with the post's star count. The larger star count wins both ways:
     * post 3 with cached 5 sets the post to 5 and updates the label, while post 5 with cached 3
     * raises the entry to 5.
     */
    public final BoostEntry getOwnComment()
    {
        long memberId = SysApplication.userId;
        long fanFeedId = post.id;
        if (topFanEntry == null)
        {
            topFanEntry = SysApplication.getInstance().getFeedCacheEntry(1, fanFeedId, memberId);
        }
        if (topFanEntry == null)
        {
            BoostEntry entry = new BoostEntry();
            entry.postId = post.id;
            entry.userId = memberId;
            entry.boostCount = post.myStarCount;
            topFanEntry = entry.build();
            SysApplication.getInstance().putFeedCacheEntry(1, fanFeedId, memberId, topFanEntry);
        } else
        {
            int boostCount = post.myStarCount;
            int cachedCount = topFanEntry.boostCount;
            if (cachedCount < boostCount)
            {
                topFanEntry.boostCount = boostCount;
            } else if (cachedCount > boostCount)
            {
                post.myStarCount = cachedCount;
                updateStarCount(cachedCount);
            }
        }
        return topFanEntry;
    }

    /**
     * Loads the first page. The second fetchComments argument is a 1-based start index, which
     * loadNextPage sets to the shown count + 1. The spinner is skipped for list-triggered reloads.
     */
    private void loadComments()
    {
        isCommentsLoading = true;
        if (!isRefreshRequested)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        ApiCenter.getInstance().fetchComments(post.id, 1, new ApiCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                if (object instanceof FanFeedCommentListResponse)
                {
                    FanFeedCommentListResponse response = (FanFeedCommentListResponse) object;
                    List<FanFeedComment> topSuperFans = response.getTopFanComments();
                    // Clearing this post's cached entries makes each top fan's entry be rebuilt
                    // below, with its rank taken from this response.
                    SysApplication.getInstance().clearFeedCache(1, post.id);
                    if (topSuperFans != null)
                    {
                        List<BoostEntry> list = post.getBoostEntries();
                        if (list == null)
                        {
                            list = post.boostEntries = new ArrayList<>();
                        }
                        list.clear();
                        commentsById.clear();
                        int count = topSuperFans.size();
                        // i starts at 1, so ranks are 1-based in the order of the top-fan list.
                        for (int i = 1; i <= count; i++)
                        {
                            FanFeedComment comment = topSuperFans.get(i - 1);
                            BoostEntry entry = buildCommentEntry(comment, i);
                            list.add(entry);
                            commentsById.put(comment.getCommentId(), comment);
                        }
                    }
                    // The regular list has to go first with replace set, because that call clears
                    // the displayed list. The second call then appends only top-fan comments that
                    // are not already shown, since loadedCommentIds skips duplicates; the page's
                    // hasMoreComments is kept over the one the top-fan list sets.
                    appendComments(response.getCommentList(), true);
                    boolean hasMore = hasMoreComments;
                    appendComments(response.getTopFanComments(), false);
                    hasMoreComments = hasMore;
                }
                finishLoading(true);
            }

            @Override
            public void onError(Object o)
            {
                finishLoading(false);
            }

            // A failure only clears the loading flag. Success scrolls to the last row and
            // republishes the post, which runs onPostLoaded again and refreshes the adapter.
            private void finishLoading(boolean success)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (isRefreshRequested)
                {
                    isRefreshRequested = false;
                    recyclerView.loadMoreComplete();
                }
                if (!success)
                {
                    isCommentsLoading = false;
                    return;
                }
                if (commentAdapter != null)
                {
                    scrollToPosition(-1);
                    SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(post);
                }
                isCommentsLoading = false;
            }


        });
    }

    /**
     * Returns the cached entry for the commenter, or creates and caches one with this rank. For a
     * cached entry, comment and user fields are replaced only by a newer comment, and the star
     * count only rises. appendComments passes a fixed rank of 21 for regular comments.
     */
    private BoostEntry buildCommentEntry(FanFeedComment comment, int index)
    {
        long postId = comment.getPostId();
        long commentId = comment.getCommentId();
        FanFeedUser user = comment.getUser();
        long memberId = user.getMemberAppProfileId();
        int boostCount = user.getSuperstarCount();
        BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(1, postId, memberId);
        if (entry == null)
        {
            BoostEntry newEntry = new BoostEntry();
            newEntry.postId = postId;
            newEntry.userId = memberId;
            entry = newEntry.withCommentId(commentId).withComment(comment);
            entry.displayName = user.getDisplayName();
            entry.portraitUrl = user.getUserIcon();
            entry.superFan = user.getIsSuperfan();
            entry.boostCount = boostCount;
            entry.rank = index;
            SysApplication.getInstance().putFeedCacheEntry(1, post.id, memberId, entry);
        } else
        {
            FanFeedComment cachedComment = entry.fanFeedComment;
            if (cachedComment == null || cachedComment.getCreateTime() < comment.getCreateTime())
            {
                BoostEntry updated = entry.withCommentId(commentId).withComment(comment);
                updated.displayName = user.getDisplayName();
                updated.portraitUrl = user.getUserIcon();
                updated.superFan = user.getIsSuperfan();
            }
            if (boostCount > entry.boostCount)
            {
                entry.boostCount = boostCount;
            }
        }
        // When the commenter is the current user, the entry becomes topFanEntry and the post's
        // star count is raised if the server reports more.
        if (user.getMemberAppProfileId() == SysApplication.userId)
        {
            topFanEntry = entry;
            if (boostCount > post.myStarCount)
            {
                post.myStarCount = boostCount;
            }
        }
        return entry;
    }

    /**
     * Loads the next older page unless a load is running. It stops when nothing more is expected,
     * when no comments are shown yet, or when all are shown. Example: 40 shown of 95 fetches from
     * 41; 40 of 40 stops.
     */
    public void loadNextPage()
    {
        if (isCommentsLoading || isLoadingMore)
        {
            return;
        }
        if (!hasMoreComments)
        {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        List<FanFeedComment> list = post.getComments();
        int itemCount = list == null ? 0 : list.size();
        int totalCommentCount = post.commentCount;
        if (itemCount == 0 || itemCount >= totalCommentCount)
        {
            hasMoreComments = false;
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        isLoadingMore = true;
        mSwipeRefreshLayout.setRefreshing(true);
        List<FanFeedComment> displayedComments = post.getComments();
        ApiCenter.getInstance().fetchComments(post.id, displayedComments.size() + 1, new ApiCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                if (object instanceof FanFeedCommentListResponse)
                {
                    FanFeedCommentListResponse response = (FanFeedCommentListResponse) object;
                    List<FanFeedComment> list = response.getCommentList();
                    int dataCount = list != null ? list.size() : 0;
                    if (dataCount > 0)
                    {
                        // Duplicates are skipped, and hasMoreComments is set from this page's
                        // size.
                        List<FanFeedComment> appendedList = appendComments(list, false);
                        int count = appendedList.size();
                        if (count > 0 && commentAdapter != null)
                        {
                            FanFeedCommentAdapter adapter = commentAdapter;
                            // Comments the adapter has removed are filtered out, and the rest are
                            // inserted at the top. A selected row below the top moves down by the
                            // inserted count, for example 5 + 20 = 25, so the same comment stays
                            // selected.
                            List<FanFeedComment> newComments = adapter.excludeRemoved(appendedList);
                            int newCount = newComments.size();
                            if (newCount > 0)
                            {
                                adapter.comments.addAll(0, newComments);
                                if (adapter.selectedPosition > 0)
                                {
                                    adapter.selectedPosition += newCount;
                                }
                                adapter.notifyItemRangeInserted(0, newCount);
                                // After the insert, every row is rebound as well.
                                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            }
                        }
                    }
                }
                finishLoading(true);
            }

            @Override
            public void onError(Object o)
            {
                finishLoading(false);
            }

            // Unlike the first-page handler, this one does not scroll.
            private void finishLoading(boolean success)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (isRefreshRequested)
                {
                    isRefreshRequested = false;
                    recyclerView.loadMoreComplete();
                }
                isLoadingMore = false;
            }
        });
    }

    /**
     * Dismisses the sticker panel, boost popup and progress dialog before the window goes away,
     * and unregisters from EventBus.
     */
    @Override
    public void onDestroy()
    {
        if (stickerPanel != null)
        {
            stickerPanel.dismiss();
            stickerPanel = null;
        }
        if (boostPopup != null)
        {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The label shows the formatted count, and the icon changes only between zero and more than
     * zero.
     */
    public final void updateStarCount(int count)
    {
        myStarCountView.setText(BoostUtils.formatStars(count, false));
        boostButton.setImageResource(count > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * The popup is reused only while it is showing; otherwise a new one is created. The first
     * listener is passed only when getStarsToFirst returns more than 0, and the season listener
     * only when getMaxBoost is above 0. The third is always passed.
     */
    final void showBoostMenu()
    {
        if (commentAdapter != null)
        {
            commentAdapter.clearSelection();
        }
        if (boostPopup == null || !boostPopup.isShowing())
        {
            boostPopup = BoostUtils.createBoostPopup(this);
        }
        int available = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(post), SysApplication.userId, post.myStarCount);
        int season = BoostUtils.getMaxBoost();
        FanFeedBoostManager.getInstance().showBoostPopup(this, getOwnComment(), boostPopup, available, available <= 0 ? null : new BoostListener()
        {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> info)
            {
                // onCallApiStart and onClick (after tracking) show the loading dialog. onFail
                // reopens the menu when credit is missing, then falls into onCancel to hide
                // loading and returns. The default label sits before onClick, but case matching
                // does not depend on order.
                switch (status)
                {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (info != null && info.containsKey("isNoCredit"))
                        {
                            showBoostMenu();
                        }
                        // falls through
                    case onCancel:
                        showLoading(false);
                        // falls through
                    default:
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.trackMap("FanCommentInputBoostMenuItemTap", info);
                        break;
                }
                showLoading(true);
            }

            @Override
            public void onBoostCompleted(int starCount)
            {
                FanFeedCommentActivity.this.onBoostCompleted();
            }
        }, season, season > 0 ? new BoostListener()
        {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> info)
            {
                switch (status)
                {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (info != null && info.containsKey("isNoCredit"))
                        {
                            showBoostMenu();
                        }
                        // falls through
                    case onCancel:
                        showLoading(false);
                        // falls through
                    default:
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.trackMap("FanCommentInputBoostMenuItemTap", info);
                        break;
                }
                showLoading(true);
            }

            @Override
            public void onBoostCompleted(int starCount)
            {
                FanFeedCommentActivity.this.onBoostCompleted();
            }
        } : null, new BoostListener()
        {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> info)
            {
                switch (status)
                {
                    case onCallApiStart:
                        break;
                    case onFail:
                        if (info != null && info.containsKey("isNoCredit"))
                        {
                            showBoostMenu();
                        }
                        // falls through
                    case onCancel:
                        showLoading(false);
                        // falls through
                    default:
                        return;
                    case onClick:
                        SysApplication.getInstance().analyticsClient.trackMap("FanCommentInputBoostMenuItemTap", info);
                        break;
                    // A released long press is tracked and returns without showing loading.
                    case onReleaseLongPress:
                        SysApplication.getInstance().analyticsClient.trackMap("FanCommentInputBoostMenuItemPress", info);
                        return;
                }
                showLoading(true);
            }

            @Override
            public void onBoostCompleted(int starCount)
            {
                FanFeedCommentActivity.this.onBoostCompleted();
            }
        });
        // The natural height comes from measuring the content unconstrained. The y offset is the
        // comment bar top minus the popup height, minus the full nav bar height when the bar top
        // equals screenHeight or half of it otherwise, plus half the action bar. Example: 1700 -
        // 400 - 96/2 + 112/2 = 1308.
        View popupView = boostPopup.getContentView();
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int[] xy = new int[2];
        commentLayout.getLocationInWindow(xy);

        int topY = xy[1];
        int yOffset = topY - popupHeight;
        new StringBuilder("SysApplication.getInstance().screenHeight = ").append(SysApplication.getInstance().screenHeight);
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarHeight = resources.getDimensionPixelSize(resourceId);
        if (SysApplication.getInstance().screenHeight == xy[1])
        {
            yOffset -= navBarHeight;
        } else
        {
            yOffset -= navBarHeight / 2;
        }
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            yOffset += actionBarHeight / 2;
        }
        boostPopup.showAtLocation(rootViewLayout, 0, 0, yOffset);
    }


    /**
     * rank is the entry's 1-based place in the post's boost list, or 0 if it is absent. A first
     * ranking (origin 0) or a better rank, such as 4 becoming 2, updates the ranks; any other
     * change redraws everything. The menu then reopens.
     */
    private void onBoostCompleted()
    {
        updateStarCount(post.myStarCount);
        BoostEntry entry = this.getOwnComment();
        int originRank = entry.rank;
        int rank = post.getBoostEntries().indexOf(entry) + 1;
        new StringBuilder("originalRank: ").append(originRank).append(", newRank: ").append(rank);
        if (originRank == 0 || rank < originRank)
        {
            commentAdapter.updateSuperRanks(rank, originRank);
        } else
        {
            commentAdapter.notifyDataSetChanged();
        }
        showLoading(false);
        ToastUtil.makeToast(FanFeedCommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
        showBoostMenu();
    }

    /**
     * For notifyItemChanged the comment id arrives in endTime. A comment at index i is row i + 1,
     * and a super-star entry at offset is row comments + offset + 2. The comment row is refreshed
     * and then the matching super-star row, if any.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FanFeedEvent event)
    {
        EventType type = event.type;
        switch (type)
        {
            case notifyItemChanged:
                if (commentAdapter != null)
                {
                    FanFeedCommentAdapter adapter = commentAdapter;
                    long commentId = event.endTime;
                    if (commentId > 0)
                    {
                        final int size = adapter.comments.size();
                        for (int i = 0; i < size; i++)
                        {
                            if (adapter.comments.get(i).getCommentId() == commentId)
                            {
                                adapter.notifyItemChanged(i + 1);
                                break;
                            }
                        }

                        int totalCount = adapter.superStars.size();
                        for (int offset = 0; offset < totalCount; offset++)
                        {
                            BoostEntry entry = adapter.superStars.get(offset);
                            if (entry.commentId == commentId)
                            {
                                adapter.notifyItemChanged(adapter.comments.size() + offset + 2);
                                return;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackEvent event)
    {
        toggleZoom(true);
    }

    /**
     * Sets the stub height to the reported video height so the layout around the video matches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RangeEvent event)
    {
        if (videoStub != null)
        {
            ViewGroup.LayoutParams lp = videoStub.getLayoutParams();
            lp.height = event.second;
            videoStub.setLayoutParams(lp);
            new StringBuilder("VideoSizeChangeEvent - height: ").append(lp.height);
        }
    }

    /**
     * Turns list scrolling on or off through the custom layout manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event)
    {
        new StringBuilder("[EventBus] Receive ScrollEnableEvent, enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }

    /**
     * Trims the input and ignores empty text. canSend may block the post, yet the send is tracked
     * and the input and mention entries are cleared in every case. composeComment builds the text
     * that is sent, and the trimmed text goes last for refill on error.
     */
    private void onSendClick(View view)
    {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content))
        {
            return;
        }
        hideKeyboard();
        // collapse three consecutive line breaks to two
        while (content.contains("\n\n\n"))
        {
            content = content.replace("\n\n\n", "\n\n");
        }
        long fanFeedId = post.id;
        boolean check = StickerManager.getInstance().canSend(content, this, editText, articonButton, sendButton);
        final String newContent = F2FUtil.getInstance().composeComment(content).toString();
        if (check)
        {
            postComment(fanFeedId, newContent, 0, null, content);
        }
        SysApplication.getInstance().analyticsClient.trackProperty(
                "FanCommentInputSendTap",
                new Property()
                        .withPostId(fanFeedId)
                        .withTagCounts(F2FUtil.getInstance().getNumTags())
        );
        editText.setText("");
        F2FUtil.getInstance().clearEntries();
    }

    /**
     * Gaining focus shrinks the video to its small size.
     */
    private void onEditFocusChanged(View view, boolean focused)
    {
        if (focused)
        {
            minimizeVideo();
        }
    }

    /**
     * Clicks also shrink the video, which covers taps while the input already has focus.
     */
    private void onEditTextClick(View view)
    {
        minimizeVideo();
    }


    /**
     * The set itself is unused here; any change to hidden fans redraws the list.
     */
    private void onCommentsChanged(Set<Long> commentIds)
    {
        if (commentAdapter != null)
        {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses at most 20 comments per response, and more than 20 means another page exists: 21 items
     * keep 20 and set hasMoreComments, 20 items clear it. Known ids are skipped, top-fan instances
     * from commentsById are reused, and other comments get a cached entry. Only newly added
     * comments are returned.
     */
    private List<FanFeedComment> appendComments(List<FanFeedComment> commentList, boolean replaceIfExisted)
    {
        List<FanFeedComment> appendedList = new ArrayList<>();
        List<FanFeedComment> displayedComments = post.getComments();
        if (commentList != null)
        {
            int count = commentList.size();

            if (count > 20)
            {
                hasMoreComments = true;
                count = 20;
            } else
            {
                hasMoreComments = false;
            }
            if (replaceIfExisted)
            {
                displayedComments.clear();
                loadedCommentIds.clear();
            }
            for (int i = 0; i < count; i++)
            {
                FanFeedComment comment = commentList.get(i);
                long commentId = comment.getCommentId();
                if (loadedCommentIds.contains(commentId))
                {
                    continue;
                }
                loadedCommentIds.add(commentId);
                int index = commentsById.indexOfKey(commentId);
                if (index >= 0)
                {
                    FanFeedComment cached = commentsById.valueAt(index);
                    displayedComments.add(cached);
                    appendedList.add(cached);
                } else
                {
                    buildCommentEntry(comment, 21);
                    displayedComments.add(comment);
                    appendedList.add(comment);
                }
            }

        }
        return appendedList;
    }
}
