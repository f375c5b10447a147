/*
 * Shows one feed post's comment list with a comment input box, the current user's star count and
 * optional video controls. onCreate reads the postId and commentId extras and observes the shared
 * feedPostsViewModel. If the post is already cached, the views are built at once. Otherwise the
 * post is fetched and handed to the view model, and onPostLoaded rebuilds the views, the adapter
 * lists and the scroll target. While scrolling, older comments are paged in at the top of the
 * list. onPause writes the adapter's comments back into the post and the view model. State shared
 * across these steps includes post, commentAdapter, the static allCommentsLoaded flag and the
 * EMVideoManager singleton.
 */
package mobi.quarador.music.standard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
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
import com.evtelin.Property.PVSource;

import quarador.android.a878.R;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedPostMe;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.BackEvent;
import mobi.quarador.music.standard.event.RangeEvent;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.mainView.adapter.TopFanBoostListener;
import mobi.quarador.music.standard.mainView.adapter.TutorialCommentAdapter;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.LineUtils;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TutorialCommentActivity extends BaseHeaderActivity {
    @BindView(R.id.comment_layout) ConstraintLayout vFooterInput;
    @BindView(R.id.comment_editText) public EditText editText;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.articon_button)
    ImageView articonButton;
    @BindView(R.id.boost_button)
    ImageView boostButton;
    @BindView(R.id.root_view)
    RelativeLayout rootViewLayout;

    @BindView(R.id.tvHeaderStars)
    public TextView tvHeaderStars;

    @BindView(R.id.comment_my_star_count)
    TextView myStarCountView;

    @BindView(R.id.progressBar) ProgressBar progressBar;

    public String extraLabel;
    public String extraText;
    @BindView(R.id.comment_recyclerview)
    LoadMoreRecyclerView recyclerView;
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    @BindView(R.id.zoom_switch)
    ImageView zoomSwitch;

    @BindView(R.id.comment_swipelayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.header_layout)
    ViewGroup header;

    /**
     * Static, so its value is shared by every instance of this activity. initialize resets it to
     * false and setupViews then sets it to true. The scroll listener fetches more comments only
     * while it is false.
     */
    public static boolean allCommentsLoaded;
    TutorialCommentAdapter commentAdapter;
    /**
     * Keeps fetchComments requests from overlapping. It is set before a request starts and cleared
     * in onError and at the end of a successful page.
     */
    boolean loadingMore;

    private boolean isFullScreen;
    private int orientationState;

    private Handler handler;
    PopupWindow popupWindow;
    private ArticonPopup coverPopup;
    private boolean pendingCoverShow;
    @BindView(R.id.main_cover_layout) RelativeLayout mainCoverLayout;
    private boolean waitingForPost = false;
    private long mentionUserId;
    private String mentionName;
    /**
     * Read from the intent in setupViews and cleared in onStop. initialize derives resumeVideo
     * from it only after setupViews, so that the freshly read extra is the one used.
     */
    private boolean zoomVideoToSmall;
    @BindView(R.id.comment_video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.video_stub)
    View videoStub;
    @BindView(R.id.vCommentFooter)
    View vCommentFooter;

    FeedPost2 post;
    private boolean hasVideo;
    private long postId;
    private long commentId;
    /**
     * Holds the video size from before fullscreen, or the size reported by RangeEvent while in
     * fullscreen. A height of 0 means nothing has been saved, and setFullScreen(false) then leaves
     * the current size alone.
     */
    private FrameLayout.LayoutParams savedVideoLayoutParams;
    AnimatorSet zoomAnimator;
    private boolean pendingRefresh;
    private boolean isSmallVideo;
    private boolean resumeVideo;
    private boolean hasWindowFocus;
    private boolean videoReady;
    private VideoPlayer videoPlayer;
    private TextWatcher commentTextWatcher;
    private View.OnLayoutChangeListener recyclerLayoutListener;
    private OnRcvScrollListener commentScrollListener;
    /**
     * Server offset for the next page of comments. It grows by 20 on each successful page,
     * whatever number of comments came back.
     */
    int commentOffset = 0;
    /**
     * A nonzero value makes onPostLoaded take the path that expands and boosts the current user's
     * row instead of a plain reload.
     */
    public long scrollToCommentId = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionHelper after the framework has handled it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Locks the screen to portrait when the video manager reports a portrait video. Otherwise the
     * orientation follows the sensor. toggleZoom runs this 3000 ms after restoring the video to
     * full size.
     */
    private void updateOrientation() {
        setRequestedOrientation(EMVideoManager.getOrCreateInstance().isPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private Runnable orientationRunnable = () -> updateOrientation();

    private ProgressDialog loadingDialog;
    /**
     * Keeps at most one progress dialog and creates none once the activity is finishing. Hiding
     * dismisses the dialog only if it is showing, and then drops the reference so that the next
     * call to show builds a new dialog.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(this.getString(R.string.list_footer_loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        }
        else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance();
        // Portrait is the starting lock. Later orientation changes come only from the video logic.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.notzz_comment_list);

        // Both extras default to -1 when absent. A postId of -1 gets the not-found toast below.
        postId = getIntent().getLongExtra("postId", -1);
        commentId = getIntent().getLongExtra("commentId", -1);
        // The observer is tied to this activity's lifecycle and is registered before the cache
        // lookup. A post published later through updatePost therefore reaches onPostLoaded.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(this, this::onPostLoaded);
        post = SysApplication.getInstance().feedPostsViewModel.getPost(postId);
        if (post == null) {
            // The dialog stays up until one of the fetch callbacks hides it.
            setLoading(true);
            if (postId == -1) {
                ToastUtil.makeToast(this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                finish();
            }
            ApiCenter.getInstance().fetchPost(postId, new ApiCallback() {
                @SuppressWarnings("rawtypes")
                @Override
                public void onSuccess(Object response) {
                    // Any response that is not a FeedGetPostResponse goes through onError. On
                    // success the post only goes to the view model. This activity's views are
                    // built in onPostLoaded, not here.
                    if (response instanceof FeedGetPostResponse) {
                        FeedGetPostResponse res = (FeedGetPostResponse) response;
                        final FeedPost2 loadedPost = new FeedPost2(res.getData());
                        setLoading(false);
                        SysApplication.getInstance().feedPostsViewModel.updatePost(loadedPost);
                    } else onError(response);
                }
                @Override
                public void onError(Object arg) {
                    // A failed fetch leaves nothing to show, so the activity toasts and closes.
                    setLoading(false);
                    ToastUtil.makeToast(TutorialCommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
        else {
            // The post was found in the view model cache, so the views can be built without a
            // network call.
            waitingForPost = true;
            initialize();
        }
        SysApplication.getInstance();
    }

    /**
     * Resets the per-load state and builds the views. It runs from onCreate and again from every
     * onPostLoaded, which is why setupViews removes its earlier listeners and popup before adding
     * new ones.
     */
    private void initialize() {
        allCommentsLoaded = false;
        isFullScreen = false;
        orientationState = 0;
        savedVideoLayoutParams = new FrameLayout.LayoutParams(0, 0);
        handler = new Handler();
        setupViews();
        resumeVideo = !zoomVideoToSmall;
    }

    @Override
    public void onStop() {
        // Clearing the flag means a later initialize, which rereads the intent, decides the zoom
        // again. The video manager is also told not to request audio while the activity is
        // stopped.
        zoomVideoToSmall = false;
        EMVideoManager.getOrCreateInstance().needToRequestAudio = false;
        super.onStop();
    }

    /**
     * Binds views, attaches the text, layout and scroll listeners, reads the mention and zoom
     * extras, and merges the post's top comments. It then creates a new adapter and prepares the
     * video player or resets it. It requires post to be non-null, because mergeTopComments reads
     * it directly.
     */
    private void setupViews() {
        SysApplication.getInstance();
        ButterKnife.bind(this);

        setHeaderTitle(R.string.comment);

        videoLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);

        // The input starts disabled, and nothing in this class enables it again.
        editText.setEnabled(false);
        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.comment_hint);
        // Removes the watcher from an earlier setupViews call, so that each keystroke is handled
        // once.
        if (commentTextWatcher != null) editText.removeTextChangedListener(commentTextWatcher);
        commentTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // An empty box shows the articon button. Any text shows the send button instead.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                    articonButton.setVisibility(View.VISIBLE);
                }
                else {
                    sendButton.setVisibility(View.VISIBLE);
                    articonButton.setVisibility(View.GONE);
                }

                // Keep at most two line breaks in the comment
                int lineCount = LineUtils.countLineSeparators(s);
                // With more than two line breaks, a just-typed text that is exactly the platform
                // line separator is removed. Otherwise everything from the index returned by
                // findNthNewline onward is cut. Each delete fires this watcher again with the
                // shorter text.
                if (lineCount > 2) {
                    int index = LineUtils.findNthNewline(s.toString(), 2);
                    if (index != -1) {
                        if (String.valueOf(s.subSequence(start, start + count)).equals(System.getProperty("line.separator"))) {
                            editText.getText().delete(start, start + count);
                            return;
                        }

                        editText.getText().delete(index, s.length());
                    }
                }
            }
        };
        editText.addTextChangedListener(commentTextWatcher);

        Intent intent = getIntent();
        if (intent != null) {
            // mentionUserId defaults to 0, and mentionName is null when the extra is absent.
            mentionUserId = intent.getLongExtra("mentionUserId", 0);
            mentionName = intent.getStringExtra("mentionName");
            zoomVideoToSmall = intent.getBooleanExtra("zoomVideoToSmall", false);
        }

        // These values are set before mergeTopComments. They hold until onPostLoaded calls
        // initialize again.
        hasVideo = false;
        allCommentsLoaded = true;
        mergeTopComments();

        // A new adapter is made on each initialize. Swipe-to-refresh is disabled, so the refresh
        // spinner is only driven by code during paging.
        commentAdapter = new TutorialCommentAdapter(this);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        if (recyclerLayoutListener != null) recyclerView.removeOnLayoutChangeListener(recyclerLayoutListener);
        // Forwards layout changes to onLayoutChanged, which reacts only when the list's bottom
        // edge moves.
        recyclerLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        };
        recyclerView.addOnLayoutChangeListener(recyclerLayoutListener);

        // The load-more footer is disabled. loadMore only marks loading as complete, and real
        // paging happens in the scroll listener below.
        recyclerView.setEnableLoad(false);
        recyclerView.setOnLoadingListener(() -> {
            loadMore();
        });

        if (commentScrollListener != null) recyclerView.removeOnScrollListener(commentScrollListener);
        commentScrollListener = new OnRcvScrollListener() {
            @Override
            public void onScrolledDown() {
                // Pages only while more comments may exist, the first visible row is among the top
                // 10 rows, and no request is running.
                if (!allCommentsLoaded && TutorialCommentActivity.this.layoutManager.findFirstVisibleItemPosition() < 10
                        && !TutorialCommentActivity.this.loadingMore) {
                    if (allCommentsLoaded) {
                        TutorialCommentActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    List<FeedComment> topComments = post.comments;
                    // The number of comments held on the post is compared with the post's
                    // engagement count. For example, 15 held against 40 starts a fetch, while 40
                    // held, or 0 held, marks everything as loaded.
                    final int offset = topComments == null ? 0 : topComments.size();
                    final int engCnt = post.getEngagementCount();
                    if (offset == 0 || offset >= engCnt) {
                        allCommentsLoaded = true;
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        loadingMore = true;
                        mSwipeRefreshLayout.setRefreshing(true);
                        // The server offset comes from commentOffset, not from the local offset
                        // computed above.
                        ApiCenter.getInstance().fetchComments(post.getPostId(), commentOffset, new ApiCallback() {
                            @SuppressWarnings("rawtypes")
                            @Override
                            public void onSuccess(Object response) {
                                // Advances by a fixed 20 even when fewer comments are returned.
                                commentOffset += 20;
                                FeedGetCommentsResponse res = (FeedGetCommentsResponse) response;
                                List<FeedComment> subComments = res.getData();
                                if (subComments != null) {
                                    //limit comment count to 20
                                    List<FeedComment> subList = new ArrayList<>();
                                    // At most the first 20 returned comments are used for this
                                    // page.
                                    for (int i = 0; i < Math.min(subComments.size(), 20); i++)
                                        subList.add(subComments.get(i));

                                    // skip comments that are already present
                                    final List<FeedComment> insertList = new ArrayList<>();
                                    final List<FeedComment> existList = post.comments;
                                    for (FeedComment comment : subList) {
                                        boolean exist = false;
                                        for (FeedComment cmt : existList)
                                            if (comment.getCommentId() != 0 && comment.getCommentId().equals(cmt.getCommentId())) {
                                                exist = true;
                                                break;
                                            }
                                        if (!exist) insertList.add(comment);
                                    }
                                    // The new comments are reversed and then inserted at index 0.
                                    // A page of [A, B, C] therefore puts C, B, A above the
                                    // existing rows.
                                    Collections.reverse(insertList);
                                    int inserted = 0;
                                    if (insertList.size() > 0 && commentAdapter != null) {
                                        topComments.addAll(0, insertList);
                                        // The adapter filters out comments it already shows. Only
                                        // that filtered count is inserted and notified.
                                        List<FeedComment> newComments = commentAdapter.filterShownComments(insertList);
                                        inserted = newComments.size();
                                        if (inserted > 0) {
                                            commentAdapter.comments.addAll(0, newComments);
                                        }
                                    }
                                    if (inserted > 0 && commentAdapter != null) {
                                        // Shifts the expanded row down by the inserted count. For
                                        // example, row 4 with 3 inserted becomes row 7. Row 0 is
                                        // not shifted.
                                        if (commentAdapter.expandedPosition > 0)
                                            commentAdapter.expandedPosition += inserted;
                                        commentAdapter.notifyItemRangeInserted(0, inserted);
                                    }
                                    // More than 20 returned comments means another page may exist.
                                    // For example, 25 keeps paging on, while 20 or fewer stop it
                                    // and refresh row 0.
                                    if (subComments.size() > 20) {
                                        allCommentsLoaded = false;
                                    }
                                    else {
                                        allCommentsLoaded = true;
                                        if (commentAdapter != null) {
                                            commentAdapter.notifyItemChanged(0);
                                        }
                                    }

                                    // Records the new comments in the per-user boost cache.
                                    mergeCommentsIntoPost(insertList);
                                    loadingMore = false;
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onError(Object arg) {
                                // Clears the paging state so that the next scroll can retry. Only
                                // ApiException errors are shown to the user.
                                loadingMore = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                                if (arg instanceof ApiException)
                                    DialogUtil.showApiException(TutorialCommentActivity.this, (ApiException) arg);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolledUp() {}
        };
        recyclerView.addOnScrollListener(commentScrollListener);

        setupCoverLayer();

        articonButton.setOnClickListener(null);

        // Non-artist users are limited to 500 characters. Artists get no length filter.
        if(!SysApplication.getInstance().isArtist())
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        sendButton.setOnClickListener(null);

        F2FUtil.getInstance().addTagging(editText, this);
        UiUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(boostButton, 200, 10, 20, 10,  this);
        // The star count starts at 1, and onPostLoaded later sets it to 1 again.
        setStarCount(1);

        // video stuff
        zoomSwitch.setOnClickListener(null);

        // Points the shared video manager at this post's tracking URL and player. Audio starts
        // muted, and portrait videos are cropped to fill the frame.
        if (hasVideo) {
            EMVideoManager.getOrCreateInstance().trackedUrl = post.getTrackingUrl();
            EMVideoManager.getOrCreateInstance().feedId = -1;
            videoPlayer = EMVideoManager.getOrCreateInstance().videoViewForFeed(post.getPostId());

            if (!TextUtils.isEmpty(post.getVideoUrl())) {
                videoPlayer.setVideoURI(Uri.parse(post.getVideoUrl()));
            }
            EMVideoManager.getOrCreateInstance().setMuted(true);
            EMVideoManager.getOrCreateInstance().activity = this;
            if (EMVideoManager.getOrCreateInstance().isPortrait()) {
                videoPlayer.setScaleType(ScaleType.CENTER_CROP);
            }
        }
        else {
            // Without video, the shared player is reset.
            EMVideoManager.getOrCreateInstance().resetPlayer();
        }
        SysApplication.getInstance();
    }

    private void onLayoutChanged(View v, int l, int top,
                                          int right, int bottom, int oldLeft,
                                          int oldTop, int oldRight, int oldBottom) {
        // Only a change in the bottom edge matters, such as the keyboard opening. It calls
        // scrollToPosition(-1), which returns without scrolling.
        if (bottom != oldBottom) {
            scrollToPosition(-1);
        }
    }

    private void loadMore() {
        recyclerView.loadMoreComplete();
    }

    /**
     * Does nothing without video. Entering fullscreen saves the current size and fills the screen,
     * and leaving it restores the saved size. The stub then copies the video size and the header
     * is hidden in both cases.
     */
    private void setFullScreen(boolean fullScreen) {
        if (!hasVideo) return;
        isFullScreen = fullScreen;
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        if (isFullScreen) {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(true);
            savedVideoLayoutParams.width = params.width;
            savedVideoLayoutParams.height = params.height;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(View.GONE);
            vFooterInput.setVisibility(View.GONE);
        }
        else {
            EMVideoManager.getOrCreateInstance().updateFullscreenIcon(false);
            if (savedVideoLayoutParams.height != 0) {
                params.width = savedVideoLayoutParams.width;
                params.height = savedVideoLayoutParams.height;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(isSmallVideo ? View.GONE : View.VISIBLE);
            vFooterInput.setVisibility(View.VISIBLE);
        }
        // Fall back to a default height when the layout has collapsed.
        if (params.height > 0 && params.height < 8)
            params.height = SysApplication.getInstance().dpToPx(200);
        videoLayout.setLayoutParams(params);

        params = videoStub.getLayoutParams();
        // The stub mirrors the video's size, so the content below keeps matching space.
        params.width = videoLayout.getLayoutParams().width;
        params.height = videoLayout.getLayoutParams().height;
        videoStub.setLayoutParams(params);

        header.setVisibility(View.GONE);
        mainCoverLayout.invalidate();
        EMVideoManager.getOrCreateInstance().exoView.refreshLayout();
    }

    /**
     * Removes any delayed orientation update that toggleZoom scheduled.
     */
    private void cancelOrientationCallback() {
        handler.removeCallbacks(orientationRunnable);
    }

    /**
     * Landscape turns on fullscreen only for a video that is neither portrait nor shrunk. Any
     * other orientation leaves fullscreen. A shrunk video always forces portrait again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isFullScreen = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!EMVideoManager.getOrCreateInstance().isPortrait() && !isSmallVideo) {
                isFullScreen = true;
                setFullScreen(true);
            }
        }
        else setFullScreen(false);

        if (isSmallVideo) {
            cancelOrientationCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The control bar is shown only when the video is neither set to open small nor currently
     * small. When not set to open small, the player is released, the timer started and sound
     * unmuted. Tracking starts in every case.
     */
    private void updateVideoPlayback() {
        EMVideoManager.getOrCreateInstance().setControlBarVisible(!zoomVideoToSmall && !isSmallVideo);

        if (!zoomVideoToSmall) {
            videoPlayer.release();
            EMVideoManager.getOrCreateInstance().startTimer();
            EMVideoManager.getOrCreateInstance().setMuted(false);
        }
        EMVideoManager.getOrCreateInstance().startTracking();
    }

    /**
     * Dismisses the earlier popup before making a new one, because initialize can run more than
     * once.
     */
    private void setupCoverLayer() {
        if (coverPopup != null) coverPopup.dismiss();
        coverPopup = new ArticonPopup(mainCoverLayout, this);
        coverPopup.watchKeyboard();
    }

    /**
     * Switches the video between full size and a corner view at 0.4 scale. With pivotY at 0,
     * scaling pulls toward the top edge. For example, shrinking animates X from 0 to -10, Y from 0
     * to 10 and scale from 1 to 0.4 over 300 ms. Only when tracking is true is an analytics event
     * sent with the post id and the direction.
     */
    private void toggleZoom(boolean tracking) {
        if (!hasVideo) return;

        final boolean toSmall = !isSmallVideo;
        if (tracking) {
            long trackedPostId = post.getPostId();
            Property property = new Property();
            property.put("postid", String.valueOf(trackedPostId));
            property.put("to", toSmall ? "small" : "original");
            SysApplication.getInstance().analyticsClient.track("CommentVideoToggleTap", property);
        }
        videoLayout.setPivotY(0);
        float srcX = 0, srcY = 0, srcScale = 1;
        float dstX = 0, dstY = 0, dstScale = 1;
        // The small view locks portrait at once. Going back to full size restores the sensor-based
        // orientation only after 3000 ms.
        if (toSmall) {
            dstY = 10;
            dstX = -10;
            dstScale = 0.4f;
            isSmallVideo = true;
            zoomSwitch.setVisibility(View.GONE);
            EMVideoManager.getOrCreateInstance().autoPlay = true;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(false);
            cancelOrientationCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            srcY = 10;
            srcX = -10;
            srcScale = 0.4f;
            isSmallVideo = false;
            zoomSwitch.setVisibility(View.VISIBLE);
            EMVideoManager.getOrCreateInstance().autoPlay = false;
            EMVideoManager.getOrCreateInstance().setControlBarVisible(true);
            handler.removeCallbacks(orientationRunnable);
            handler.postDelayed(orientationRunnable, 3000);
        }
        zoomAnimator = new AnimatorSet();
        zoomAnimator.play(ObjectAnimator.ofFloat(videoLayout, View.X, srcX, dstX))
                .with(ObjectAnimator.ofFloat(videoLayout, View.Y, srcY, dstY))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_X, srcScale, dstScale))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_Y, srcScale, dstScale));
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                zoomAnimator = null;
                if (!toSmall) videoStub.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                zoomAnimator = null;
            }
        });
        zoomAnimator.start();
        if (toSmall) videoStub.setVisibility(View.GONE);
        zoomSwitch.setVisibility(toSmall ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open tagging overlay is closed first, and only a second press leaves the screen.
        RelativeLayout tagFrame = findViewById(R.id.tagging_layout);
        if(tagFrame.isShown()) {
            tagFrame.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the source extra as deeplink or activity, with organic as the default. The extra is
     * removed, so the second call in onResume and any later resume see no source.
     */
    private void handleSourceIntent() {
        Intent intent = this.getIntent();
        PVSource source = PVSource.organic;
        if (intent != null && intent.hasExtra("source")) {
            String s = intent.getStringExtra("source");
            if(PVSource.deeplink.toString().equals(s)){
                source = PVSource.deeplink;
            }
            else if(PVSource.activity.toString().equals(s)) {
                source = PVSource.activity;
            }
            intent.removeExtra("source");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is set up until a post exists. onPostLoaded calls this method again once the
        // post arrives.
        if (post == null) return;

        tvHeaderStars.setText("10");
        findViewById(R.id.header_layout_middle).setClickable(false);
        handleSourceIntent();

        // Loads the cover popup content once, when a show was requested earlier.
        if (pendingCoverShow && coverPopup != null) {
            pendingCoverShow = false;
            coverPopup.loadContent();
        }

        handleSourceIntent();

        // Visibility is first set from the video state. The later assignments after the video
        // block set the final state: header shown, stub and zoom switch hidden.
        header.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        videoStub.setVisibility(hasVideo && !isSmallVideo ? View.VISIBLE : View.GONE);
        zoomSwitch.setVisibility(hasVideo && !isSmallVideo ? View.VISIBLE : View.GONE);

        EMVideoManager.getOrCreateInstance().autoPlay = isSmallVideo;
        if (isSmallVideo) {
            cancelOrientationCallback();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (commentAdapter != null) commentAdapter.updateUserTagging();
        // Resumes a ready but paused video. This exits fullscreen, shrinks the video if the intent
        // asked for it, and restarts playback when allowed.
        if (hasVideo && videoReady && videoPlayer != null && !videoPlayer.isPlaying()) {
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(true);
            EMVideoManager.getOrCreateInstance().requestAudioFocus();
            if (!TextUtils.isEmpty(post.getVideoUrl())) {
                setFullScreen(false);
                if (zoomVideoToSmall && !isSmallVideo) {
                    if (!isSmallVideo) toggleZoom(false);
                }
                EMVideoManager.getOrCreateInstance().setControlBarVisible(!isSmallVideo);
                if (resumeVideo && videoReady && !videoPlayer.isPlaying() && SysApplication.switchVideoPlayOnStart)
                    updateVideoPlayback();
            }
        }

        header.setVisibility(View.VISIBLE);
        videoStub.setVisibility(View.GONE);
        zoomSwitch.setVisibility(View.GONE);
        // The guard matters because onResume can run twice per load. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            updateVideoPlayback();
        }
    }

    @Override
    public void onPause() {
        if (this.post == null) {
            super.onPause();
            return;
        }
        // Collects the adapter's comments and the top fans' comments, skipping those with id 0 or
        // no creation time. It sorts them oldest first into the post's top comments and publishes
        // the post, so that other screens see what was loaded here.
        List<FeedComment> sortedComments = new ArrayList<>();
        if (commentAdapter != null) {
            for (FeedComment c : commentAdapter.comments)
                if (c.getCommentId() != 0 && c.getCreatedAt() != null)
                    sortedComments.add(c);
            for (BoostEntry f : commentAdapter.topFans)
                if (f.comment != null &&
                        f.comment.getCommentId() != 0 &&
                        f.comment.getCreatedAt() != null)
                    sortedComments.add(f.comment);

            Collections.sort(sortedComments, (o1, o2) -> {
                return TutorialCommentActivity.compareByCreatedAt(o1, o2);
            });
            this.post.getTopComments().clear();
            this.post.setTopComments(sortedComments);
        }
        SysApplication.getInstance().feedPostsViewModel.updatePost(this.post);
        if (hasVideo) {
            final VideoPlayer vv = EMVideoManager.getOrCreateInstance().videoView;
            if (vv != null) {
                // Remembers whether the video was playing, so that the next onResume knows whether
                // to restart it.
                resumeVideo = vv.isPlaying();
                vv.stopPlayback();
            }
            EMVideoManager.getOrCreateInstance().setControlBarEnabled(false);
            EMVideoManager.getOrCreateInstance().abandonAudioFocus(this);
        }

        // Cancels any pending tagging lookup and stops video tracking before the framework pause.
        F2FUtil.getInstance().cancelQuery();
        if(EMVideoManager.getOrCreateInstance() != null)
            EMVideoManager.getOrCreateInstance().stopTracking();

        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the video layout on the first focus gain after each load. onPostLoaded resets
        // hasWindowFocus, so this happens once per load.
        if (post == null) return;
        if (hasFocus && !hasWindowFocus) {
            hasWindowFocus = true;
            videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * -1 means no scroll. The scroll is posted so that it runs after the pending layout pass.
     */
    public final void scrollToPosition(final int scrollToCommentPosition) {
        if (scrollToCommentPosition == -1) return;
        if (recyclerView != null && commentAdapter != null) {
            recyclerView.post(() -> {
                scrollToPositionNow(scrollToCommentPosition);
            });
        }
    }

    /**
     * Out-of-range positions scroll to the last item. For example, with 12 items, position 30 or
     * -2 becomes 11. After 100 ms the list is nudged so that the target's boost options sit above
     * the footer.
     */
    private void scrollToPositionNow(int scrollToCommentPosition) {
        int lastest = commentAdapter.getItemCount() - 1;
        recyclerView.scrollToPosition(scrollToCommentPosition >= 0 && scrollToCommentPosition <= lastest
                ? scrollToCommentPosition : lastest);
        recyclerView.postDelayed(() -> {
            scrollToBoostOption(scrollToCommentPosition);
        }, 100);
    }

    private void scrollToBoostOption(int scrollToCommentPosition) {
        // Continues only when no item is fully visible, that is, when the layout manager reports
        // -1.
        if (layoutManager.findLastCompletelyVisibleItemPosition() != -1) return;
        View targetView = layoutManager.findViewByPosition(scrollToCommentPosition);
        if (targetView == null || vCommentFooter == null) return;
        View v = targetView.findViewById(R.id.vBoostOptionLayout);
        if (v == null) return;
        int[] boostOptionLocation = new int[2];
        v.getLocationInWindow(boostOptionLocation);
        int[] footerLocation = new int[2];
        vCommentFooter.getLocationInWindow(footerLocation);
        // Scrolls by the gap between the boost option's bottom edge and the footer's top edge, in
        // window coordinates. For example, an option at y 900 with height 120 and a footer at y
        // 960 scrolls by 60 px.
        recyclerView.scrollBy(0, boostOptionLocation[1] + v.getHeight() - footerLocation[1]);
    }

    /**
     * Rebuilds post.comments from the top comments and updates the boost cache. For each of the
     * first three boost entries at most, it attaches the matching comment and removes it from the
     * list, so that it shows only in the fan row. With 5 entries, only the first 3 are checked.
     */
    private void mergeTopComments() {
        post.comments.clear();
        post.comments.addAll(post.getTopComments());
        mergeCommentsIntoPost(post.getTopComments());

        final int maxFanCnt = 3;
        int fanCnt = post.getBoostEntries().size();
        final int cnt = (fanCnt < maxFanCnt ? post.getBoostEntries().size() : maxFanCnt);
        for (int i = 0; i < cnt; i++) {
            for (FeedComment cmt : post.comments) {
                if (post.getBoostEntries().get(i).commentId == cmt.getCommentId()) {
                    post.getBoostEntries().get(i).setComment(cmt);
                    post.comments.remove(cmt);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the popups and the dialog so that no window outlives the activity, then
        // unregisters from EventBus.
        if (coverPopup != null){
            coverPopup.dismiss();
            coverPopup = null;
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Orders comments oldest first by creation time in milliseconds. A missing time counts as 0,
     * so such comments sort first.
     */
    private static int compareByCreatedAt(FeedComment o1, FeedComment o2){
        long t1 = 0;
        long t2 = 0;
        if (o1.getCreatedAt() != null) {
            t1 = o1.getCreatedAt().getMillis();
        }
        if (o2.getCreatedAt() != null) {
            t2 = o2.getCreatedAt().getMillis();
        }
        if (t1 > t2) {
            return 1;
        }
        else if (t1 < t2) {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    private BoostEntry mySuperstar;
    /**
     * Returns the current user's boost entry for this post. It is loaded from the app cache under
     * key 0 or built from the post's boosted count, and kept in mySuperstar. The cached and server
     * counts are reconciled to the larger one. For example, cache 3 and server 1 set the post to 3
     * and show 3, while cache 1 and server 3 raise the entry to 3.
     */
    private BoostEntry getMySuperstar3() {
        long userId = SysApplication.userId;
        long postId = post.getPostId();

        if (mySuperstar == null) {
            mySuperstar = SysApplication.getInstance().getFeedCacheEntry(0, postId, userId);
        }

        if (mySuperstar == null) {
            mySuperstar = new BoostEntry();
            mySuperstar.postId = postId;
            mySuperstar.userId = SysApplication.userId;
            mySuperstar.boostCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            mySuperstar = mySuperstar.build();

            SysApplication.getInstance().putFeedCacheEntry(0, postId, userId, mySuperstar);
        }
        else {
            int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            int superstarCount = mySuperstar.boostCount;
            if (superstarCount < currentCount) {
                mySuperstar.boostCount = currentCount;
            }
            else if (superstarCount > currentCount) {
                post.getMe().setBoosted(superstarCount);
                this.setStarCount(superstarCount);
            }

            BoostEntry cache = SysApplication.getInstance().getFeedCacheEntry(0, postId, userId);
            // Writes the entry back to the app cache only when no cached entry exists and the user
            // has boosted.
            if (cache == null && post.getMe().getBoosted() > 0) {
                SysApplication.getInstance().putFeedCacheEntry(0, postId, userId, mySuperstar);
            }
        }
        return mySuperstar;
    }

    /**
     * Shows the formatted count. Any count above 0 switches the button to the boost icon.
     */
    public final void setStarCount(int starCount) {
        myStarCountView.setText(BoostUtils.formatStars(starCount, false));

        boostButton.setImageResource(starCount > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * For each comment with an author, skips it when the cached entry for that post and user holds
     * a newer comment id. Otherwise it stores a fresh entry built from the author, attaching the
     * comment if its id is higher. For example, with a cached id of 50, comment 40 is skipped and
     * comment 60 replaces the entry.
     */
    private static void mergeCommentsIntoPost(List<FeedComment> comments) {
        for (final FeedComment comment : comments) {
            FeedStarUser u = comment.getAuthor();
            if (u == null) continue;

            final long postId = comment.getPostId();
            final long userId = u.getUserId();
            final long commentId = comment.getCommentId();

            BoostEntry cache = SysApplication.getInstance().getFeedCacheEntry(0, postId, userId);
            if (cache != null && commentId < cache.commentId) continue;

            BoostEntry entry = BoostUtils.toBoostEntry(u);
            if (commentId > entry.commentId) {
                entry.commentId = commentId;
                entry.setComment(comment);
            }
            SysApplication.getInstance().putFeedCacheEntry(0, postId, userId, entry);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackEvent event) {
        // A back event from the video toggles the zoom and logs the tap.
        toggleZoom(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReplyChangeEvent event) {
        // The star count changes only for this post and the current user. The list is refreshed
        // for every event.
        if (post.getPostId().equals(event.postId) && event.userId == SysApplication.userId) {
            setStarCount(event.boostCount);
        }
        if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RangeEvent event) {
        // In fullscreen, the new size is saved for the restore. Otherwise only the stub height
        // follows the video, so the space under it matches.
        if (EMVideoManager.getOrCreateInstance().fullscreen) {
            savedVideoLayoutParams.width = event.first;
            savedVideoLayoutParams.height = event.second;
        }
        else if (videoStub != null) {
            ViewGroup.LayoutParams params = videoStub.getLayoutParams();
            params.height = event.second;
            videoStub.setLayoutParams(params);
        }
    }

    private void onPostLoaded(FeedPost2 loadedPost) {
        // Posts with another id are ignored. The boosted count is forced to 1, and the views are
        // rebuilt. onResume and onWindowFocusChanged are called directly so that their steps run
        // against the new views.
        if (loadedPost != null && loadedPost.getPostId().equals(postId)) {
            this.post = loadedPost;
            if (this.post.getMe() == null) {
                FeedPostMe me = new FeedPostMe();
                me.setBoosted(1);
                this.post.setMe(me);
            }
            else {
                this.post.getMe().setBoosted(1);
            }
            TutorialCommentActivity.this.hasWindowFocus = false;
            TutorialCommentActivity.this.videoReady = false;
            TutorialCommentActivity.this.initialize();
            TutorialCommentActivity.this.onResume();
            TutorialCommentActivity.this.onWindowFocusChanged(true);

            BoostEntry mySuperStar = TutorialCommentActivity.this.getMySuperstar3();
            // When the user's entry has no comment, a placeholder star comment is made. The entry
            // joins the boost list only if that list has fewer than 20 entries and the user has
            // boosted.
            if (mySuperStar.comment == null && commentAdapter != null) {
                FeedComment comment = TutorialCommentAdapter.createStarComment(mySuperStar.postId,
                        mySuperStar.userId, mySuperStar.displayName,
                        mySuperStar.portraitUrl, mySuperStar.superFan);
                mySuperStar.setComment(comment);
                if (TutorialCommentActivity.this.post.getBoostEntries().size() < 20) {
                    if (mySuperStar.boostCount > 0)
                        TutorialCommentActivity.this.post.getBoostEntries().add(mySuperStar);
                }
            }

            setStarCount(1);
            if(commentAdapter != null) {
                // Reloads the adapter's fans and comments. topFanLimit keeps the previous fan
                // count. Artists get a plain refresh with no scroll. Other users get their own row
                // expanded, and a 1-star boost is sent when they have none yet.
                if (scrollToCommentId != 0) {
                    long targetCommentId = scrollToCommentId;
                    commentAdapter.shownCommentIds.clear();
                    commentAdapter.topFanLimit = commentAdapter.topFans.size();
                    commentAdapter.topFans.clear();
                    commentAdapter.topFans.addAll(commentAdapter.loadTopFans(commentAdapter.post));
                    commentAdapter.comments.clear();
                    commentAdapter.comments.addAll(commentAdapter.getComments(commentAdapter.post));
                    commentAdapter.updateUserTagging();
                    if (SysApplication.getInstance().isArtist()) {
                        commentAdapter.notifyDataSetChanged();
                        commentAdapter.activity.scrollToPosition(-1);
                    }
                    else {
                        commentAdapter.expandedPosition = -1;
                        int position = commentAdapter.comments.size();
                        // The target is taken to be the last comment row when its id matches.
                        // Otherwise the user's row is searched for among the top fans.
                        if (position <= 0 || targetCommentId != commentAdapter.comments.get(position - 1).getCommentId()) {
                            // Locate the current user's entry among the top fans
                            int fanCount = commentAdapter.topFans.size();
                            int found = -1;
                            for (int i = 0; i < fanCount; i++) {
                                if (commentAdapter.topFans.get(i).userId == SysApplication.userId) {
                                    // Adapter position of the user's fan row: the rows after the
                                    // comments, plus one for the bar row when showSuperBar is set, plus the fan
                                    // index, plus one. For example, 5 comments, a title row and
                                    // the user at fan index 2 give 5 + 1 + 2 + 1 = 9. If the user
                                    // is not among the fans, position stays -1 and the scroll
                                    // below does nothing.
                                    found = position + (commentAdapter.showSuperBar ? 1 : 0) + i + 1;
                                    break;
                                }
                            }
                            position = found;
                        }
                        commentAdapter.expandedPosition = position;
                        commentAdapter.notifyDataSetChanged();
                        BoostEntry boostItem = commentAdapter.activity.getMySuperstar3();
                        if (boostItem != null && boostItem.boostCount == 0) {
                            // Looks up the view holder of the expanded row so that the boost
                            // animation can use its option and comment layouts.
                            RecyclerView.ViewHolder holder = commentAdapter.recyclerView.findViewHolderForAdapterPosition(position);
                            View optionLayout = null;
                            View commentLayout = null;
                            if (holder instanceof FanFeedCommentHolder) {
                                FanFeedCommentHolder fanHolder = (FanFeedCommentHolder) holder;
                                optionLayout = fanHolder.superStarOptionLayout;
                                commentLayout = fanHolder.commentLayout;
                            }
                            if (boostItem.boostCount == 0) {
                                FeedBoostManager.getInstance().sendBoostRequest(boostItem, 1,
                                        new TopFanBoostListener(commentAdapter, boostItem, position));
                            }
                            else {
                                commentAdapter.startBoost(optionLayout, commentLayout, boostItem,
                                        commentAdapter.expandedPosition);
                                commentAdapter.activity.scrollToCommentId = 0;
                            }
                        }
                        // Hides the loading dialog and scrolls to the expanded row. A position of
                        // -1 means no scroll.
                        commentAdapter.activity.setLoading(false);
                        commentAdapter.activity.scrollToPosition(position);
                    }
                }
                else {
                    // Without a scroll target, the adapter is rebound to the new post and its
                    // lists are rebuilt from it.
                    commentAdapter.post = post;
                    commentAdapter.shownCommentIds.clear();
                    commentAdapter.topFanLimit = commentAdapter.topFans.size();
                    commentAdapter.topFans.clear();
                    commentAdapter.topFans.addAll(commentAdapter.loadTopFans(commentAdapter.post));
                    commentAdapter.comments.clear();
                    commentAdapter.comments.addAll(commentAdapter.getComments(commentAdapter.post));
                    commentAdapter.updateUserTagging();
                    commentAdapter.notifyDataSetChanged();
                }
            }

            if(commentAdapter != null) {
                scrollToPosition(-1);
                // Expands the row that positionOfUser returns for the commentId extra and scrolls
                // to it. A result of -1 means no scroll happens.
                int id = commentAdapter.positionOfUser(commentId);
                commentAdapter.expandedPosition = id;
                scrollToPosition(id);
            }
        }
        // These are reset even when the delivered post did not match, so the view model's pending
        // offset restarts at 0.
        waitingForPost = false;
        SysApplication.getInstance().feedPostsViewModel.pendingOffset = 0;
    }
}
