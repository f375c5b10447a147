/*
 * Shows one feed post's comment thread, with an optional video player above the list, a comment
 * box with a sticker panel and mention tagging, and the "superstar" boost controls. The post comes
 * from the shared feed view model by the "postId" extra. If it is not there yet, it is fetched,
 * and the LiveData observer's onPostLoaded runs the setup that onCreate could not. initPostState →
 * initViews must run before anything touches bound views, post, or commentAdapter. Comment pages,
 * boost entries and the user's own BoostEntry are kept on the post and in the application's feed
 * cache. onPause writes the newest three comments back to the post and republishes it.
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
import android.util.TypedValue;
import android.view.Gravity;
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

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedPost.PostTypeEnum;
import io.swagger.client.feed.model.FeedStarUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.escapexAPI.CommentUploadCallback;
import mobi.quarador.music.escapexAPI.CommentUploadTask;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.articon.OnKeyboardChangeListener;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.BackEvent;
import mobi.quarador.music.standard.event.RangeEvent;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.CommentAdapter;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.CancelableClickListener;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.LineUtils;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlaylistCallback so it can be passed to PermissionHelper.onRequestPermissionsResult.
 * onItemsInserted and onItemsChanged then receive the storage-permission results for the sticker
 * panel.
 */
public class CommentActivity extends BaseHeaderActivity implements PlaylistCallback {
    /**
     * Created at field initialisation with this Activity as context. Load-more decisions read its
     * first visible position, and ToggleEvent switches its scrollEnabled flag.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    @BindView(R.id.comment_recyclerview)
    LoadMoreRecyclerView recyclerView;
    @BindView(R.id.boost_button)
    ImageView boostButton;
    @BindView(R.id.comment_swipelayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.comment_video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.zoom_switch)
    ImageView zoomSwitch;
    @BindView(R.id.video_stub)
    View videoStub;
    @BindView(R.id.vCommentFooter)
    View vCommentFooter;
    @BindView(R.id.header_layout)
    ViewGroup header;
    @BindView(R.id.comment_editText)
    public EditText editText;
    @BindView(R.id.comment_my_star_count)
    TextView myStarCountView;
    @BindView(R.id.articon_button)
    ImageView articonButton;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.root_view)
    RelativeLayout rootViewLayout;
    @BindView(R.id.comment_layout)
    ConstraintLayout commentLayout;
    @BindView(R.id.main_cover_layout)
    RelativeLayout mainCoverLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * The shared player view that EMVideoManager hands out for this post. It stays null for posts
     * that are neither VIDEO nor LIVE, and every video path checks isVideoPost or null first.
     */
    VideoPlayer videoView;
    /**
     * True from the start of loadComments until its callback finishes. reloadComments refuses to
     * start a second full load while it is set.
     */
    boolean initialLoadRunning;
    /**
     * Guards loadMoreComments so only one page request is in flight; cleared on both success and
     * error.
     */
    boolean loadingMore;
    /**
     * Set by reloadComments. It keeps loadComments from showing the centre progress bar, and it
     * makes hideLoading call loadMoreComplete on the list so the list's own loading indicator
     * stops.
     */
    boolean isRefreshing;
    CommentAdapter commentAdapter;
    /**
     * Makes the player setup in onWindowFocusChanged run once per post initialisation;
     * onPostLoaded resets it to false before re-initialising.
     */
    private boolean focusHandled;
    /**
     * The running shrink/grow animation, or null once it ends or is cancelled.
     */
    AnimatorSet zoomAnimator;
    /**
     * True while the video is scaled down to 0.4 in the corner. It hides the zoom switch and
     * control bar, locks portrait, and blocks fullscreen on rotation.
     */
    private boolean isSmallVideo;
    private boolean isVideoPost;
    private Handler handler;
    /**
     * Read from the "postId" extra; -1 when the extra is absent, which onCreate treats as a
     * missing post.
     */
    private long postId;
    private ProgressDialog loadingDialog;
    private boolean isFullscreen;
    private boolean videoPrepared;
    /**
     * Whether the video should restart on return. onPause records whether the player was playing;
     * resumeVideo only starts playback when this is true.
     */
    private boolean shouldResumeVideo;
    public String commentsMessage;
    public String starUsersMessage;
    /**
     * From the "zoomVideoToSmall" intent extra. While set, resumeVideo minimizes the video and
     * startVideoPlayback does not start it. onStop clears it, so it affects only the first visit.
     */
    private boolean zoomVideoToSmall;
    FeedPost2 post;
    long mentionUserId;
    String mentionName;
    /**
     * Paging offset for getComments. It grows by 20 after each successful fetch (initial or more),
     * and reloadComments sets it back to 0.
     */
    int commentOffset = 0;
    private boolean resumedFromStickers;

    /**
     * Width and height the video layout had before fullscreen, restored when leaving it. A height
     * of 0 means nothing was saved, and the restore is skipped. RangeEvent also writes here while
     * fullscreen.
     */
    private FrameLayout.LayoutParams savedVideoLayoutParams;
    /**
     * Counts player errors so only the first three are logged.
     */
    private int errorCount;
    /**
     * Set when the video becomes ready while the app is not in the foreground; onResume consumes
     * it and starts playback then.
     */
    private boolean pendingVideoStart;

    /**
     * Static, so the flag is shared by every instance. While true, scrolling and swipe-refresh do
     * not request older comments. loadComments and loadMoreComments set it from the page size:
     * more than 20 items means more may follow.
     */
    public static boolean noMoreComments;
    PopupWindow boostPopup;
    /**
     * The current user's BoostEntry for this post. getMySuperstar2 fills it lazily from the feed
     * cache or creates it; loadComments replaces it when the user appears among the star users.
     */
    BoostEntry mySuperstar;
    /**
     * Id of the latest comment the user (as non-artist) posted here. When non-zero, onPostLoaded
     * rebuilds the adapter lists and scrolls to the user's boost row instead of a plain setPost.
     */
    public long lastUserCommentId = 0L;

    ArticonPopup stickerPanel;

    /**
     * States for the sticker storage-permission flow. DEFAULT is the first attempt,
     * STICKER_PENDING is a retry after the explanation dialog, and KEYBOARD means permission is
     * given up and the sticker button opens the keyboard.
     */
    private final int STATE_DEFAULT = 0;
    private final int STATE_STICKER_PENDING = 1;
    private final int STATE_KEYBOARD = 2;
    private int permissionState = STATE_DEFAULT;

    /**
     * When true, onBackPressed returns RESULT_OK with an "isBoostChange" extra so the caller can
     * refresh.
     */
    public boolean isBoostChanged;
    /**
     * Runs updateOrientation. scheduleHide posts it with a delay and removeHideCallback cancels
     * it.
     */
    private Runnable orientationRunnable;
    /**
     * True when the post was already in the view model during onCreate, so initPostState has run.
     * onPostLoaded then skips a second initialisation, and it clears the flag afterwards.
     */
    private boolean pendingInit;

    /**
     * The runnable is built here rather than at the field declaration because it captures an
     * instance method.
     */
    public CommentActivity() {
        orientationRunnable = () -> updateOrientation();
    }

