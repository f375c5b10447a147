/*
 * Shows the replies under one feed comment, lets the user send text or sticker replies to it, and
 * lets the user boost the post. onCreate reads the post and comment ids from the intent and looks
 * the comment up in the cached post, or fetches it from the server. Only once the comment is known
 * does it call setupViews, which wires up the input box, the reply list, the sticker popup and the
 * boost button. Fetched replies are each inserted at index 0 of `replies`, with `replyIds` used to
 * drop duplicates; loadInitData replaces the list with the first page, and loadMoreData adds
 * further pages at the top in steps of 20. The comment, the post and the boost record are shared
 * state: sending, boosting and onPause write them back into the application's feed view model.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.refresh.LoadMoreRecyclerView;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedBoost;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedStarUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.escapexAPI.ReplyUploadCallback;
import mobi.quarador.music.escapexAPI.ReplyUploadTask;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.articon.OnKeyboardChangeListener;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.CommentList;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.ReplyChangeEvent;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.ReplyAdapter;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.CancelableClickListener;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements PlaylistCallback, and it passes itself to PermissionHelper when a
 * permission result arrives. Of the two callbacks, onItemsInserted only builds a string, while
 * onItemsChanged drives the permission-denied flow for stickers.
 */
public class CommentReplyActivity extends BaseHeaderActivity implements PlaylistCallback {
    /**
     * This flag is static, so every instance of the activity shares it. That is why it is reset to
     * false before each first-page load. It is set from the comparison of the fetched count
     * against replyCount, and it stops loadMoreData when false.
     */
    public static boolean hasMoreReplies;
    @BindView(R.id.comment_editText) public EditText editText;
    @BindView(R.id.main_cover_layout) RelativeLayout mainCoverLayout;
    @BindView(R.id.comment_recyclerview) LoadMoreRecyclerView recyclerView;
    ReplyAdapter replyAdapter;
    private Handler handler;
    /**
     * The layout manager is created at field initialisation with the activity as context.
     * ToggleEvent flips its scrollEnabled flag to lock or unlock scrolling of the list.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    ArticonPopup stickerPopup;
    @BindView(R.id.send_button) ImageView sendButton;
    @BindView(R.id.articon_button) ImageView articonButton;
    private ProgressDialog loadingDialog;
    @BindView(R.id.vCommentFooter) LinearLayout commentEditLayout;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.comment_layout) ConstraintLayout commentLayout;
    @BindView(R.id.boost_button) ImageView boostButton;
    @BindView(R.id.comment_my_star_count) TextView myStarCountView;
    @BindView(R.id.comment_swipelayout) public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * While true, this flag makes loadMoreData return at once, so only one later-page request runs
     * at a time. finishLoading clears it, and so does the path that re-requests after a page made
     * up entirely of duplicates.
     */
    public boolean isLoadingMore;

    /**
     * This flag is true while the first-page request is in flight. loadMoreData refuses to start
     * during that time, and onLoadMoreRequested will not start a second first-page load.
     */
    boolean initRunning;
    /**
     * This is the offset sent to fetchReplies. It is 0 for the first page and set to 20 when that
     * page arrives, then grows by 20 after each later page, so after two more pages the next
     * request uses offset 60.
     */
    int pageOffset;
    /**
     * These are the three input states for the sticker button. stateSticker is the default and
     * re-runs the storage permission check. statePermission is entered when the user confirms the
     * permission dialog, and it also re-runs the check. stateKeyboard turns the button into a
     * keyboard toggle.
     */
    private final int stateSticker = 0;
    private final int statePermission = 1;
    private final int stateKeyboard = 2;
    private int inputState = stateSticker;
    long postId;
    long commentId;
    /**
     * This flag is set by the list's loading listener. loadInitData then skips the full-screen
     * progress bar, and its callbacks call loadMoreComplete on the list and clear the flag.
     */
    boolean refreshing;
    FeedComment comment;
    FeedPost2 post = null;
    /**
     * The ids of every reply held in `replies`, kept in step with it. loadMoreData uses this set
     * to skip replies that reappear when pages overlap.
     */
    Set<Long> replyIds = new HashSet<>();
    List<FeedReply> replies = new ArrayList<>();

    PopupWindow boostPopup;
    /**
     * Both flags are reported to the caller through setResult in onBackPressed. If both are true,
     * only the boost flag is sent.
     */
    public boolean replyChanged;
    /**
     * The boost entry for this post and the signed-in user. It is loaded lazily from the
     * application's feed cache under key (0, postId, userId), or created by
     * getOrCreateBoostRecord.
     */
    BoostEntry boostRecord;
    public boolean boostChanged;