    /**
     * Locks portrait when the manager reports a portrait video. Otherwise it lets the sensor
     * rotate, so turning the device can reach onConfigurationChanged and switch to fullscreen.
     */
    private void updateOrientation() {
        setRequestedOrientation(EMVideoManager.getOrCreateInstance().isPortrait() ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Keeps at most one non-cancelable loading dialog. A show request while one exists does
     * nothing, and hiding drops the reference so the next show builds a new dialog. No dialog is
     * created once the Activity is finishing.
     */
    public final void showLoading(boolean shouldShow) {
        if (shouldShow) {
            if (loadingDialog == null && !this.isFinishing()) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.uv_loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance();
        // Portrait is locked at start; updateOrientation later unlocks it through scheduleHide for
        // landscape-capable videos.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.notzz_comment_list);

        postId = getIntent().getLongExtra("postId", -1);
        // The observer is registered before the post is looked up, so an updatePost from the fetch
        // below reaches onPostLoaded, which then performs the initialisation.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(this, this::onPostLoaded);
        SysApplication.getInstance().hideFansViewModel.getHiddenFansLiveData().observe(this, this::onSetChanged);
        post = SysApplication.getInstance().feedPostsViewModel.getPost(postId);
        // Without a cached post, no view is bound yet. Only the loading dialog is shown until the
        // fetched post arrives through the observer.
        if (post == null) {
            showLoading(true);
            // -1 is the default used when the intent carried no id.
            if (postId == -1) {
                ToastUtil.makeToast(this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                finish();
            }
            // A successful fetch is wrapped in FeedPost2 and published through the view model, not
            // used directly. The observer then calls onPostLoaded, and with pendingInit false and
            // updateSource 0 that runs initPostState.
            ApiCenter.getInstance().fetchPost(postId, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof FeedGetPostResponse) {
                        FeedPost post = ((FeedGetPostResponse) object).getData();
                        FeedPost2 post2 = new FeedPost2(post);
                        showLoading(false);
                        SysApplication.getInstance().feedPostsViewModel.updatePost(post2);
                    } else {
                        // Any other response type is handled like a failure: toast and finish.
                        onError(object);
                    }
                }

                @Override
                public void onError(Object object) {
                    showLoading(false);
                    ToastUtil.makeToast(CommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            // Marks that initialisation is done here, so the observer's delivery of this same post
            // does not initialise a second time.
            pendingInit = true;
            initPostState();
        }
        SysApplication.getInstance();
    }

    /**
     * Resets per-post state, then binds and configures views through initViews. It creates the
     * Handler used for the orientation timer and for the delayed boosted-row reset. It is called
     * from onCreate or, after a fetch, from onPostLoaded.
     */
    private void initPostState() {
        noMoreComments = false;
        isFullscreen = false;
        errorCount = 0;
        savedVideoLayoutParams = new FrameLayout.LayoutParams(0, 0);
        handler = new Handler();
        initViews();
        // Must follow initViews, because initViews reads zoomVideoToSmall from the intent. A visit
        // that starts minimized does not auto-resume the video.
        shouldResumeVideo = !zoomVideoToSmall;
        if (SysApplication.getInstance().isNotificationOn()) {
            SysApplication.getInstance().setNotificationEnabled(false);
        }
    }

    @Override
    public void onStop() {
        // Clearing it here limits the start-minimized request to the first time the screen is
        // shown.
        zoomVideoToSmall = false;
        EMVideoManager.getOrCreateInstance().needToRequestAudio = false;
        super.onStop();
    }

    /**
     * Runs on both a tap and on gaining focus. It logs the input tap and shrinks the video so the
     * keyboard and the list have room.
     */
    private void trackInputTap() {
        SysApplication.getInstance().analyticsClient.track("CommentInputTap", new Property().withPostId(post.getPostId()));
        minimizeVideo();
    }

    /**
     * Binds views with ButterKnife and wires the input, the list, the sticker and boost buttons,
     * and the video. Everything later that uses bound fields, post or commentAdapter depends on
     * this having run.
     */
    private void initViews() {
        SysApplication.getInstance();
        ButterKnife.bind(this);
        setHeaderTitle(R.string.comment);

        videoLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.comment_hint);

        editText.setOnClickListener(v -> trackInputTap());
        // Swaps the send and sticker buttons on whether the box is empty, and limits the text to
        // eight lines. With more than seven separators, a newly typed separator is removed. Any
        // other insertion, such as a multi-line paste, is cut off from the position findNthNewline
        // returns for 7 to the end.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                    articonButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    articonButton.setVisibility(View.GONE);
                }
                int lineSeparator = LineUtils.countLineSeparators(s);
                if (lineSeparator > 7) {
                    int position = LineUtils.findNthNewline(s.toString(), 7);
                    if (position != -1) {
                        CharSequence lastChar = s.subSequence(start, start + count);
                        // Comparing the inserted chunk to the platform line separator tells a
                        // single Enter press apart from pasted text.
                        if (lastChar.toString().equals(System.getProperty("line.separator"))) {
                            // Deleting inside onTextChanged calls this watcher again. The second
                            // call sees at most seven separators and changes nothing more.
                            editText.getText().delete(start, start + count);
                        } else {
                            editText.getText().delete(position, s.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                trackInputTap();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // Optional mention target passed by the caller. loadComments inserts the mention once
            // comments have loaded; 0 means none.
            mentionUserId = intent.getLongExtra("mentionUserId", 0);
            mentionName = intent.getStringExtra("mentionName");
            zoomVideoToSmall = intent.getBooleanExtra("zoomVideoToSmall", false);
        }
        // Both VIDEO and LIVE posts get the player; all video paths test this flag.
        isVideoPost = post.getPostType() == PostTypeEnum.VIDEO || post.getPostType() == PostTypeEnum.LIVE;
        // Blocks load-more until loadComments has seen the first page size and decided whether
        // older pages exist.
        noMoreComments = true;
        // Shows the post's cached top comments and moves featured ones into their boost entries
        // before the network result replaces them.
        mergeTopComments();
        loadComments();
        commentAdapter = new CommentAdapter(this);
        // Pull-to-refresh does not reload. It fetches the next older page and prepends it through
        // loadMoreComments.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadMoreComments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        // Any change in the list's bottom edge, such as the keyboard resizing the window, scrolls
        // back to the last item so the newest comment stays visible.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom != oldBottom) {
                scrollToItem(-1);
            }
        });
        // The list's own loading gesture restarts from the first page through reloadComments.
        recyclerView.setOnLoadingListener(() -> reloadComments());
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrolledUp() {
                SysApplication.getInstance().analyticsClient.track("CommentSwipe", new Property().withPostId(post.getPostId()).withSwipeOption(Property.SwipeOption.up));
            }

            @Override
            public void onScrolledDown() {
                SysApplication.getInstance().analyticsClient.track("CommentSwipe", new Property().withPostId(post.getPostId()).withSwipeOption(Property.SwipeOption.down));
                // Older comments are fetched only while there may be more and the first visible
                // row is within the top ten positions.
                if (!noMoreComments && layoutManager.findFirstVisibleItemPosition() < 10) {
                    loadMoreComments();
                }
            }
        });
        initStickerPanel();
        articonButton.setOnClickListener(this::onArticonClick);
        // Artists have no length cap; everyone else is limited to 500 characters.
        if (!SysApplication.getInstance().isArtist()) {
            final InputFilter[] FILTER = new InputFilter[1];
            FILTER[0] = new InputFilter.LengthFilter(500);
            editText.setFilters(FILTER);
        }

        sendButton.setOnClickListener(this::sendComment);
        F2FUtil.getInstance().addTagging(editText, this);
        // The expansion values are passed to UiUtil; the boost button gets a much wider left
        // extension than the other two buttons.
        UiUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(boostButton, 200, 10, 20, 10, this);
        bindBoostButton();
        zoomSwitch.setOnClickListener(this::onZoomClick);

        // For video posts the shared player is retargeted at this post: tracking URL, a feed id of
        // -1, and the player view for this post id. It starts muted and startVideoPlayback unmutes
        // it. Portrait videos use centre-crop scaling. Non-video posts reset the shared player
        // instead.
        if (isVideoPost) {
            EMVideoManager.getOrCreateInstance().trackedUrl = post.getTrackingUrl();
            EMVideoManager.getOrCreateInstance().feedId = -1;
            videoView = EMVideoManager.getOrCreateInstance().videoViewForFeed(post.getPostId());
            videoView.setVideoURI(Uri.parse(post.getVideoUrl()));
            EMVideoManager.getOrCreateInstance().setMuted(true);
            EMVideoManager.getOrCreateInstance().activity = this;
            if (EMVideoManager.getOrCreateInstance().isPortrait()) {
                videoView.setScaleType(ScaleType.CENTER_CROP);
            }
        }
        else {
            EMVideoManager.getOrCreateInstance().resetPlayer();
        }
        SysApplication.getInstance();
    }

    /**
     * Full reload from the first page. Skipped while an initial load is still running. It clears
     * the highlighted boost row and the pending mention, resets the offset, and re-shows the
     * user's boost count before calling loadComments.
     */
    private void reloadComments() {
        isRefreshing = true;
        if (!initialLoadRunning) {
            if (commentAdapter != null) {
                commentAdapter.boostedPosition = -1;
            }
            noMoreComments = true;
            mentionUserId = 0;
            commentOffset = 0;
            updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
            loadComments();
        }
    }

    /**
     * Both storage permissions must already be granted to open the sticker panel. Otherwise the
     * flow starts in STATE_DEFAULT, which requests them and can later show an explanation.
     */
    private void onArticonClick(View v) {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            showStickerPanel();
        } else {
            handleStorageState(STATE_DEFAULT);
        }
    }

    private void onZoomClick(View view) {
        toggleVideoZoom(true);
    }

    /**
     * Switches the video area between fullscreen and its saved size; ignored for non-video posts.
     * Entering saves the current width and height and sets both to -1 (MATCH_PARENT), hiding the
     * zoom switch and comment box. Leaving restores the saved size if one exists. The stub below
     * always copies the final size so the list keeps its distance from the video.
     */
    public final void setVideoFullscreen(boolean shouldFull) {
        if (!isVideoPost) {
            return;
        }
        isFullscreen = shouldFull;
        ViewGroup.LayoutParams fullScreenFrameParams = videoLayout.getLayoutParams();
        if (isFullscreen) {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(true);
            savedVideoLayoutParams.width = fullScreenFrameParams.width;
            savedVideoLayoutParams.height = fullScreenFrameParams.height;
            fullScreenFrameParams.width = -1;
            fullScreenFrameParams.height = -1;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        } else {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(false);
            if (savedVideoLayoutParams.height != 0) {
                fullScreenFrameParams.width = savedVideoLayoutParams.width;
                fullScreenFrameParams.height = savedVideoLayoutParams.height;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(isSmallVideo ? View.GONE : View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        // A positive height below 8 px is replaced by 200 dp; for example 5 px becomes
        // dpToPx(200). MATCH_PARENT (-1) is not affected because it is negative.
        if (fullScreenFrameParams.height > 0 && fullScreenFrameParams.height < 8) {
            fullScreenFrameParams.height = SysApplication.getInstance().dpToPx(200);
        }
        videoLayout.setLayoutParams(fullScreenFrameParams);

        ViewGroup.LayoutParams videoStubParams = videoStub.getLayoutParams();
        videoStubParams.width = fullScreenFrameParams.width;
        videoStubParams.height = fullScreenFrameParams.height;
        videoStub.setLayoutParams(videoStubParams);

        // The header is hidden in both directions; onResume shows it again only for non-video
        // posts.
        header.setVisibility(View.GONE);
        mainCoverLayout.invalidate();
        // The player view is told to re-layout after the container size changed.
        EMVideoManager.getOrCreateInstance().exoView.refreshLayout();
    }

    /**
     * Cancels a pending orientation update, used when the video is minimized and must stay
     * portrait.
     */
    public final void removeHideCallback() {
        handler.removeCallbacks(orientationRunnable);
    }

    /**
     * Restarts the 3000 ms timer. Removing first means repeated calls lead to a single
     * updateOrientation run, three seconds after the last call.
     */
    public final void scheduleHide() {
        handler.removeCallbacks(orientationRunnable);
        handler.postDelayed(orientationRunnable, 3 * 1000);
    }

    /**
     * Rotation to landscape enters fullscreen only for a non-portrait video that is not minimized;
     * any other orientation leaves fullscreen. A minimized video cancels the timer and forces
     * portrait back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFullscreen = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!EMVideoManager.getOrCreateInstance().isPortrait() && !isSmallVideo) {
                isFullscreen = true;
                setVideoFullscreen(true);
            }
        } else {
            setVideoFullscreen(false);
        }

        if (isSmallVideo) {
            removeHideCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The result is forwarded to PermissionHelper with this Activity, which reports back through
     * onItemsInserted and onItemsChanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only the first preparation can auto-start, and only when the global play-on-start switch is
     * on. If the app is not in the foreground, the start waits in pendingVideoStart until
     * onResume.
     */
    private void onVideoPrepared() {
        if (SysApplication.switchVideoPlayOnStart && !videoPrepared) {
            if (ForegroundMonitor.instance.refreshForeground()) {
                startVideoPlayback();
            } else {
                pendingVideoStart = true;
            }
        }
        videoPrepared = true;
    }

    /**
     * On completion the player rewinds and pauses. In landscape, requesting portrait lets
     * onConfigurationChanged leave fullscreen; in portrait, fullscreen is left directly. The
     * orientation timer is then restarted.
     */
    private void onVideoCompleted() {
        videoView.seekTo(0);
        videoView.pause();
        EMVideoManager.getOrCreateInstance().stopTracking();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setVideoFullscreen(false);
        }
        EMVideoManager.getOrCreateInstance().fullscreen = false;
        scheduleHide();
    }

    /**
     * Logs only the first three errors; errorCount keeps counting after that.
     */
    private boolean onVideoError(Exception error) {
        if (errorCount++ < 3) {
            Log.e("CommentActivity", "getVideoView - onError");
        }
        return false;
    }

    /**
     * Called after layout and on resume. It leaves fullscreen, minimizes first if the caller asked
     * for a small start, and shows controls only for a full-size video. Playback restarts only
     * when it was playing at pause, the player is prepared and idle, and play-on-start is enabled.
     */
    final void resumeVideo() {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            setVideoFullscreen(false);
            if (zoomVideoToSmall && !isSmallVideo) {
                minimizeVideo();
            }
            EMVideoManager.getOrCreateInstance().setControlBarVisible(!isSmallVideo);
            if (shouldResumeVideo &&
                    videoPrepared &&
                    !videoView.isPlaying() &&
                    SysApplication.switchVideoPlayOnStart) {
                startVideoPlayback();
            }
        }
    }

    /**
     * Hides the control bar for minimized or start-small videos. With zoomVideoToSmall set, the
     * video is not started, timed or unmuted, yet tracking is still started.
     */
    private void startVideoPlayback() {
        EMVideoManager.getOrCreateInstance().setControlBarVisible(!(zoomVideoToSmall || isSmallVideo));
        if (!zoomVideoToSmall) {
            videoView.start();
            EMVideoManager.getOrCreateInstance().startTimer();
            EMVideoManager.getOrCreateInstance().setMuted(false);
        }
        EMVideoManager.getOrCreateInstance().startTracking();
    }

    /**
     * Request code 200 matches the annotation. With both permissions granted it opens the panel;
     * otherwise it asks for them, and the outcome comes back through onRequestPermissionsResult.
     */
    @PermissionRequest(200)
    private void checkWriteExternalStorage() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(this, permissions)) {
            showStickerPanel();
        } else {
            PermissionHelper.requestPermissions(this, 200, permissions);
        }
    }

    @Override
    public void onItemsInserted(int action, final List<String> perms) {
        new StringBuilder("onPermissionsGranted:").append(action).append(":").append(perms.size());
    }

    /**
     * On the first denial (STATE_DEFAULT) a dialog explains why storage is needed. OK retries in
     * STATE_STICKER_PENDING and cancel switches to keyboard mode. A denial after the retry goes
     * straight to keyboard mode because the state is no longer DEFAULT.
     */
    @Override
    public void onItemsChanged(int action, final List<String> perms) {
        new StringBuilder("onPermissionsDenied:").append(action).append(":").append(perms.size());
        if (permissionState == STATE_DEFAULT) {
            DialogUtil.showConfirmDialog(this, getString(R.string.permission_storage), getString(R.string.ok), new CancelableClickListener() {
                @Override
                public void onButtonClick() {
                    handleStorageState(STATE_STICKER_PENDING);
                }

                @Override
                public void onCancel() {
                    handleStorageState(STATE_KEYBOARD);
                }
            });
        } else {
            handleStorageState(STATE_KEYBOARD);
        }
    }

    /**
     * The state is stored before acting so that a later denial in onItemsChanged can tell a first
     * attempt from a retry.
     */
    private void handleStorageState(int permissionState) {
        this.permissionState = permissionState;
        switch (permissionState) {
            case STATE_DEFAULT:
            case STATE_STICKER_PENDING:
                checkWriteExternalStorage();
                break;
            case STATE_KEYBOARD:
                // Keyboard mode: the sticker button shows a keyboard icon and now only opens the
                // soft keyboard.
                articonButton.setImageResource(R.drawable.keyboard_icon);
                articonButton.setOnClickListener(this::onBackClick);
                break;
        }
    }

    /**
     * Makes the input focusable, focuses it and asks the input method to show the keyboard; flag 1
     * is SHOW_IMPLICIT.
     */
    private void onBackClick(View view) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
            ((InputMethodManager) service).showSoftInput(editText, 1);
        }
    }

    /**
     * Only shrinks; an already minimized video stays as it is. Passing false keeps this automatic
     * shrink out of the zoom analytics, and toggleVideoZoom ignores non-video posts.
     */
    private void minimizeVideo() {
        new StringBuilder("minimizeVideo - isSmallVideo: ").append(isSmallVideo);
        if (!isSmallVideo) {
            toggleVideoZoom(false);
        }
    }

    /**
     * The panel is anchored on the cover layout and starts watching the keyboard at once, so its
     * keyboardOpen flag is current when the button is first tapped.
     */
    private void initStickerPanel() {
        stickerPanel = new ArticonPopup(mainCoverLayout, this);
        stickerPanel.watchKeyboard();
    }

    /**
     * Loads the stickers and wires dismissal, keyboard-hidden and selection handlers. It then
     * points the sticker button at onLeftHeaderClick and clicks it, so the first call opens the
     * panel right away. Touching the input dismisses the panel.
     */
    private void showStickerPanel() {
        if (stickerPanel == null) {
            return;
        }
        stickerPanel.loadContent();
        stickerPanel.setOnDismissListener(() -> resetArticonIcon());
        stickerPanel.keyboardListener = new OnKeyboardChangeListener() {
            @Override
            public void onKeyboardHidden() {
                if (stickerPanel != null && stickerPanel.isShowing()) {
                    stickerPanel.dismiss();
                }
            }
        };
        stickerPanel.clickListener = this::onStickerSelected;
        articonButton.setOnClickListener(this::onLeftHeaderClick);
        editText.setOnTouchListener(this::onCoverTouch);
        articonButton.performClick();
    }

    private void resetArticonIcon() {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * Hides the keyboard and sends the sticker file name as an Articon comment. Sending happens
     * only when StickerManager.canSend allows it, and no composed text is passed.
     */
    private void onStickerSelected(File saveFile) {
        hideKeyboard();
        String fileName = saveFile.getName();
        boolean sentFromArticon = StickerManager.getInstance().canSend(fileName,
                CommentActivity.this,
                editText,
                articonButton,
                sendButton);
        if (sentFromArticon) {
            postComment(post.getPostId(), fileName, CommentType.Articon, null);
        }
    }

    /**
     * Toggles the sticker panel. With the keyboard already up, the panel is shown at its anchor.
     * Otherwise the input is focused, the panel is queued with showWhenReady and the keyboard is
     * requested so the panel can take its place. The video is shrunk as well. Both paths change
     * the icon to a keyboard.
     */
    private void onLeftHeaderClick(View view) {
        if (stickerPanel.isShowing()) {
            stickerPanel.dismiss();
        } else {
            SysApplication.getInstance().analyticsClient.track("CommentInputStickerTap");
            if (stickerPanel.keyboardOpen) {
                stickerPanel.showAtAnchor();
                articonButton.setImageResource(R.drawable.keyboard_icon);
            } else {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                stickerPanel.showWhenReady();
                Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (service instanceof InputMethodManager) {
                    ((InputMethodManager) service).showSoftInput(editText, 1);
                }
                articonButton.setImageResource(R.drawable.keyboard_icon);
                minimizeVideo();
            }
        }
    }

    /**
     * Dismisses the sticker panel on any touch of the input; returning false lets the touch still
     * reach the EditText so the caret and keyboard work.
     */
    private boolean onCoverTouch(View view, MotionEvent motionEvent) {
        if (stickerPanel != null) {
            stickerPanel.dismiss();
        }
        return false;
    }

    /**
     * Animates the video between full size and a corner thumbnail over 300 ms. The pivot is the
     * top-right corner, so scaling 1→0.4 keeps that corner in place: a 1000 px wide layout ends
     * 400 px wide near the right edge, shifted 10 px left and 10 px down. Growing runs the same
     * values backwards.
     */
    private void animateVideoLayout(boolean shouldSmall) {
        videoLayout.setPivotX(videoLayout.getWidth());
        videoLayout.setPivotY(0);

        float startX = 0;
        float endX = -10;
        float startY = 0;
        float endY = 10;
        float startScale = 1f;
        float endScale = 0.4f;
        if (shouldSmall) {
            // Minimizing enables autoPlay, hides the controls, stops the orientation timer and
            // locks portrait, since a thumbnail must never go fullscreen.
            isSmallVideo = true;

            zoomSwitch.setVisibility(View.GONE);
            EMVideoManager.getOrCreateInstance().autoPlay = true;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(false);
            removeHideCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Growing restores the controls and restarts the orientation timer, so rotating to
            // landscape is allowed again after three seconds.
            isSmallVideo = false;

            zoomSwitch.setVisibility(View.VISIBLE);
            EMVideoManager.getOrCreateInstance().autoPlay = false;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(true);
            scheduleHide();

            startX = -10;
            endX = 0;
            startY = 10;
            endY = 0;
            startScale = 0.4f;
            endScale = 1f;
        }

        zoomAnimator = new AnimatorSet();
        zoomAnimator.play(ObjectAnimator.ofFloat(videoLayout,
                View.X,
                startX,
                endX)).with(ObjectAnimator.ofFloat(videoLayout,
                View.Y,
                startY,
                endY)).with(ObjectAnimator.ofFloat(videoLayout,
                View.SCALE_X,
                startScale,
                endScale)).with(ObjectAnimator.ofFloat(videoLayout,
                View.SCALE_Y,
                startScale,
                endScale));
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomAnimator = null;

                // The stub that reserves space above the list returns only after the grow
                // animation ends, so the list does not jump before the video covers that space.
                if (!shouldSmall) {
                    videoStub.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomAnimator = null;
            }
        });
        zoomAnimator.start();

        // On shrink the stub goes away at once, letting the list use the freed space during the
        // animation.
        if (shouldSmall) {
            videoStub.setVisibility(View.GONE);
        }

        zoomSwitch.setVisibility(shouldSmall ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends a "CommentVideoToggleTap" event with the post id and the target size, "small" or
     * "original".
     */
    private static void trackZoomToggle(boolean toSmall, long postId) {
        new StringBuilder("doZoomToggleTracking - toSmall: ").append(toSmall).append(", postId: ").append(postId);
        Property property = new Property();
        property.addProperty("postid", String.valueOf(postId));
        property.addProperty("to", toSmall ? "small" : "original");
        SysApplication.getInstance().analyticsClient.track("CommentVideoToggleTap", property);
    }

    /**
     * Flips between the minimized and full-size video and optionally records the direction; posts
     * without video are ignored.
     */
    private void toggleVideoZoom(boolean track) {
        if (isVideoPost) {
            boolean toSmall = !isSmallVideo;
            if (track) {
                trackZoomToggle(toSmall, post.getPostId());
            }
            animateVideoLayout(toSmall);
        }
    }

    /**
     * Back is handled in priority order. An open tagging layout is closed first, then fullscreen
     * video is exited. If a boost row is highlighted, the list scrolls to it and the highlight
     * clears 200 ms later. Only then does the screen close, returning RESULT_OK with
     * "isBoostChange" when boosts changed.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (rl.isShown()) {
            rl.setVisibility(View.GONE);
        } else {
            if (isVideoPost && isFullscreen) {
                setVideoFullscreen(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                EMVideoManager.getOrCreateInstance().fullscreen = false;
                scheduleHide();
            } else {
                if (commentAdapter != null && commentAdapter.boostedPosition != -1) {
                    scrollToItem(commentAdapter.boostedPosition);
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // The Handler may be null when back is pressed before initPostState ran, so it
                    // is created on demand.
                    handler.postDelayed(this::clearAdapterState, 200);
                } else {
                    hideKeyboard();
                    if (isBoostChanged) {
                        Intent intent = getIntent();
                        intent.putExtra("isBoostChange", isBoostChanged);
                        setResult(RESULT_OK, intent);
                    }
                    super.onBackPressed();
                    FreqUtil.getInstance().browseTimes.put(1, 1);
                    if (isVideoPost) {
                        // Video posts leave with the slide-out-right animation instead of the
                        // default transition.
                        overridePendingTransition(0, R.anim.slide_out_right);
                    }
                }
            }
        }
    }

    private void clearAdapterState() {
        commentAdapter.clearBoostedPosition();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Does nothing while the post is still being fetched. onPostLoaded calls this method again
     * once the post exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (post == null) {
            return;
        }
        if (resumedFromStickers && stickerPanel != null) {
            resumedFromStickers = false;
            stickerPanel.loadContent();
        }
        Intent intent = getIntent();
        Property.PVSource source = Property.PVSource.organic;
        // The "source" extra is read once and removed. Later resumes of the same screen report
        // organic instead of counting the deeplink or activity source again.
        if (intent != null && intent.hasExtra("source")) {
            String value = intent.getStringExtra("source");
            if (Property.PVSource.deeplink.toString().equals(value)) {
                source = Property.PVSource.deeplink;
            } else if (Property.PVSource.activity.toString().equals(value)) {
                source = Property.PVSource.activity;
            }
            intent.removeExtra("source");
        }
        SysApplication.getInstance().analyticsClient.track("CommentPV", new Property().withPostSource(post.getPostId(), source));
        // Video posts hide the header; the stub and zoom switch appear only for a full-size video.
        header.setVisibility(isVideoPost ? View.GONE : View.VISIBLE);
        videoStub.setVisibility(isVideoPost && !isSmallVideo ? View.VISIBLE : View.GONE);
        zoomSwitch.setVisibility(isVideoPost && !isSmallVideo ? View.VISIBLE : View.GONE);
        EMVideoManager.getOrCreateInstance().autoPlay = isSmallVideo;
        if (isSmallVideo) {
            removeHideCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (commentAdapter != null) {
            commentAdapter.updateTagging();
        }
        // A prepared, paused video regains controls and audio focus and goes through resumeVideo,
        // which checks the remaining playback conditions.
        if (isVideoPost && videoPrepared && videoView != null && !videoView.isPlaying()) {
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(true);
            EMVideoManager.getOrCreateInstance().requestAudioFocus();
            resumeVideo();
        }
        // Registration is guarded because onResume can run more than once per registration,
        // including the manual call from onPostLoaded; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (pendingVideoStart) {
            pendingVideoStart = false;
            startVideoPlayback();
        }
    }

    /**
     * Before leaving, the newest three comments become the post's top comments and the post is
     * republished. The video's playing state is saved for resume, the player paused, audio focus
     * released, any tag query cancelled and tracking stopped.
     */
    @Override
    public void onPause() {
        if (post == null) {
            super.onPause();
            return;
        }
        // Only comments with a real id and a creation time qualify, taken from both the plain list
        // and the featured boost entries.
        List<FeedComment> tmp = new ArrayList<>();
        if (commentAdapter != null) {
            for (FeedComment comment : commentAdapter.comments) {
                if (comment.getCommentId() != 0 && comment.getCreatedAt() != null) {
                    tmp.add(comment);
                }
            }
            List<BoostEntry> posts = commentAdapter.featuredItems;
            for (BoostEntry item : posts) {
                if (item.comment != null && item.comment.getCommentId() != 0 && item.comment.getCreatedAt() != null) {
                    tmp.add(item.comment);
                }
            }
            Collections.sort(tmp,
                    (f1, f2) -> compareByCreatedAt(f1, f2));
            List<FeedComment> top = new ArrayList<>();
            // Walks the time-sorted list from the end, taking up to three distinct comments. Times
            // 1, 5, 3, 9 sort to 1, 3, 5, 9, pick 9, 5, 3, and the reverse below stores 3, 5, 9,
            // oldest first.
            for (int i = tmp.size(); i > 0; i--) {
                if (top.size() < 3 && !top.contains(tmp.get(i - 1))) {
                    top.add(tmp.get(i - 1));
                }
            }
            Collections.reverse(top);
            post.getTopComments().clear();
            post.setTopComments(top);
        }
        SysApplication.getInstance().feedPostsViewModel.updatePost(post);
        if (isVideoPost) {
            VideoPlayer videoPlayer = EMVideoManager.getOrCreateInstance().videoView;
            if (videoPlayer != null) {
                // Saving whether it was playing lets resumeVideo restart only a video the user had
                // left running.
                shouldResumeVideo = videoPlayer.isPlaying();
                videoPlayer.pause();
            }
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(false);
            EMVideoManager.getOrCreateInstance().abandonAudioFocus(this);
        }
        F2FUtil.getInstance().cancelQuery();
        if (EMVideoManager.getOrCreateInstance() != null) {
            EMVideoManager.getOrCreateInstance().stopTracking();
        }
        super.onPause();
    }

    /**
     * On the first focus after initialisation the shared player view is moved into this screen's
     * video frame. A view can have only one parent, so it is removed from any other first.
     * Listeners are attached and resumeVideo runs after the next layout, when sizes are known.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (post == null) {
            return;
        }
        if (hasFocus && !focusHandled) {
            focusHandled = true;

            if (isVideoPost) {
                if (videoView != null) {
                    EMVideoManager.getOrCreateInstance().setControlBarEnabled(true);
                    EMVideoManager.getOrCreateInstance().requestAudioFocus();
                    FrameLayout frameLayout = videoLayout;
                    ViewGroup parent = (ViewGroup) videoView.getParent();
                    if (parent == null || parent != frameLayout) {
                        if (parent != null) {
                            parent.removeView(videoView);
                        }
                        frameLayout.addView(videoView);
                    }
                    videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so setup runs once, not on every later
                            // layout pass.
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            videoView.setOnPreparedListener(() -> onVideoPrepared());
                            videoView.setOnCompletionListener(() -> onVideoCompleted());
                            videoView.setOnErrorListener(error -> onVideoError(error));
                            resumeVideo();
                        }
                    });
                }
                // With a player, portrait videos lock portrait and the orientation timer starts.
                // Without one, the video area and zoom switch are hidden.
                if (videoView != null) {
                    if (EMVideoManager.getOrCreateInstance() != null) {
                        if (EMVideoManager.getOrCreateInstance().isPortrait()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        scheduleHide();
                    }
                } else {
                    videoLayout.setVisibility(View.GONE);
                    zoomSwitch.setVisibility(View.GONE);
                }
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the scroll so it runs after pending layout. A position of -1, or any out-of-range
     * value, means the last item.
     */
    public final void scrollToItem(int position) {
        if (recyclerView == null || commentAdapter == null) {
            return;
        }
        recyclerView.post(() -> scrollToPositionNow(position));
    }

    /**
     * Clamps to the last index: with 15 items, position 20 or -1 scrolls to 14. After 100 ms it
     * tries to bring that row's boost options above the footer.
     */
    private void scrollToPositionNow(int position) {
        int count = commentAdapter.getItemCount() - 1;
        recyclerView.scrollToPosition((position >= 0 && position <= count) ? position : count);
        recyclerView.postDelayed(() -> scrollToBoostOption(position), 100);
    }

    /**
     * Acts only when no item is completely visible, which can happen when a tall row fills the
     * list. It then scrolls so the bottom of the row's boost option layout meets the top of the
     * comment footer. Option top 1400, height 100, footer top 1300 gives scrollBy(0, 200).
     */
    private void scrollToBoostOption(int position) {
        int visible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (visible != RecyclerView.NO_POSITION) {
            return;
        }
        View someViewInList = layoutManager.findViewByPosition(position);
        if (someViewInList == null || vCommentFooter == null) {
            return;
        }
        View boostOptionLayout = someViewInList.findViewById(R.id.vBoostOptionLayout);
        if (boostOptionLayout == null) {
            return;
        }
        int[] boostOptionLayoutXY = new int[2];
        boostOptionLayout.getLocationInWindow(boostOptionLayoutXY);

        int[] footerXY = new int[2];
        vCommentFooter.getLocationInWindow(footerXY);

        recyclerView.scrollBy(0, boostOptionLayoutXY[1] + boostOptionLayout.getHeight() - footerXY[1]);
    }

    /**
     * Uses the focused view's window token; with nothing focused there is no keyboard to close and
     * nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) service;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uploads a comment; post ids of 0 or below are ignored. The loading dialog stays up until one
     * of the three callbacks runs. The raw text is what gets stored and restored, while
     * composedText (mention markup, or null for stickers) is passed to execute.
     */
    private void postComment(long postId, final String text, CommentType type, final String composedText) {
        if (postId <= 0) {
            return;
        }
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Comments");

        showLoading(true);

        new CommentUploadTask(postId, type, text, new CommentUploadCallback() {
            @Override
            public void onSuccess(FeedComment comment) {
                StickerManager.getInstance().recordSent(text);
                if (type.equals(CommentType.Articon)) {
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("action", "emoji");
                } else if (type.equals(CommentType.Message)) {
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("action", "comment");
                }
                // On success the comment is appended to the top comments, and both the comment
                // count and the engagement count grow by one.
                post.getTopComments().add(comment);
                post.setCommentCount(post.getCommentCount() + 1);
                post.setEngagementCount(post.getEngagementCount() + 1);
                if (!comment.getAuthor().getArtist()) {
                    lastUserCommentId = comment.getCommentId();
                }
                // Artist comments simply join the plain list. A user's new comment becomes the one
                // shown on their boost entry, and their previously featured comment is put back
                // into the plain list if it has a real id and is not there yet, so it stays
                // visible.
                List<FeedComment> list = post.comments;
                if (comment.getAuthor().getArtist()) {
                    list.add(comment);
                } else {
                    BoostEntry boostEntry = getMySuperstar2();
                    FeedComment mySuperstarComment = boostEntry.comment;
                    if (mySuperstarComment != null) {
                        boolean commentInList = false;
                        for (FeedComment feedComment : list) {
                            if (feedComment.getCommentId().equals(mySuperstarComment.getCommentId())) {
                                commentInList = true;
                                break;
                            }
                        }
                        if (!commentInList && mySuperstarComment.getCommentId() != 0) {
                            list.add(mySuperstarComment);
                        }
                        boostEntry.setComment(comment);
                    } else {
                        // A first comment from the user gives the entry its comment. While fewer
                        // than 20 entries exist it is appended with rank size + 1, so with four
                        // entries it gets rank 5.
                        boostEntry.setComment(comment);
                        if (post.getBoostEntries().size() < 20) {
                            boostEntry.rank = post.getBoostEntries().size() + 1;
                            post.getBoostEntries().add(boostEntry);
                        }
                    }
                    boolean commentInList = false;
                    for (FeedComment feedComment : list) {
                        if (feedComment.getCommentId().equals(comment.getCommentId())) {
                            commentInList = true;
                            break;
                        }
                    }
                    if (!commentInList) {
                        list.add(comment);
                    }
                }
                showLoading(false);
                // Republishing the post makes onPostLoaded refresh the list; lastUserCommentId set
                // above makes it scroll to the user's row.
                SysApplication.getInstance().feedPostsViewModel.updatePost(post);
            }

            @Override
            public void onError(String error) {
                showLoading(false);
                Log.e("CommentActivity", "onFailed: " + error);
                // A failed text comment puts its text back only if the box is still empty, so
                // nothing typed since is overwritten.
                if (CommentType.Message.equals(type) && editText.getText().length() == 0) {
                    editText.setText(text);
                }
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil.makeToast(CommentActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBlocked() {
                showLoading(false);
                DialogUtil.showConfirmDialog(CommentActivity.this,
                        getString(R.string.feed_block_notify),
                        getString(R.string.ok),
                        null);
            }
        }).execute(composedText);
    }

    /**
     * Starts the plain list from the cached top comments and updates the cached star entries from
     * them. Then, for the first three boost entries at most (all of them if fewer), the comment
     * matching the entry's comment id is attached to the entry and taken out of the plain list.
     * This way a featured comment is not listed twice.
     */
    private void mergeTopComments() {
        post.comments.clear();
        post.comments.addAll(post.getTopComments());
        updateSuperstarFromComments(post.getTopComments());
        int first = post.getBoostEntries().size() < 3 ? post.getBoostEntries().size() : 3;
        for (int i = 0; i < first; i++) {
            for (FeedComment comment : post.comments) {
                if (((BoostEntry) post.getBoostEntries().get(i)).commentId == comment.getCommentId()) {
                    ((BoostEntry) post.getBoostEntries().get(i)).setComment(comment);
                    // Leaving the loop right after removal avoids iterating the list after it was
                    // changed.
                    post.comments.remove(comment);
                    break;
                }
            }
        }
    }

    /**
     * Fetches the first page of comments together with the star users; the response map uses the
     * keys "starUsers" and "comments". Errors show an ApiException dialog. Either way the progress
     * indicators are hidden and initialLoadRunning is cleared.
     */
    private void loadComments() {
        new StringBuilder("initialCommentData(), initRunning = ").append(initialLoadRunning);
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        initialLoadRunning = true;

        CommentActivity activity = CommentActivity.this;
        SysApplication.getInstance();
        ApiCenter.getInstance().getCommentsAndStarUsers(post.getPostId(), new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                SysApplication.getInstance();
                hideLoading();
                Map<String, FeedGetCommentsResponse> map = (Map<String, FeedGetCommentsResponse>) object;
                FeedGetCommentsResponse getStarUsersResponse = map.get("starUsers");
                List<FeedComment> initStarUserComments = getStarUsersResponse == null ? null : getStarUsersResponse.getData();
                List<BoostEntry> initStarUsers = new ArrayList<>();
                if (initStarUserComments != null) {
                    for (FeedComment comment : initStarUserComments) {
                        BoostEntry entry = BoostUtils.toBoostEntry(comment.getAuthor());
                        // An entry built from the author with no post id gets the id of the
                        // comment it came from.
                        if (entry.postId == 0) {
                            entry.postId = comment.getPostId();
                        }
                        entry.setComment(comment);
                        initStarUsers.add(entry);
                    }
                    if (initStarUserComments.size() > 0) {
                        starUsersMessage = getStarUsersResponse.getMessage();
                    }
                }
                // Boost entries are replaced only on a response code of 0, so a failed star-user
                // part keeps the previous entries.
                if (getStarUsersResponse != null && getStarUsersResponse.getCode() == 0) {
                    post.getBoostEntries().clear();
                    post.boostEntries = initStarUsers;
                }
                FeedGetCommentsResponse getCommentsResponse = map.get("comments");
                List<FeedComment> comments = getCommentsResponse == null ? null : getCommentsResponse.getData();
                List<FeedComment> initComments = new ArrayList<>();
                if (comments != null) {
                    // At most 20 comments are kept and their order reversed before they replace
                    // the post's list. The offset advances by one page of 20.
                    for (int i = 0; i < Math.min(comments.size(), 20); i++) {
                        initComments.add(comments.get(i));
                    }
                    Collections.reverse(initComments);
                    post.comments.clear();
                    post.comments.addAll(initComments);
                    commentOffset += 20;
                    if (comments.size() > 0) {
                        commentsMessage = getCommentsResponse.getMessage();
                    }
                }
                // This post's cached star entries are cleared and refilled from the fresh list.
                // The user's own entry updates the post's boosted count and becomes mySuperstar.
                SysApplication.getInstance().clearFeedCache(0, post.getPostId());
                for (BoostEntry entry : initStarUsers) {
                    long userId = entry.userId;
                    SysApplication.getInstance().putFeedCacheEntry(0, post.getPostId(), userId, entry);
                    if (userId == SysApplication.userId) {
                        post.getMe().setBoosted(entry.boostCount);
                        mySuperstar = entry;
                    }
                }
                updateSuperstarFromComments(initComments);
                resetLoading();

                int commentCount = comments == null ? 0 : comments.size();
                // With neither comments nor star users the method stops here, before the mention
                // and the adapter update.
                if (commentCount + initStarUsers.size() == 0) {
                    return;
                }
                // A mention without a name takes the display name from the cached star entry of
                // that user; nothing is inserted when no name is found.
                if (mentionUserId > 0) {
                    if (TextUtils.isEmpty(mentionName)) {
                        BoostEntry boostEntry = SysApplication.getInstance().getFeedCacheEntry(0, post.getPostId(), mentionUserId);
                        if (boostEntry != null) {
                            mentionName = boostEntry.displayName;
                        }
                    }
                    if (!TextUtils.isEmpty(mentionName)) {
                        F2FUtil.getInstance().insertMention(mentionUserId, mentionName, editText);
                    }
                }
                // More than 20 comments returned means older pages may exist. For example, 21
                // enables load-more and also sets the post's comment count to 21, while 20 or
                // fewer disables it.
                if (commentCount > 20) {
                    post.setCommentCount(commentCount);
                    noMoreComments = false;
                } else {
                    noMoreComments = true;
                }
                if (commentAdapter != null) {
                    commentAdapter.setPost(post);
                    scrollToItem(-1);
                }
            }

            @Override
            public void onError(Object object) {
                SysApplication.getInstance();
                hideLoading();
                resetLoading();
                if (object instanceof ApiException) {
                    DialogUtil.showApiException(activity, (ApiException) object);
                }
            }

            // Ends every loading indicator: the swipe spinner, the progress bar and, for a reload,
            // the list's own load-more state.
            private void hideLoading() {
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.loadMoreComplete();
                }
            }

            private void resetLoading() {
                initialLoadRunning = false;
            }
        });

    }

    /**
     * Prepends the next older page. Calls are ignored while one is loading or when no more exist.
     * A request is made only when some comments are loaded and fewer than the post's engagement
     * count; otherwise load-more is turned off.
     */
    public void loadMoreComments() {
        if (loadingMore) {
            return;
        }
        if (noMoreComments) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        CommentActivity activity = CommentActivity.this;
        List<FeedComment> currentComments = post.comments;
        int curSize = currentComments == null ? 0 : currentComments.size();
        int totalSize = post.getEngagementCount();


        if (curSize != 0 && curSize < totalSize) {
            loadingMore = true;
            mSwipeRefreshLayout.setRefreshing(true);
            ApiCenter.getInstance().getComments(post.getPostId(), commentOffset, new ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    // The offset advances before parsing, so a later call asks for the next page
                    // even when all of this page were duplicates.
                    commentOffset += 20;
                    FeedGetCommentsResponse response = (FeedGetCommentsResponse) object;

                    List<FeedComment> comments = response.getData();
                    if (comments != null) {
                        List<FeedComment> initComments = new ArrayList<>();
                        for (int i = 0; i < Math.min(comments.size(), 20); i++) {
                            initComments.add(comments.get(i));
                        }
                        List<FeedComment> newComments = new ArrayList<>();
                        List<FeedComment> curCommentList = post.comments;
                        // Comments already in the post's list (matched by a non-zero id) are
                        // dropped; the rest are reversed and put at the front.
                        for (FeedComment newComment : initComments) {
                            boolean existed = false;
                            for (FeedComment curComment : curCommentList) {
                                if (newComment.getCommentId() != 0 &&
                                        newComment.getCommentId().equals(curComment.getCommentId())) {
                                    existed = true;
                                    break;
                                }
                            }
                            if (!existed) {
                                newComments.add(newComment);
                            }
                        }
                        Collections.reverse(newComments);
                        int positionStart = 0;
                        if (newComments.size() > 0 && commentAdapter != null) {
                            currentComments.addAll(0, newComments);
                            // The post's list gets all new comments, but the adapter only those
                            // filterShown keeps. Its count is the number of rows actually inserted
                            // at the top.
                            List<FeedComment> filteredComments = commentAdapter.filterShown(newComments);
                            positionStart = filteredComments.size();
                            if (positionStart > 0) {
                                commentAdapter.comments.addAll(0, filteredComments);
                            }
                        }
                        if (positionStart > 0 && commentAdapter != null) {
                            // A highlighted boost row moves down by the inserted rows: at position
                            // 12, five new rows make it 17.
                            if (commentAdapter.boostedPosition > 0) {
                                commentAdapter.boostedPosition += positionStart;
                            }
                            commentAdapter.notifyItemRangeInserted(0, positionStart);
                        }
                        // Only a page of more than 20 leaves load-more on. A shorter page ends
                        // paging and row 0 is redrawn.
                        if (comments.size() > 20) {
                            noMoreComments = false;
                        } else {
                            noMoreComments = true;
                            if (commentAdapter != null) {
                                commentAdapter.notifyItemChanged(0);
                            }
                        }
                        updateSuperstarFromComments(newComments);
                    }
                    loadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(Object object) {
                    loadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (object instanceof ApiException) {
                        DialogUtil.showApiException(activity, (ApiException) object);
                    }
                }
            });
        } else {
            noMoreComments = true;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Dismisses the sticker panel, boost popup and loading dialog before the window goes away, so
     * no window outlives the Activity, and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        if (stickerPanel != null) {
            stickerPanel.dismiss();
            stickerPanel = null;
        }
        if (boostPopup != null) {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Orders comments by creation time, treating a missing time as 0, so such comments sort first.
     */
    private static int compareByCreatedAt(FeedComment comment1, FeedComment comment2) {
        long t1 = comment1.getCreatedAt() == null ? 0 : comment1.getCreatedAt().getMillis();
        long t2 = comment2.getCreatedAt() == null ? 0 : comment2.getCreatedAt().getMillis();
        return Long.compare(t1, t2);
    }

    /**
     * Shows the user's current boost count and makes the boost button open the free boost or the
     * boost menu.
     */
    private void bindBoostButton() {
        updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
        boostButton.setOnClickListener(this::onHeartLogoClick);
    }

    /**
     * With zero boosts the tap sends one free boost directly; otherwise it opens the boost menu.
     * After a free boost the count, the list and the menu are refreshed.
     */
    private void onHeartLogoClick(View view) {
        int boostCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
        boolean isBoostFree = boostCount == 0;
        SysApplication.getInstance().analyticsClient.track("CommentInputBoostTap", new Property().withPostId(post.getPostId()).withFree(isBoostFree));
        if (isBoostFree) {
            FeedBoostManager.getInstance().sendBoostRequest(getMySuperstar2(), 1, new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> infoMap) {
                    switch (status) {
                        case onCallApiStart:
                            showLoading(true);
                            break;
                        case onFail:
                            // A no-credit failure reopens the menu only if a popup was created
                            // earlier. There is no break, so it also reaches onCancel and hides
                            // the loading dialog.
                            if (infoMap != null && infoMap.containsKey("isNoCredit")) {
                                if (boostPopup != null) {
                                    showBoostMenu();
                                }
                            }
                        case onCancel:
                            showLoading(false);
                            break;
                    }
                }

                @Override
                public void onBoostCompleted(int postedCount) {
                    updateBoostCount(1);
                    updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
                    BoostEntry mySuperstarComment = getMySuperstar2();
                    // The list is updated through loadItemsUpTo when the entry has no rank yet or
                    // its 1-based index is above its rank. Rank 5 with index 2 gives position 3 <
                    // 5 and loadItemsUpTo(3, 5); otherwise the whole list is redrawn. An entry
                    // missing from the list gives index -1 and position 0.
                    int totalCount = mySuperstarComment.rank;
                    int position = post.getBoostEntries().indexOf(mySuperstarComment) + 1;
                    if (totalCount == 0 || position < totalCount) {
                        commentAdapter.loadItemsUpTo(position, totalCount);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                    showLoading(false);
                    showBoostMenu();
                }
            });
        } else {
            showBoostMenu();
        }
    }

    /**
     * Returns the user's boost entry for this post: the field first, then the feed cache,
     * otherwise a new entry with the post's boosted count, which is cached. An existing entry and
     * the post are reconciled to the larger count. Entry 3 with post 5 raises the entry to 5;
     * entry 7 with post 5 raises the post to 7 and updates the button.
     */
    public final BoostEntry getMySuperstar2() {
        new StringBuilder("getMySuperstar(): ").append(mySuperstar);
        final long postId = post.getPostId();
        if (mySuperstar == null) {
            mySuperstar = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
            new StringBuilder("getMySuperstar() - cache: ").append(mySuperstar);
        }
        BoostEntry boostEntry;
        if (mySuperstar == null) {
            boostEntry = new BoostEntry();
            boostEntry.postId = postId;
            boostEntry.userId = SysApplication.userId;
            boostEntry.boostCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            mySuperstar = boostEntry.build();
            new StringBuilder("getMySuperstar() - create: ").append(mySuperstar);
            SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, mySuperstar);
        } else {
            int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            int superstarCount = mySuperstar.boostCount;
            if (superstarCount < currentCount) {
                mySuperstar.boostCount = currentCount;
                new StringBuilder("getMySuperstar() - currentCount: ").append(currentCount).append(", superstarCount: ")
                        .append(superstarCount);
            } else if (superstarCount > currentCount) {
                if (post.getMe() != null) {
                    post.getMe().setBoosted(superstarCount);
                }
                updateBoostCount(superstarCount);
                new StringBuilder("getMySuperstar() - currentCount: ").append(currentCount).append(", superstarCount: ")
                        .append(superstarCount);
            }

            // If the cache lost the entry while the user has boosts, the entry is cached again.
            BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
            if (entry == null && (post.getMe() != null ? post.getMe().getBoosted() : 0) > 0) {
                SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, mySuperstar);
            }
        }

        return mySuperstar;
    }

    /**
     * The argument is the total to display, not an amount to add. Any count above 0 shows the
     * superstar icon, 0 the plain one.
     */
    public final void updateBoostCount(int increment) {
        myStarCountView.setText(BoostUtils.formatStars(increment, false));
        boostButton.setImageResource(increment > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * Updates cached star entries from comment authors; comments without an author are skipped. A
     * comment older than the entry's cached comment id is ignored: with cached 50, comment 40 is
     * skipped and 60 replaces it. The fresh entry keeps the comment only if its id is higher than
     * the one the author entry already has.
     */
    private static void updateSuperstarFromComments(List<FeedComment> feedComments) {
        for (FeedComment comment : feedComments) {
            FeedStarUser user = comment.getAuthor();
            if (user == null) {
                continue;
            }
            long postId = comment.getPostId();
            long userId = user.getUserId();
            long commentId = comment.getCommentId();
            BoostEntry boostEntry = SysApplication.getInstance().getFeedCacheEntry(0, postId, userId);
            if (boostEntry != null && commentId < boostEntry.commentId) {
                continue;
            }
            BoostEntry entry = BoostUtils.toBoostEntry(user);
            if (commentId > entry.commentId) {
                entry.commentId = commentId;
                entry.setComment(comment);
            }
            SysApplication.getInstance().putFeedCacheEntry(0, postId, userId, entry);
        }
    }

    /**
     * Opens the boost popup above the comment box. Three options are bound: boosting to first
     * place (only when next > 0 stars are needed), buying the maximum (only when that is above 0),
     * and a custom amount that is always offered. Each completion refreshes the count and the
     * list, then reopens this menu.
     */
    final void showBoostMenu() {
        if (commentAdapter != null) {
            commentAdapter.clearBoostedPosition();
        }
        // An already showing popup is reused and rebound; otherwise a new one is created.
        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }
        BoostEntry entry = getMySuperstar2();
        final long postId = post.getPostId();
        int next = BoostUtils.getStarsToFirst(BoostUtils.findTopEntry(false, postId), SysApplication.userId, entry.boostCount);
        int maxPurchase = BoostUtils.getMaxBoost();

        CommentActivity activity = CommentActivity.this;
        FeedBoostManager.getInstance().bindPopupBoostButtons(this,
                entry,
                boostPopup,
                next,
                next > 0 ? new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> infoMap) {
                        switch (status) {
                            case onCallApiStart:
                                showLoading(true);
                                break;
                            case onClick:
                                SysApplication.getInstance().analyticsClient.track("CommentInputBoostMenuItemTap", infoMap);
                                showLoading(true);
                                break;
                            case onIAPSuccess:
                                BoostUtils.trackIapSuccess("Comment");
                                break;
                            case onFail:
                                // No break after onFail: a no-credit failure reopens the menu and
                                // then also runs onCancel's hide of the loading dialog.
                                if (infoMap != null && infoMap.containsKey("isNoCredit")) {
                                    showBoostMenu();
                                }
                            case onCancel:
                                showLoading(false);
                                break;
                        }
                    }

                    @Override
                    public void onBoostCompleted(int postedCount) {
                        ToastUtil.makeToast(activity, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                        updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
                        BoostEntry mySuperstarComment = getMySuperstar2();
                        int totalCount = mySuperstarComment.rank;
                        int position = post.getBoostEntries().indexOf(mySuperstarComment) + 1;
                        if (totalCount == 0 || position < totalCount) {
                            commentAdapter.loadItemsUpTo(position, totalCount);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        showLoading(false);
                        showBoostMenu();
                    }
                } : null,
                maxPurchase,
                maxPurchase > 0 ? new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> infoMap) {
                        switch (status) {
                            case onCallApiStart:
                                showLoading(true);
                                break;
                            case onClick:
                                SysApplication.getInstance().analyticsClient.track("CommentInputBoostMenuItemTap", infoMap);
                                showLoading(true);
                                break;
                            case onIAPSuccess:
                                BoostUtils.trackIapSuccess("Comment");
                                break;
                            case onFail:
                                if (infoMap != null && infoMap.containsKey("isNoCredit")) {
                                    showBoostMenu();
                                }
                            case onCancel:
                                showLoading(false);
                                break;
                        }
                    }

                    @Override
                    public void onBoostCompleted(int postedCount) {
                        ToastUtil.makeToast(activity, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                        updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
                        BoostEntry mySuperstarComment = getMySuperstar2();
                        int totalCount = mySuperstarComment.rank;
                        int position = post.getBoostEntries().indexOf(mySuperstarComment) + 1;
                        if (totalCount == 0 || position < totalCount) {
                            commentAdapter.loadItemsUpTo(position, totalCount);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        showLoading(false);
                        showBoostMenu();
                    }
                } : null,
                new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> infoMap) {
                        switch (status) {
                            case onCallApiStart:
                                showLoading(true);
                                break;
                            case onReleaseLongPress:
                                SysApplication.getInstance().analyticsClient.track("CommentInputBoostMenuItemPress", infoMap);
                                break;
                            case onClick:
                                SysApplication.getInstance().analyticsClient.track("CommentInputBoostMenuItemTap", infoMap);
                                showLoading(true);
                                break;
                            case onIAPSuccess:
                                BoostUtils.trackIapSuccess("Comment");
                                break;
                            case onFail:
                                if (infoMap != null && infoMap.containsKey("isNoCredit")) {
                                    showBoostMenu();
                                }
                            case onCancel:
                                showLoading(false);
                                break;
                        }
                    }

                    @Override
                    public void onBoostCompleted(int postedCount) {
                        if (postedCount == 1) {
                            ToastUtil.makeToast(activity, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                        } else {
                            // For more than one boost the message is filled with the count and the
                            // currency name.
                            ToastUtil.makeToast(activity, String.format(getString(R.string.boost_completed_add_N), postedCount, getString(R.string.CurrencySuperstar)), Toast.LENGTH_SHORT).show();
                        }
                        updateBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
                        BoostEntry mySuperstarComment = getMySuperstar2();
                        int totalCount = mySuperstarComment.rank;
                        int position = post.getBoostEntries().indexOf(mySuperstarComment) + 1;
                        if (totalCount == 0 || position < totalCount) {
                            commentAdapter.loadItemsUpTo(position, totalCount);
                        } else {
                            commentAdapter.notifyDataSetChanged();
                        }
                        showLoading(false);
                        showBoostMenu();
                    }
                });

        // The popup is measured unconstrained to get its height, and its top is placed that far
        // above the comment box. A box at y 1700 and a 400 px popup give y 1300.
        View contentView = boostPopup.getContentView();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        commentLayout.getLocationInWindow(location);
        int y = location[1] - height;

        new StringBuilder("SysApplication.getInstance().screenHeight = ").append(SysApplication.getInstance().screenHeight);
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        // When the box's top equals the stored screen height the whole navigation bar height is
        // subtracted, otherwise half of it. Half the action bar height is then added back when the
        // theme defines one.
        if (SysApplication.getInstance().screenHeight == location[1]) {
            y -= navigationBarHeight;
        } else {
            y -= navigationBarHeight / 2;
        }

        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        boolean resolved = getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        if (resolved) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    getResources().getDisplayMetrics());
            y += actionBarHeight / 2;
        }

        boostPopup.showAtLocation(rootViewLayout,
                Gravity.NO_GRAVITY,
                0,
                y);
    }

    /**
     * A BackEvent from elsewhere toggles the video size and records the toggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackEvent event) {
        toggleVideoZoom(true);
    }

    /**
     * Updates the displayed count only for this post and the current user, but always redraws the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReplyChangeEvent event) {
        if (post.getPostId().equals(event.postId) && event.userId == SysApplication.userId) {
            updateBoostCount(event.boostCount);
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Video size reports are stored for restoring while fullscreen. Otherwise only the stub's
     * height follows the reported height, keeping the list just below the video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RangeEvent event) {
        if (EMVideoManager.getOrCreateInstance().fullscreen) {
            savedVideoLayoutParams.width = event.first;
            savedVideoLayoutParams.height = event.second;
        } else {
            if (videoStub != null) {
                ViewGroup.LayoutParams videoStubParams = videoStub.getLayoutParams();
                videoStubParams.height = event.second;
                videoStub.setLayoutParams(videoStubParams);
                new StringBuilder("VideoSizeChangeEvent - height: ").append(videoStubParams.height);
            }
        }
    }

    /**
     * Reacts to post updates from the view model; other posts are ignored. When no initialisation
     * has happened and updateSource is 0, it runs initPostState. It then calls onResume and
     * onWindowFocusChanged by hand, because those callbacks already ran and returned early while
     * the post was null.
     */
    private void onPostLoaded(FeedPost2 post) {
        if (post != null && post.getPostId().equals(postId)) {
            this.post = post;
            if (!pendingInit && SysApplication.getInstance().feedPostsViewModel.updateSource == 0) {
                focusHandled = false;
                videoPrepared = false;
                initPostState();
                onResume();
                onWindowFocusChanged(true);
            }
            // If the user's entry has no comment, a placeholder comment is created for it. It
            // joins the boost entries only if there are fewer than 20 and the user has boosted.
            BoostEntry starItem = getMySuperstar2();
            if (starItem.comment == null && commentAdapter != null) {
                FeedComment comment =
                        CommentAdapter.createStarComment(starItem.postId, starItem.userId, starItem.displayName,
                                starItem.portraitUrl, starItem.superFan);
                starItem.setComment(comment);
                if (post.getBoostEntries().size() < 20 && starItem.boostCount > 0) {
                    post.getBoostEntries().add(starItem);
                }
            }

            bindBoostButton();
            if (commentAdapter != null) {
                // After the user posted, the adapter's shown ids, featured items and comments are
                // rebuilt from its post. Artists just scroll to the end. Other users get the row
                // of their comment highlighted and scrolled to, and a user with no boosts yet gets
                // that row's boost started.
                if (lastUserCommentId != 0) {
                    CommentAdapter adapter = commentAdapter;
                    long userCommentId = lastUserCommentId;
                    adapter.shownCommentIds.clear();
                    adapter.previousCount = adapter.featuredItems.size();
                    adapter.featuredItems.clear();
                    adapter.featuredItems.addAll(adapter.loadFeaturedItems(adapter.post));
                    adapter.comments.clear();
                    adapter.comments.addAll(adapter.getComments(adapter.post));
                    adapter.updateTagging();
                    boolean isArtist = SysApplication.getInstance().isArtist();
                    int boostPosition = -1;
                    if (isArtist) {
                        adapter.notifyDataSetChanged();
                        adapter.activity.scrollToItem(-1);
                    } else {
                        adapter.boostedPosition = -1;
                        int commentCount = adapter.comments.size();
                        // When the user's new comment is not the last plain comment, it was moved
                        // into a featured entry, so that entry's row is searched for.
                        if (commentCount <= 0 || userCommentId != adapter.comments.get(commentCount - 1).getCommentId().longValue()) {
                            int featuredCount = adapter.featuredItems.size();
                            for (int i = 0; i < featuredCount; i++) {
                                if (adapter.featuredItems.get(i).userId == SysApplication.userId) {
                                    // Featured rows are counted after the comments, the bar row (when
                                    // showSuperBar is set) and the header row. For example, 12 comments, a
                                    // header and featured index 2 give 12+1+2+1=16.
                                    boostPosition = commentCount + (adapter.showSuperBar ? 1 : 0) + i + 1;
                                    break;
                                }
                            }
                        } else {
                            boostPosition = commentCount;
                        }
                        adapter.boostedPosition = boostPosition;
                        adapter.notifyDataSetChanged();
                        BoostEntry boostItem = adapter.activity.getMySuperstar2();
                        new StringBuilder("notifyListChangeAndOpenBoostOption - boostItem: ").append(boostItem);
                        if (boostItem != null && boostItem.boostCount == 0) {
                            RecyclerView.ViewHolder viewHolder = adapter.recyclerView.findViewHolderForAdapterPosition(boostPosition);
                            View optionLayout = null;
                            View itemCommentLayout;
                            if (viewHolder instanceof FanFeedCommentHolder) {
                                FanFeedCommentHolder holder = (FanFeedCommentHolder) viewHolder;
                                optionLayout = holder.superStarOptionLayout;
                                itemCommentLayout = holder.commentLayout;
                            } else {
                                itemCommentLayout = null;
                            }
                            if (boostItem.boostCount == 0) {
                                adapter.boost(boostItem, boostPosition);
                            } else {
                                adapter.showBoostMenu(optionLayout, itemCommentLayout, boostItem, adapter.boostedPosition);
                                adapter.activity.lastUserCommentId = 0L;
                            }
                        }
                        // Hides any loading dialog left from postComment before scrolling to the
                        // highlighted row.
                        adapter.activity.showLoading(false);
                        adapter.activity.scrollToItem(boostPosition);
                    }
                } else {
                    // Without a recent comment by the user, the adapter is just given the updated
                    // post.
                    commentAdapter.setPost(this.post);
                }
            }
        }
        pendingInit = false;
        // Resetting updateSource lets the next update from the view model decide again whether to
        // initialise.
        SysApplication.getInstance().feedPostsViewModel.updateSource = 0;
    }

    /**
     * Sends the trimmed text, if any. Runs of blank lines are squeezed to two newlines: one
     * replace pass turns four newlines into three, so the loop repeats until none of three remain.
     * The raw text is stored and the mention-composed text uploaded. The box and tag entries are
     * cleared even when canSend refuses.
     */
    private void sendComment(View v) {
        String commentText = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(commentText)) {
            hideKeyboard();
            while (commentText.contains("\n\n\n")) {
                commentText = commentText.replace("\n\n\n", "\n\n");
            }
            boolean sentFromArticon = StickerManager.getInstance().canSend(commentText, CommentActivity.this, editText, articonButton, sendButton);
            String composedText = F2FUtil.getInstance().composeComment(commentText).toString();
            if (sentFromArticon) {
                postComment(post.getPostId(), commentText, CommentType.Message, composedText);
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Post_Id", String.valueOf(post.getPostId()));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("User_Id", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Account_Type", SysApplication.getInstance().isArtist() ? "Artist" : "User");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
            SysApplication.getInstance().analyticsClient.track("CommentInputSendTap", new Property().withPostId(post.getPostId()).withTagCounts(F2FUtil.getInstance().getNumTags()));
            editText.setText("");

            F2FUtil.getInstance().clearEntries();
        }
    }

    /**
     * Changes to the set of hidden fans redraw the list so hidden comments are filtered again.
     */
    private void onSetChanged(Set set) {
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns list scrolling on or off as requested by the event, through the custom layout manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event) {
        new StringBuilder("[EventBus] Receive ScrollEnableEvent, enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }
}