    /**
     * At most one dialog exists at a time: a call with true while one is showing does nothing, and
     * no dialog is created once the activity is finishing. Hiding the dialog clears the field, so
     * the next call with true builds a fresh one.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            if (loadingDialog == null && !isFinishing()) {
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
        setContentView(R.layout.notzz_comment_list);
        ButterKnife.bind(this);
        setHeaderTitle(R.string.HeaderReply);
        // The layout also holds a video area and a zoom switch, and this screen hides all of them.
        findViewById(R.id.comment_video_layout).setVisibility(View.GONE);
        findViewById(R.id.video_stub).setVisibility(View.GONE);
        findViewById(R.id.zoom_switch).setVisibility(View.GONE);

        // Registration is guarded against doing it twice. onDestroy unregisters, so the two
        // @Subscribe handlers only receive events while the activity exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Intent intent = getIntent();
        // If an id extra is missing it reads as 0. A comment id of 0 ends the activity just below.
        postId = intent.getLongExtra("postId", 0);
        commentId = intent.getLongExtra("commentId", 0);

        // The observer replaces the cached post whenever the view model publishes the same post
        // id. The direct read on the next line lets findComment search the post right away,
        // without waiting for the first emission.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(this, this::updatePost);
        post = SysApplication.getInstance().feedPostsViewModel.getPost(postId);

        // Only a positive comment id can be looked up; any other value closes the screen at once.
        if (commentId > 0) {
            comment = findComment();
        } else {
            new StringBuilder("postId: ").append(postId).append(", commentId: ").append(commentId);
            finish();
            return;
        }

        // When the comment is not in the cached post, it is fetched from the server, which needs a
        // positive post id. A loading dialog shows during the request. A response with no comment
        // data is routed to onError, which shows a "post not exist" toast and closes the screen,
        // so setupViews is never run without a comment.
        if (comment == null) {
            if (postId > 0) {
                setLoading(true);
                ApiCenter.getInstance().getFeedApi().fetchComment(postId, commentId, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof FeedGetCommentResponse) {
                            comment = ((FeedGetCommentResponse) result).getData();
                        }
                        if (comment != null) {
                            setLoading(false);
                            setupViews();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Object result) {
                        setLoading(false);
                        ToastUtil.makeToast(CommentReplyActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                new StringBuilder("postId: ").append(postId).append(", commentId: ").append(commentId);
                finish();
                return;
            }
        } else {
            setupViews();
        }

        SysApplication.getInstance();
    }

    /**
     * getPostId returns a boxed value, so the check uses equals against the autoboxed postId. A
     * null post or a post for another id leaves the field unchanged.
     */
    private void updatePost(FeedPost2 post) {
        if (post != null) {
            if (post.getPostId().equals(postId)) {
                this.post = post;
            }
        }
    }

    /**
     * Boost entries are searched before the post's full comment list, so a comment found in both
     * comes from the boost entry. Null comments and null ids are skipped before the Long is
     * unboxed and compared numerically. The result is null when the cached post is missing or
     * belongs to another id.
     */
    private FeedComment findComment() {
        FeedComment result = null;

        if (post != null && post.getPostId().equals(postId)) {
            // prefer boost list
            for (BoostEntry boost : post.getBoostEntries()) {
                if (boost.comment != null && boost.comment.getCommentId() != null && boost.comment.getCommentId() == commentId) {
                    result = boost.comment;
                    break;
                }
            }

            if (result == null) {
                // find comment from total comment list
                for (FeedComment comment : post.comments) {
                    if (comment != null && comment.getCommentId() != null && comment.getCommentId() == commentId) {
                        result = comment;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The first-page request starts before the adapter is created, so its callback checks
     * replyAdapter for null. Everything below assumes `comment` is set, since the send, sticker
     * and mention code all read its author.
     */
    final void setupViews() {
        if (comment == null) {
            finish();
        }
        // REPLY
        // load init data
        hasMoreReplies = false;
        loadInitData();

        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.HeaderReply);
        editText.setOnClickListener(this::onInputTap);

        // The send button shows only while the trimmed text is non-empty; otherwise the sticker
        // button takes its place. Input made only of spaces or newlines therefore cannot be sent.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = editText.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    setSendButtonVisible(false);
                } else {
                    setSendButtonVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // applyMention runs after the watcher is attached, and it also turns the send button on
        // itself, because the prefilled mention would otherwise leave the sticker button showing.
        applyMention();

        replyAdapter = new ReplyAdapter(this, comment, replies);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(replyAdapter);
        //check the recycler view keyboard status
        recyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom != oldBottom) {
                scrollToReply(-1);
            }
        });
        // The list's own loading gesture reloads the first page through onLoadMoreRequested.
        recyclerView.setOnLoadingListener(this::onLoadMoreRequested);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrolledUp() {
                SysApplication.getInstance().analyticsClient.trackEvent("ReplySwipe", new Property().withPostId(postId).withCommentId(commentId).withSwipeOption(Property.SwipeOption.up));
            }

            @Override
            public void onScrolledDown() {
                SysApplication.getInstance().analyticsClient.trackEvent("ReplySwipe", new Property().withPostId(postId).withCommentId(commentId).withSwipeOption(Property.SwipeOption.down));

                // Further pages are added at the top of the list, so the next page is requested
                // once the user scrolls toward the top, with the first visible row under 10, and
                // only while more replies remain.
                if (hasMoreReplies && layoutManager.findFirstVisibleItemPosition() < 10) {
                    loadMoreData();
                }
            }
        });

        //下来的圈圈颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        //监听刷新
        mSwipeRefreshLayout.setOnRefreshListener(this::loadMoreData);

        setupStickerPopup();
        articonButton.setOnClickListener(this::onArticonTap);
        F2FUtil.getInstance().addTagging(editText, this);

        // 留言框文字字數限制
        if (!SysApplication.getInstance().isArtist()) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(500);
            editText.setFilters(filterArray);
        }

        // The send button's handler is onBackClick, which trims, cleans up and sends the typed
        // reply.
        sendButton.setOnClickListener(this::onBackClick);
        UiUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        // The boost button's touch area is widened by 200 on the left side, against 20 for the
        // other two buttons.
        UiUtil.expandTouchArea(boostButton, 200, 10, 20, 10, this);

        loadBoostCount();
    }

    private void onInputTap(View v) {
        SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputTap", new Property().withPostId(postId).withCommentId(commentId));
    }

    // pull to refresh: reload the first page unless it is already loading
    private void onLoadMoreRequested() {
        // The flag is set even when a first-page load is already running. That request's callback
        // then sees it, clears it and calls loadMoreComplete, so the list's loading indicator
        // still stops.
        refreshing = true;
        if (!initRunning) {
            hasMoreReplies = false;
            loadInitData();
        }
    }

    /**
     * When both storage permissions are already granted, the picker opens right away. Otherwise
     * the sticker state re-runs checkWriteExternalStorage, which requests them.
     */
    private void onArticonTap(View v) {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            openStickerPicker();
        } else {
            setInputState(stateSticker);
        }
    }

    /**
     * A mention passed in the intent comes first, but only when its user id is positive, it is not
     * the signed-in user and its name is non-empty. Otherwise the comment author is mentioned,
     * unless that author is the signed-in user; an artist author is shown under a fixed string
     * resource instead of a display name. No author means no mention.
     */
    private void applyMention() {
        long mentionUserId = 0;
        String mentionName = null;

        Intent intent = getIntent();
        if (intent != null) {
            mentionUserId = intent.getLongExtra("mentionUserId", 0);
            mentionName = intent.getStringExtra("mentionName");
            new StringBuilder("addMention - mentionUserId: ").append(mentionUserId).append(", mentionName: ").append(mentionName);
            if (mentionUserId > 0 && mentionUserId != SysApplication.userId && !TextUtils.isEmpty(mentionName)) {
                F2FUtil.getInstance().insertMention(mentionUserId, mentionName, editText);
                // enable send button
                setSendButtonVisible(true);
                return;
            }
        }

        // otherwise mention the comment author
        FeedStarUser user = comment.getAuthor();
        if (user == null) return;

        mentionUserId = user.getUserId();
        if (mentionUserId != SysApplication.userId) {
            mentionName = user.getArtist() ? getString(R.string.notzz_name) : user.getDisplayName();
            F2FUtil.getInstance().insertMention(mentionUserId, mentionName, editText);
            setSendButtonVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The two buttons share one slot: exactly one of send and sticker is visible after each call.
     */
    private void setSendButtonVisible(boolean visible) {
        if (visible) {
            sendButton.setVisibility(View.VISIBLE);
            articonButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            articonButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "source" extra is read once and then removed from the intent, so later resumes of
        // the same screen report an organic page view. Any value other than deeplink or activity
        // also counts as organic.
        Intent intent = getIntent();
        Property.PVSource source = Property.PVSource.organic;
        if (intent != null && intent.hasExtra("source")) {
            String sourceStr = intent.getStringExtra("source");
            if (Property.PVSource.deeplink.toString().equals(sourceStr)) {
                source = Property.PVSource.deeplink;
            } else if (Property.PVSource.activity.toString().equals(sourceStr)) {
                source = Property.PVSource.activity;
            }
            intent.removeExtra("source");
        }
        // track PV
        SysApplication.getInstance().analyticsClient.trackEvent("ReplyPV",
                new Property().withCommentSource(postId, commentId, source));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity itself is passed as the target, so PermissionHelper can dispatch the result
        // back to it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The annotation's request code of 300 matches the code passed to requestPermissions below.
     */
    @PermissionRequest(requestCode = 300)
    private void checkWriteExternalStorage() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        if (PermissionHelper.hasPermissions(this, permissions)) {
            openStickerPicker();
        } else {
            PermissionHelper.requestPermissions(this, 300, permissions);
        }
    }

    @Override
    public final void onItemsInserted(int requestCode, List<String> permissions) {
        new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(permissions.size());
    }

    /**
     * When permissions are denied in the sticker state, a confirm dialog appears. Pressing OK
     * moves to statePermission, which checks and requests again; cancelling falls back to the
     * keyboard state. Any other state goes straight to the keyboard.
     */
    @Override
    public final void onItemsChanged(int requestCode, List<String> permissions) {
        new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(permissions.size());

        if (inputState == stateSticker) {
            DialogUtil.showConfirmDialog(this, getString(R.string.permission_storage), getString(R.string.ok), new CancelableClickListener() {
                @Override
                public void onButtonClick() {
                    setInputState(statePermission);
                }

                @Override
                public void onCancel() {
                    setInputState(stateKeyboard);
                }
            });
        } else {
            setInputState(stateKeyboard);
        }
    }

    /**
     * The keyboard state swaps the icon and rebinds the button to bring up the soft keyboard. The
     * permission and sticker states both repeat the permission check, which opens the picker once
     * access is granted.
     */
    private void setInputState(int state) {
        inputState = state;

        switch (state) {
            case stateKeyboard:
                articonButton.setImageResource(R.drawable.keyboard_icon);
                articonButton.setOnClickListener(this::onLeftHeaderClick);
                break;
            case statePermission:
            case stateSticker:
                checkWriteExternalStorage();
                break;
        }
    }

    private void onLeftHeaderClick(View v) {
        // The box is made focusable and focused first, because showSoftInput only opens the
        // keyboard for the view that holds focus.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (object instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager) object;
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void setupStickerPopup() {
        // The popup is anchored to the cover layout, and it starts watching the keyboard right
        // away, so keyboardOpen is already known by the time the user first taps the sticker
        // button.
        stickerPopup = new ArticonPopup(mainCoverLayout, this);
        stickerPopup.watchKeyboard();
    }

    private void openStickerPicker() {
        // The popup is only created in setupViews, so before that nothing happens.
        if (stickerPopup == null) {
            return;
        }

        stickerPopup.loadContent();
        stickerPopup.setOnDismissListener(this::onStickerDismissed);

        stickerPopup.keyboardListener = new OnKeyboardChangeListener() {
            @Override
            public void onKeyboardHidden() {
                // Hiding the keyboard also closes the sticker popup, since the popup is shown in
                // step with the keyboard.
                if (stickerPopup.isShowing()) {
                    stickerPopup.dismiss();
                }
            }
        };

        stickerPopup.clickListener = this::sendSticker;
        // From now on the sticker button toggles the popup, and a touch on the input box closes
        // it.
        articonButton.setOnClickListener(this::onHeartLogoClick);
        editText.setOnTouchListener(this::onEditTouch);

        // open sticker popup
        articonButton.performClick();
    }

    private void onStickerDismissed() {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * The sticker's file name is used as its code. The reply is sent only when
     * StickerManager.canSend approves it, and it goes to the comment author, or to user 0 when
     * there is no author.
     */
    private void sendSticker(File image) {
        hideKeyboard();

        String code = image.getName();
        boolean standardish = StickerManager.getInstance().canSend(code, this, editText, articonButton, sendButton);

        if (standardish) {
            FeedStarUser user = comment.getAuthor();
            sendReply(postId, commentId, user != null ? user.getUserId() : 0, code, CommentType.Articon, null);
        }
    }

    /**
     * The button toggles the popup. With the keyboard already open, the popup is shown at its
     * anchor at once. Otherwise the box is focused, the popup is asked to show when ready and the
     * keyboard is opened, so the popup appears together with the keyboard.
     */
    private void onHeartLogoClick(View v) {
        if (stickerPopup.isShowing()) {
            stickerPopup.dismiss();
        } else {
            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputStickerTap");

            if (stickerPopup.keyboardOpen) {
                stickerPopup.showAtAnchor();
            } else {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                stickerPopup.showWhenReady();

                Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (object instanceof InputMethodManager) {
                    InputMethodManager inputMethodManager = (InputMethodManager) object;
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        articonButton.setImageResource(R.drawable.keyboard_icon);
    }

    private boolean onEditTouch(View v, MotionEvent motionEvent) {
        if (stickerPopup != null) {
            stickerPopup.dismiss();
        }
        // Returning false lets the touch carry on to the box's normal handling, so the cursor and
        // keyboard still respond.
        return false;
    }

    /**
     * The back key steps back one level at a time. First it hides the tagging list if that is
     * showing, then it clears a selected reply after scrolling to it, and only then does it close
     * the screen.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onBackPressed() {
        // 如果 tagging layout 正在顯示，隱藏 tagging layout
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (layout.isShown()) {
            layout.setVisibility(View.GONE);
        } else if (replyAdapter != null && replyAdapter.selectedPosition != -1) {
            // 如果有選中特定回覆, 滾動到指定回覆
            scrollToReply(replyAdapter.selectedPosition);

            if (handler == null) {
                handler = new Handler();
            }
            // The 200 ms delay lets the scroll to the selected reply take place before the
            // selection is cleared.
            handler.postDelayed(this::refreshReplies, 200);
        } else {
            hideKeyboard();

            // collect this page goBack
            FreqUtil.getInstance().browseTimes.put(1, 1);

            // Only one extra is set, and the boost change wins over the reply change. When neither
            // flag is true, no result is set before finishing.
            if (boostChanged) {
                setResult(Activity.RESULT_OK, getIntent().putExtra("isBoostChange", boostChanged));
            } else if (replyChanged) {
                setResult(Activity.RESULT_OK, getIntent().putExtra("isReplyChange", replyChanged));
            }
            finish();
        }
    }

    private void refreshReplies() {
        replyAdapter.resetSelection();
    }

    /**
     * The scroll is posted to the list so it runs after any pending layout. A position below 0 or
     * past the end goes to the last item: with 5 items, both -1 and 7 scroll to index 4.
     * loadInitData passes replies.size(), which lands on the last item unless the adapter holds
     * more rows than `replies`.
     */
    public final void scrollToReply(int position) {
        if (replyAdapter != null) {
            recyclerView.post(() -> {
                scrollToPosition(position);
            });
        }
    }

    private void scrollToPosition(int position) {
        int maxIndex = replyAdapter.getItemCount() - 1;
        if (position < 0 || position > maxIndex) {
            recyclerView.scrollToPosition(maxIndex);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with nothing focused,
        // the call does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            Object object = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (object instanceof InputMethodManager) {
                InputMethodManager inputManager = (InputMethodManager) object;
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * A request is only sent when the post and comment ids are positive, the target user is not
     * negative and the text is non-empty; otherwise nothing happens and no error is shown.
     * composedReplyMessage is what the upload task is run with, and sticker replies pass null for
     * it.
     */
    private void sendReply(long postId, long commentId, long toUserId, String text, CommentType type, String composedReplyMessage) {
        new StringBuilder("sendReplyToServer(").append(postId).append(", ").append(commentId).append(", ").append(toUserId).append(", ").append(text).append(", ").append(type).append(")");
        if (postId > 0 && commentId > 0 && toUserId >= 0 && !TextUtils.isEmpty(text)) {
            ReplyUploadTask replyUploadTask = new ReplyUploadTask(postId, commentId, toUserId, type, text, new ReplyUploadCallback() {
                @Override
                public void onSuccess(FeedReply reply) {
                    StickerManager.getInstance().recordSent(text);

                    // update reply count in comment
                    replyChanged = true;
                    // The comment's reply count and the post's engagement count each go up by one.
                    // The post is then pushed to the view model so that observers, this activity
                    // included, get the new count.
                    comment.setReplyCount(comment.getReplyCount() + 1);

                    // update reply count in post
                    if (post != null) {
                        post.setEngagementCount(post.getEngagementCount() + 1);
                        SysApplication.getInstance().feedPostsViewModel.updatePost(post);
                    }

                    // For artist accounts, the new reply is also put first in the comment's top
                    // replies, and that list is created if the comment had none.
                    if (SysApplication.getInstance().isArtist()) {
                        // insert into top reply set
                        List<FeedReply> topReplies = comment.getTopReplies();
                        if (topReplies == null) {
                            topReplies = new ArrayList<>();
                            comment.setTopReplies(topReplies);
                        }
                        topReplies.add(0, reply);
                    }

                    if (replyAdapter != null) {
                        replyAdapter.addReply(reply, getOrCreateBoostRecord());
                        scrollToReply(-1);
                    }
                }

                @Override
                public void onError(String message) {
                    Log.e("CommentReplyActivity", "onFailed: " + message);
                    // A failed text reply is put back into the input box. This works because
                    // onBackClick clears the box right after sending; if the user has already
                    // typed something new, the failed text is not restored, so their new input is
                    // kept.
                    if (type == CommentType.Message && editText.getText().length() == 0) {
                        editText.setText(text);
                        editText.setSelection(editText.getText().length());
                    }
                }

                @Override
                public void onBlocked() {
                    DialogUtil.showConfirmDialog(CommentReplyActivity.this, getString(R.string.feed_block_notify), getString(R.string.ok), null);
                }
            });

            replyUploadTask.execute(composedReplyMessage);
        }
    }

    /**
     * This always starts from offset 0 and replaces the list instead of merging into it. A
     * response with no data leaves the current replies unchanged and only clears initRunning.
     */
    private void loadInitData() {
        new StringBuilder("loadInitData - initRunning: ").append(initRunning);
        initRunning = true;
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }

        pageOffset = 0;
        SysApplication.getInstance();

        ApiCenter.getInstance().fetchReplies(postId, commentId, pageOffset, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                SysApplication.getInstance();
                pageOffset = 20;
                progressBar.setVisibility(View.GONE);
                if (refreshing) {
                    refreshing = false;
                    recyclerView.loadMoreComplete();
                }

                List<FeedReply> replies = null;
                if (result instanceof FeedGetRepliesResponse) {
                    replies = ((FeedGetRepliesResponse) result).getData();
                }

                if (replies == null) {
                    initRunning = false;
                    return;
                }

                // 比對拿到的留言數和原始 replyCount, 修正 replyCount
                int getCount = replies.size();
                int oriCount = comment.getReplyCount();
                boolean hasMore = false;
                if (getCount > oriCount) {
                    // 調整 replyCount == 具體取得留言數，使文字消息保持一致
                    comment.setReplyCount(getCount);
                } else if (oriCount > getCount) {
                    hasMore = true;
                }
                hasMoreReplies = hasMore;

                // initialize replies & replyIds
                CommentReplyActivity.this.replies.clear();
                replyIds.clear();
                for (FeedReply reply : replies) {
                    replyIds.add(reply.getReplyId());
                    CommentReplyActivity.this.replies.add(0, reply);
                }

                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                    // Passing the size scrolls to the last row, through the out-of-range rule in
                    // scrollToPosition.
                    scrollToReply(CommentReplyActivity.this.replies.size());
                }
                initRunning = false;
                UserTaggingLocal.INSTANCE.appendData(CommentReplyActivity.this.replies);
            }

            @Override
            public void onError(Object result) {
                SysApplication.getInstance();
                progressBar.setVisibility(View.GONE);
                if (refreshing) {
                    refreshing = false;
                    recyclerView.loadMoreComplete();
                }
                initRunning = false;

                if (result instanceof ApiException) {
                    DialogUtil.showApiException(CommentReplyActivity.this, (ApiException) result);
                }
            }
        });
    }

    /**
     * There are three exits before any request is made. A page already loading returns without
     * touching the spinner. A running first-page load, or no more replies, stops the spinner.
     * Holding at least replyCount replies also clears hasMoreReplies.
     */
    public void loadMoreData() {
        new StringBuilder("loadMoreData - initRunning: ").append(initRunning).append(", isLoadMoreConnecting: ").append(isLoadingMore);
        if (isLoadingMore) {
            return;
        }
        if (initRunning || !hasMoreReplies) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // 如果已經載了全部回覆, 更新 hasMore
        if (replies.size() >= comment.getReplyCount()) {
            hasMoreReplies = false;
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        isLoadingMore = true;
        mSwipeRefreshLayout.setRefreshing(true);

        ApiCenter.getInstance().fetchReplies(postId, commentId, pageOffset, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The offset moves forward before the data is checked, so even an empty or failed
                // page moves the next request on by 20.
                pageOffset += 20;

                List<FeedReply> replies = null;
                if (result instanceof FeedGetRepliesResponse) {
                    replies = ((FeedGetRepliesResponse) result).getData();
                }

                // 判斷是否為空資料
                if (replies == null) {
                    finishLoading();
                    return;
                }

                // 將新傳回的留言放進去 SET 中
                int insertCount = 0;
                // Only replies whose id is not yet in the set are added, each at index 0, and
                // insertCount counts them.
                for (FeedReply reply : replies) {
                    long replyId = reply.getReplyId();
                    if (!replyIds.contains(replyId)) {
                        replyIds.add(reply.getReplyId());
                        CommentReplyActivity.this.replies.add(0, reply);
                        insertCount++;
                    }
                }

                // 無更新資料判定
                if (insertCount == 0 && replies.size() > 0) {
                    isLoadingMore = false;
                    loadMoreData();
                    return;
                }

                if (replyAdapter != null) {
                    // Rows were added above the selected reply, so a positive selection index
                    // moves down by the number of rows inserted: selection 3 with 20 new rows
                    // becomes 23.
                    if (replyAdapter.selectedPosition > 0) {
                        replyAdapter.selectedPosition += insertCount;
                    }
                    replyAdapter.notifyItemRangeInserted(0, insertCount);
                    replyAdapter.notifyItemRangeChanged(0, replyAdapter.getItemCount());
                }

                // 如果已經載了全部回覆, 更新 hasMore
                if (CommentReplyActivity.this.replies.size() == comment.getReplyCount()) {
                    hasMoreReplies = false;
                    if (replyAdapter != null) {
                        replyAdapter.notifyItemChanged(0);
                    }
                } else if (CommentReplyActivity.this.replies.size() > comment.getReplyCount()) {
                    comment.setReplyCount(CommentReplyActivity.this.replies.size());
                }
                finishLoading();
                UserTaggingLocal.INSTANCE.appendData(CommentReplyActivity.this.replies);
            }

            @Override
            public void onError(Object result) {
                finishLoading();

                if (result instanceof ApiException) {
                    DialogUtil.showApiException(CommentReplyActivity.this, (ApiException) result);
                }
            }

            private void finishLoading() {
                isLoadingMore = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Both popups and the dialog are dismissed so that no window outlives the activity, and the
     * EventBus registration made in onCreate is removed.
     */
    @Override
    public void onDestroy() {
        if (stickerPopup != null) {
            stickerPopup.dismiss();
            stickerPopup = null;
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

    @Override
    public void onPause() {
        // Any pending tagging query is cancelled when the screen pauses.
        F2FUtil.getInstance().cancelQuery();
        // The edited comment object is written back into the matching boost entry and the matching
        // comments slot of the post. The post is then published, so other screens see the updated
        // reply count and top replies.
        if (post != null && post.getPostId().equals(postId)) {
            // update boosts (comment items) and comments in post
            for (int i = 0; i < post.getBoostEntries().size(); i++) {
                if (post.getBoostEntries().get(i).comment != null &&
                        post.getBoostEntries().get(i).comment.getCommentId() != null &&
                        post.getBoostEntries().get(i).comment.getCommentId() == commentId) {
                    post.getBoostEntries().get(i).setComment(comment);
                    break;
                }
            }
            for (int i = 0; i < post.comments.size(); i++) {
                if (post.comments.get(i) != null &&
                        post.comments.get(i).getCommentId() != null &&
                        post.comments.get(i).getCommentId() == commentId) {
                    post.comments.set(i, comment);
                    break;
                }
            }
            SysApplication.getInstance().feedPostsViewModel.updatePost(post);
        }
        super.onPause();
    }

    /**
     * This undoes one step of the engagement increment made when a reply is sent, and publishes
     * the post again.
     */
    public final void decrementEngagement() {
        if (post != null) {
            post.setEngagementCount(post.getEngagementCount() - 1);
            SysApplication.getInstance().feedPostsViewModel.updatePost(post);
        }
    }

    // EventBus 更新 boost count
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReplyChangeEvent event) {
        if (event.postId == postId && event.userId == SysApplication.userId) {
            showBoostCount(event.boostCount);
        }
    }

    /**
     * The star count is taken from the first source that has it: the cached boost record, then the
     * post's own boosted value, and only then a server request. A fetched count is stored in the
     * cache as a new record. A failed request, or a response without this post's id as a key,
     * leaves the view as it is.
     */
    private void loadBoostCount() {
        if (boostRecord == null) {
            boostRecord = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
        }

        if (boostRecord != null) {
            showStarCount(boostRecord.boostCount);
        } else if (post != null) {
            int star = post.getMe() != null ? post.getMe().getBoosted() : 0;
            showStarCount(star);
        } else {
            ApiCenter.getInstance().fetchMyBoost(postId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    Map<String, FeedBoost> boostMap = null;
                    if (result instanceof FeedGetBoostsResponse) {
                        boostMap = ((FeedGetBoostsResponse) result).getData();
                    }

                    FeedBoost boost = null;
                    String postIdStr = String.valueOf(postId);
                    if (boostMap != null && boostMap.containsKey(postIdStr)) {
                        boost = boostMap.get(postIdStr);
                    }

                    if (boost == null) return;

                    int boosted = boost.getSuperstarCount();
                    showStarCount(boosted);
                    // cache the fetched boost count
                    BoostEntry record = new BoostEntry(postId);
                    record.userId = SysApplication.userId;
                    record.portraitUrl = SysApplication.getInstance().getMyIconUrl();
                    record.displayName = SysApplication.getInstance().getMyNickName();
                    record.boostCount = boosted;
                    SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, boostRecord = record);
                }

                @Override
                public void onError(Object error) {
                }
            });
        }
    }

    /**
     * Besides the text and icon, this rebinds the boost button's click so it captures the count. A
     * count of 0 makes the next tap a free single boost.
     */
    final void showStarCount(int boostCount) {
        myStarCountView.setText(BoostUtils.formatStars(boostCount, false));
        boostButton.setImageResource(boostCount > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
        boostButton.setOnClickListener(v -> onBoostTap(boostCount, v));
    }

    /**
     * With no stars given yet, a tap sends one free boost, and on completion it shows a count of 1
     * and opens the boost popup. Any other count opens the popup straight away.
     */
    private void onBoostTap(int boostCount, View v) {
        boolean freeEnable = boostCount == 0;
        SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputBoostTap", new Property().
                withPostId(postId).withFree(freeEnable));

        if (freeEnable) {
            BoostEntry boostRecord = getOrCreateBoostRecord();
            FeedBoostManager.getInstance().sendBoostRequest(boostRecord, 1, new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                    switch (status) {
                        case onCallApiStart:
                            setLoading(true);
                            break;
                        // onFail has no break and falls through into onCancel, so both hide the
                        // loading dialog. On a no-credit failure the popup is reopened only if one
                        // was created before.
                        case onFail:
                            if (data != null && data.containsKey("isNoCredit")) {
                                if (boostPopup != null) {
                                    // 選擇提示儲值後重新打開 boost 視窗
                                    showBoostPopup();
                                }
                            }
                        case onCancel:
                            setLoading(false);
                            break;
                    }
                }

                @Override
                public void onBoostCompleted(int boostCount) {
                    showStarCount(1);
                    boostChanged = true;
                    setLoading(false);
                    showBoostPopup();
                }
            });
        } else {
            showBoostPopup();
        }
    }

    /**
     * The cached record is brought in line with the post's boosted value. If the cache is lower,
     * the record is raised: a cache of 2 against a post value of 5 becomes 5. If the cache is
     * higher, the post is updated and the view shows the cached value: a cache of 7 against 5 sets
     * the post to 7. A new record starts from the post's value, or from 0, and is stored in the
     * cache.
     */
    final BoostEntry getOrCreateBoostRecord() {
        if (boostRecord == null) {
            boostRecord = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
        }

        int oriStars = 0;
        if (boostRecord == null) {
            BoostEntry entry = new BoostEntry();
            entry.postId = postId;
            entry.userId = SysApplication.userId;
            entry.boostCount = post != null && post.getMe() != null ? post.getMe().getBoosted() : oriStars;
            boostRecord = entry.build();
            // 將 boost 記錄儲存到 SysApplication
            SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, boostRecord);
        } else if (post != null) {
            oriStars = post.getMe() != null ? post.getMe().getBoosted() : oriStars;
            int currStars = boostRecord.boostCount;
            if (currStars < oriStars) {
                // make synced
                boostRecord.boostCount = oriStars;
            } else if (currStars > oriStars) {
                // beyond current
                // update post data
                if (post.getMe() != null) {
                    post.getMe().setBoosted(currStars);
                }
                // update boost icon & stars
                showBoostCount(currStars);
            }
        }

        return boostRecord;
    }

    /**
     * The text always changes, but the icon is only swapped at exactly 1, the first star. Unlike
     * showStarCount, this does not rebind the button's click.
     */
    public final void showBoostCount(int boostCount) {
        myStarCountView.setText(BoostUtils.formatStars(boostCount, false));
        if (boostCount == 1) {
            boostButton.setImageResource(R.drawable.superstar_boost);
        }
    }

    /**
     * Any selected reply is cleared, and a popup that is already showing is reused; otherwise a
     * new one is built. Three listeners are bound: one for boosting to first place, one for the
     * maximum superstar boost and one for adding stars. Each of the first two gets a null listener
     * when its amount is 0 or less.
     */
    final void showBoostPopup() {
        if (replyAdapter != null) {
            replyAdapter.resetSelection();
        }

        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }
        BoostEntry record = getOrCreateBoostRecord();
        // boostAbility is the number of stars needed to reach first place, worked out from the
        // post's top entry, the signed-in user and the stars already given.
        int boostAbility = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry((CommentList) post), SysApplication.userId, record.boostCount);
        int superstarAbility = BoostUtils.getMaxBoost();
        FeedBoostManager.getInstance().bindPopupBoostButtons(this, record, boostPopup, boostAbility, boostAbility <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                switch (status) {
                    case onCallApiStart:
                        setLoading(true);
                        break;
                    // onIAPSuccess records the purchase and then falls through into onFail's
                    // no-credit check and onCancel's dialog hiding, because no case before
                    // onCancel has a break.
                    case onIAPSuccess:
                        // 追蹤購買代幣事件
                        BoostUtils.trackIapSuccess("Reply");
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            // 選擇提示儲值後重新打開 boost 視窗
                            showBoostPopup();
                        }
                    case onCancel:
                        setLoading(false);
                        break;
                    case onClick:
                        setLoading(true);
                        if (data instanceof Property) {
                            Property property = ((Property) data).withCommentId(commentId);
                            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputBoostMenuItemTap", property);
                        }
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int boostCount) {
                ToastUtil.makeToast(CommentReplyActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                // The post's boosted value is shown when it is available, and the boost record's
                // count is the fallback. The popup is then reopened so it reflects the new totals.
                showBoostCount(post != null && post.getMe() != null ? post.getMe().getBoosted() : getOrCreateBoostRecord().boostCount);
                replyAdapter.notifyDataSetChanged();
                boostChanged = true;
                setLoading(false);
                showBoostPopup();
            }
        }, superstarAbility, superstarAbility <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                switch (status) {
                    case onCallApiStart:
                        setLoading(true);
                        break;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Reply");
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            // 選擇提示儲值後重新打開 boost 視窗
                            showBoostPopup();
                        }
                    case onCancel:
                        setLoading(false);
                        break;
                    case onClick:
                        setLoading(true);
                        if (data instanceof Property) {
                            Property property = ((Property) data).withCommentId(commentId);
                            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputBoostMenuItemTap", property);
                        }
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int boostCount) {
                ToastUtil.makeToast(CommentReplyActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                showBoostCount(post != null && post.getMe() != null ? post.getMe().getBoosted() : getOrCreateBoostRecord().boostCount);
                replyAdapter.notifyDataSetChanged();
                boostChanged = true;
                setLoading(false);
                showBoostPopup();
            }
        }, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                switch (status) {
                    case onCallApiStart:
                        setLoading(true);
                        break;
                    case onIAPSuccess:
                        BoostUtils.trackIapSuccess("Reply");
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            // 選擇提示儲值後重新打開 boost 視窗
                            showBoostPopup();
                        }
                    case onCancel:
                        setLoading(false);
                        break;
                    case onClick:
                        setLoading(true);
                        if (data instanceof Property) {
                            Property property = ((Property) data).withCommentId(commentId);
                            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputBoostMenuItemTap", property);
                        }
                        break;
                    case onReleaseLongPress:
                        if (data instanceof Property) {
                            Property property = ((Property) data).withCommentId(commentId);
                            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputBoostMenuItemPress", property);
                        }
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int boostCount) {
                // A single added star uses its own message; larger amounts are formatted with the
                // count and the currency name.
                if (boostCount == 1) {
                    ToastUtil.makeToast(CommentReplyActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = String.format(getString(R.string.boost_completed_add_N), boostCount, getString(R.string.CurrencySuperstar));
                    ToastUtil.makeToast(CommentReplyActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                showBoostCount(post != null && post.getMe() != null ? post.getMe().getBoosted() : getOrCreateBoostRecord().boostCount);
                replyAdapter.notifyDataSetChanged();
                boostChanged = true;
                setLoading(false);
                showBoostPopup();
            }
        });

        // The popup is placed so that its bottom edge meets the top of the comment layout.
        // Measuring with 0, 0 (unspecified) gives its natural height. With the layout at y 1500
        // and a popup 400 high, offsetY starts at 1100.
        if (boostPopup != null) {
            int offsetY = 0;

            // 取得 popup 的 view
            View view = boostPopup.getContentView();
            // 測量 view 的高度
            view.measure(0, 0);
            int height = view.getMeasuredHeight();

            int[] coordinates = new int[2];
            commentLayout.getLocationInWindow(coordinates);
            offsetY = coordinates[1] - height;

            new StringBuilder("SysApplication.getInstance().screenHeight = ").append(SysApplication.getInstance().screenHeight);
            // subtract the navigation bar height
            Resources res = getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            int navi_height = res.getDimensionPixelSize(resourceId);
            // The full navigation bar height is taken off when the layout's y equals the stored
            // screen height, and half of it otherwise. Half the action bar height is then added,
            // so with a bar of 126 and an action bar of 168, 1100 becomes 1100 - 63 + 84 = 1121.
            if (SysApplication.getInstance().screenHeight == coordinates[1]) {
                offsetY -= navi_height;
            } else {
                offsetY -= navi_height/2;
            }

            // add half of the action bar height
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                offsetY += TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics()) / 2;
            }

            boostPopup.showAtLocation(mainCoverLayout, Gravity.NO_GRAVITY, 0, offsetY);
        }
    }

    // EventBus：開關 ScrollView 動態效果
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event){
        new StringBuilder("[EventBus] Receive ScrollEnableEvent, enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }

    /**
     * This is the send handler bound to the send button. Only trimmed, non-empty input is handled.
     */
    private void onBackClick(View v) {
        String input = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            hideKeyboard();

            String text, composedReplyMessage;

            // The replacement loops because one pass can leave a new run of three newlines: four
            // newlines become three after the first pass and two after the second.
            while (input.contains("\n\n\n")) {
                input = input.replace("\n\n\n", "\n\n");
            }

            // 處理顯示本文
            boolean standardish = StickerManager.getInstance().canSend(input, this, editText, articonButton, sendButton);
            text = input;
            // 傳送的動態文字
            composedReplyMessage = F2FUtil.getInstance().composeComment(text).toString();

            // 发出请求并显示评论
            if (standardish) {
                FeedStarUser user = comment.getAuthor();
                long userId = user != null ? user.getUserId() : 0;
                sendReply(postId, commentId, userId, input, CommentType.Message, composedReplyMessage);

                // amplitude register
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Post_Id", String.valueOf(postId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("User_Id", String.valueOf(userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Account_Type", user != null && user.getArtist() ? "Artist" : "User");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }

            // track input send tap
            SysApplication.getInstance().analyticsClient.trackEvent("ReplyInputSendTap", new Property().withPostId(postId).withCommentId(commentId).withTagCounts(F2FUtil.getInstance().getNumTags()));

            // The box and the tag entries are cleared for any non-empty input, sent or not. This
            // leaves the box empty, which sendReply's error path checks before restoring failed
            // text.
            editText.setText("");
            F2FUtil.getInstance().clearEntries();
        }
    }
}
