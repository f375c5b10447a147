/*
 * Shows the replies under one fan-feed comment, lets the user post text or sticker replies, and
 * lets them boost the parent post. onCreate reads the post and comment ids from the Intent and
 * finds the comment in the cached post held by the shared fan-feed view model, or fetches it,
 * before setupViews loads the first reply page and wires the editor, sticker popup, list and boost
 * button. The `replies` list given to the adapter is filled by loadReplies, grown at the front by
 * loadMore and at the end by sendReply. `comment` and `boostPost` are changed in place and written
 * back to the view model in onPause, and onBackPressed puts change flags and reply data into the
 * result Intent.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.refresh.LoadMoreRecyclerView;
import com.evtelin.Property;
import com.evtelin.Property.PVSource;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedReplyListResponse;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionHelper;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PlaylistCallback;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.articon.OnKeyboardChangeListener;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter2;
import mobi.quarador.music.standard.util.UiUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.CancelableClickListener;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.fan2fan.usertagging.UserTaggingLocal;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlaylistCallback so the activity can pass itself as the last argument to
 * PermissionHelper.onRequestPermissionsResult; the two callbacks it supplies take a request code
 * and a list of permission strings.
 */
public class FanFeedReplyActivity extends BaseHeaderActivity implements PlaylistCallback {

    /**
     * Its load-more callback goes to onLoadingMore, and loadMoreComplete is called by whichever
     * load finishes while isLoadingMore is set.
     */
    @BindView(R.id.comment_recyclerview)
    LoadMoreRecyclerView recyclerView;
    /**
     * A pull on this layout runs loadMore, which fetches older replies rather than reloading the
     * list; the loadMore callbacks turn its spinner off again.
     */
    @BindView(R.id.comment_swipelayout)
    public
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.comment_layout)
    ConstraintLayout commentLayout;
    /**
     * Reply input. setupViews caps it at 500 characters for non-artists, and F2FUtil inserts
     * mentions into it and turns tags into the sent text.
     */
    @BindView(R.id.comment_editText)
    public
    EditText editText;
    @BindView(R.id.articon_button)
    ImageView articonButton;
    /**
     * Anchor view for both the sticker popup and the boost popup.
     */
    @BindView(R.id.main_cover_layout)
    RelativeLayout mainCoverLayout;

    /**
     * Created in setupViews only after loadReplies has started, so every caller checks it for null
     * before use.
     */
    FanFeedCommentAdapter2 replyAdapter;
    /**
     * Its scrollEnabled flag is switched by ToggleEvent messages received in onMessageEvent.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    /**
     * The parent comment. Its meta reply count and top-reply list are updated in place by the load
     * and send paths and then copied back into the cached post in onPause.
     */
    FanFeedComment comment;

    @BindView(R.id.vCommentFooter)
    LinearLayout commentEditLayout;

    /**
     * Lazily filled by getBoostRecord; holds the current user's boost entry for this post.
     */
    private BoostEntry boostRecord;

    @BindView(R.id.comment_my_star_count)
    TextView myStarCountView;
    @BindView(R.id.boost_button)
    ImageView boostButton;

    @BindView(R.id.send_button)
    ImageView sendButton;

    /**
     * Both ids come from Intent extras and are 0 when an extra is missing.
     */
    long fanFeedId;
    long fanFeedCommentId;
    /**
     * Replies in display order, with the oldest at index 0 and the newest at the end.
     */
    List<FanFeedReply> replies = new ArrayList<>();

    /**
     * Set when the list's own load-more trigger fires, so that the next load to finish also calls
     * loadMoreComplete.
     */
    public boolean isLoadingMore;
    /**
     * Guards loadMore so that only one older-page request runs at a time.
     */
    boolean isShowMoreRunning;
    /**
     * True while the first-page request from loadReplies is in flight; both onLoadingMore and
     * loadMore back off while it is set.
     */
    boolean isInitialLoading;
    /**
     * Static, so every instance of this activity shares one value. It is cleared at the start of
     * each first-page load and set again only when the comment's reply count exceeds what has been
     * loaded.
     */
    public static boolean hasMoreData;

    /**
     * onBackPressed reads these two flags to decide what to return; when both are set, the boost
     * flag wins.
     */
    public boolean isReplyChanged;
    public boolean isBoostChanged;

    /**
     * Permission-flow modes used by setMode and onItemsChanged: the default mode and sticker-first
     * mode re-check storage access, while keyboard mode gives up on stickers.
     */
    private final int modeDefault = 0;
    private final int modeStickerFirst = 1;
    private final int modeKeyboard = 2;
    private int mode = modeDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notzz_comment_list);

        ButterKnife.bind(this);
        setHeaderTitle(R.string.HeaderReply);

        // No video on this screen
        findViewById(R.id.comment_video_layout).setVisibility(View.GONE);
        findViewById(R.id.video_stub).setVisibility(View.GONE);
        findViewById(R.id.zoom_switch).setVisibility(View.GONE);

        Intent intent = getIntent();
        // A comment id of 0 or less ends the screen at once, and the return skips all further
        // setup, including EventBus registration.
        fanFeedId = intent.getLongExtra("fanFeedId", 0);
        fanFeedCommentId = intent.getLongExtra("fanFeedCommentId", 0);
        if (fanFeedCommentId <= 0) {
            new StringBuilder("postId: ").append(fanFeedId).append(", commentId: ").append(fanFeedCommentId);
            finish();
            return;
        }

        // The observer only replaces boostPost when the emitted post has this screen's id (see
        // updatePost), so selecting a different post elsewhere leaves it unchanged.
        SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().observe(this, post -> updatePost(post));
        // May be null if the post is not cached. In that case findComment returns null, and
        // loadSuperstarData later fetches the post.
        boostPost = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(fanFeedId);

        comment = findComment();
        // With no cached comment, a positive post id is needed to fetch it; without one, the
        // screen closes.
        if (comment == null) {
            if (fanFeedId <= 0) {
                new StringBuilder("postId: ").append(fanFeedId).append(", commentId: ").append(fanFeedCommentId);
                finish();
                return;
            }
            setLoading(true);
            // A response of any type other than FanFeedComment is passed to onError, which shows a
            // "post not exist" toast and closes the screen, so setupViews runs only once a comment
            // is known.
            ApiCenter.getInstance().getPlaylistApi().getComment(fanFeedId, fanFeedCommentId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (response instanceof FanFeedComment) {
                        comment = (FanFeedComment) response;
                        setLoading(false);
                        setupViews();
                        return;
                    }
                    onError(response);
                }

                @Override
                public void onError(Object response) {
                    setLoading(false);
                    ToastUtil.makeToast(FanFeedReplyActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            setupViews();
        }

        // The isRegistered check keeps a second register call from being made for the same
        // instance; onDestroy unregisters under the same check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Adopts a post from the live data only when it matches fanFeedId, and ignores nulls.
     */
    private void updatePost(FanFeedBean post) {
        if (post != null && post.id == fanFeedId) {
            boostPost = post;
        }
    }

    /**
     * Returns null unless the cached post matches fanFeedId and the comment id is at least 1.
     * Boost entries are searched first and their attached comment is returned; only after that are
     * the post's comments searched. getCommentId returns a boxed value, so it is null-checked
     * before it is compared with the long id.
     */
    private FanFeedComment findComment() {
        if (boostPost == null || boostPost.id != fanFeedId || fanFeedCommentId < 1) {
            return null;
        }
        // first, search the boost entries
        for (BoostEntry entry : boostPost.getBoostEntries()) {
            if (entry.commentId == fanFeedCommentId) {
                return entry.fanFeedComment;
            }
        }
        // then, search for all comments
        for (FanFeedComment comment : boostPost.getComments()) {
            if (comment != null && comment.getCommentId() != null && comment.getCommentId() == fanFeedCommentId) {
                return comment;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads the first page (the third argument is 1) and replaces `replies` with it. hasMoreData
     * is reset here, and the request's finishLoading decides it again from the comment meta.
     */
    private void loadReplies() {
        isInitialLoading = true;
        hasMoreData = false;
        ApiCenter.getInstance().getReplyList(comment.getPostId(), comment.getCommentId(), 1, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof FanFeedReplyListResponse) {
                    List<FanFeedReply> newOnes = ((FanFeedReplyListResponse) response).getReplyList();
                    // The list is cleared only when the response has the expected type. Any other
                    // response leaves the old replies in place but still goes through
                    // finishLoading(true).
                    replies.clear();
                    if (newOnes != null) {
                        for (FanFeedReply reply : newOnes) {
                            // Adding each reply at index 0 reverses the received order: a response
                            // of [A, B, C] becomes [C, B, A].
                            replies.add(0, reply);
                        }
                    }
                }
                finishLoading(true);
            }

            @Override
            public void onError(Object response) {
                finishLoading(false);
            }

            // Always ends a list-triggered load-more spinner first. A failure or an empty result
            // only clears isInitialLoading, and in that case the adapter is not notified.
            private void finishLoading(boolean isSuccess) {
                if (isLoadingMore) {
                    isLoadingMore = false;
                    recyclerView.loadMoreComplete();
                }
                if (!isSuccess) {
                    isInitialLoading = false;
                    return;
                }
                if (replies == null || replies.size() <= 0) {
                    isInitialLoading = false;
                    return;
                }
                int loadedCount = replies.size();
                FanFeedCommentMeta meta = comment.getMeta();
                if (meta != null) {
                    // Compares the server's count with what was loaded. For example, a meta count
                    // of 25 with 20 loaded turns hasMoreData on, while a meta count of 18 with 20
                    // loaded raises the meta count to 20.
                    int replyCount = meta.getReplyCount();
                    if (replyCount > loadedCount) {
                        hasMoreData = true;
                    } else if (replyCount < loadedCount) {
                        meta.setReplyCount(loadedCount);
                    }
                }
                if (replyAdapter != null) {
                    replyAdapter.notifyDataSetChanged();
                    // getItemCount is one past the last index, so scrollToPositionSafe treats it
                    // as out of range and scrolls to the last reply.
                    scrollToPosition(replyAdapter.getItemCount());
                }
                isInitialLoading = false;
                UserTaggingLocal.INSTANCE.appendData(replies);
            }
        });
    }

    /**
     * Order matters here. The first page is requested before the adapter exists, and the load
     * callbacks null-check replyAdapter. The boost button is wired last, by loadSuperstarData.
     */
    final void setupViews() {
        if (comment == null) {
            finish();
        }

        loadReplies();

        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.HeaderReply);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the send button while the editor holds any text, and the sticker button while
            // it is empty.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                setSendMode(!TextUtils.isEmpty(content));
            }
        });
        Intent intent = getIntent();
        long mentionUserId = intent.getLongExtra("mentionUserId", 0);
        String mentionName = intent.getStringExtra("mentionName");
        // A mention passed in the Intent takes priority. Otherwise the comment's author is
        // pre-mentioned, unless that author is the current user, is an artist, or has no display
        // name. Either insertion switches to send mode directly.
        if (mentionUserId > 0 && !TextUtils.isEmpty(mentionName)) {
            F2FUtil.getInstance().insertMention(mentionUserId, mentionName, editText);
            setSendMode(true);
        } else {
            FanFeedUser author = comment.getUser();
            long userId = author.getMemberAppProfileId();
            String nick = author.getDisplayName();
            if (userId != SysApplication.userId && !author.getIsArtist() && !TextUtils.isEmpty(nick)) {
                F2FUtil.getInstance().insertMention(userId, nick, editText);
                setSendMode(true);
            }
        }

        // Receives the same `replies` list that the load and send methods change; their notify
        // calls tell it what changed.
        replyAdapter = new FanFeedCommentAdapter2(this, comment, replies);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(replyAdapter);
        // Whenever the list's bottom edge moves, for example when the list is resized, it scrolls
        // to the newest reply (-1 maps to the last position).
        recyclerView.addOnLayoutChangeListener((view, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChange(view, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom));
        recyclerView.setOnLoadingListener(() -> onLoadingMore());
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrolledUp() {
                // Upward scrolling only fetches older replies when hasMoreData is set and fewer
                // than ten rows lie above the viewport.
                if (hasMoreData && layoutManager.findFirstVisibleItemPosition() < 10) {
                    // load more when the first visible item is near the top
                    loadMore();
                }
            }

            @Override
            public void onScrolledDown() {
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        // Pull-to-refresh fetches older replies through loadMore instead of reloading the first
        // page.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadMore());

        initStickerPanel();
        articonButton.setOnClickListener(view -> onArticonClick(view));

        F2FUtil.getInstance().addTagging(editText, this);

        // Artists get no length filter on their replies.
        if (!SysApplication.getInstance().isArtist()) {
            InputFilter[] filterMaxLength = new InputFilter[]{
                    new InputFilter.LengthFilter(500)
            };
            editText.setFilters(filterMaxLength);
        }

        sendButton.setOnClickListener(view -> onSendClick(view));

        UiUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        UiUtil.expandTouchArea(boostButton, 20 * 10, 10, 20, 10, this);

        // Runs last so that the boost button is bound against the cached or freshly fetched post.
        loadSuperstarData();
    }

    /**
     * Only a change in the bottom coordinate triggers a scroll; width changes and top-only changes
     * do not.
     */
    private void onLayoutChange(View view, int l, int t, int r, int b, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (b != oldBottom) {
            scrollToPosition(-1);
        }
    }

    /**
     * Marks the load as list-triggered, then reloads the first page unless a first-page load is
     * already running, in which case that load completes the spinner.
     */
    private void onLoadingMore() {
        isLoadingMore = true;
        if (!isInitialLoading) {
            loadReplies();
        }
    }

    /**
     * Both storage permissions must be held before the sticker panel opens. Otherwise
     * setMode(modeDefault) goes through checkWriteExternalStorage, which asks for them.
     */
    private void onArticonClick(View view) {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            openStickerPanel();
        } else {
            setMode(modeDefault);
        }
    }

    /**
     * Exactly one of the send and sticker buttons is visible at any time.
     */
    private void setSendMode(boolean isSend) {
        if (isSend) {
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
        // The source extra is removed after it is read, so only the first resume logs deeplink or
        // activity, and later resumes log organic. Unknown values also fall back to organic.
        Intent intent = getIntent();
        PVSource source = PVSource.organic;
        if (intent != null && intent.hasExtra("source")) {
            String str = intent.getStringExtra("source");
            if (PVSource.deeplink.toString().equals(str)) {
                source = PVSource.deeplink;
            } else if (PVSource.activity.toString().equals(str)) {
                source = PVSource.activity;
            }
            intent.removeExtra("source");
        }
        SysApplication.getInstance().analyticsClient.logEvent("FanReplyPV", new Property().withCommentSource(fanFeedId, fanFeedCommentId, source));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionHelper together with this activity as the callback,
        // after the framework's own handling.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code 300 here matches the code passed to requestPermissions below.
     */
    @PermissionRequest(requestCode = 300)
    private void checkWriteExternalStorage() {
        //check permission
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (PermissionHelper.hasPermissions(FanFeedReplyActivity.this, permission)) {
            //permission OK
            openStickerPanel();
        } else {
            //permission not settled, go ask it.
            PermissionHelper.requestPermissions(FanFeedReplyActivity.this, 300,
                    permission);
        }
    }

    @Override
    public void onItemsInserted(int requestCode, List<String> permissions) {
        new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(permissions.size());
    }

    /**
     * Permission-denied handling. In default mode the user sees a confirm dialog: OK switches to
     * sticker-first mode, which asks again, and cancel switches to keyboard mode. In any other
     * mode it goes straight to keyboard mode, so the dialog is shown at most once before a second
     * denial.
     */
    @Override
    public void onItemsChanged(int requestCode, List<String> permissions) {
        new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(permissions.size());
        if (mode == modeDefault) {
            DialogUtil.showConfirmDialog(FanFeedReplyActivity.this, getString(R.string.permission_storage), getString(R.string.ok), new CancelableClickListener() {
                @Override
                public void onButtonClick() {
                    setMode(modeStickerFirst);
                }

                @Override
                public void onCancel() {
                    setMode(modeKeyboard);
                }
            });
        } else {
            setMode(modeKeyboard);
        }
    }

    /**
     * Stores the new mode before acting on it, so that a later denial callback sees it. Keyboard
     * mode replaces the sticker icon and rebinds the button to onBackClick, which opens the soft
     * keyboard instead of the panel.
     */
    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case modeDefault:
            case modeStickerFirst:
                checkWriteExternalStorage();
                break;
            case modeKeyboard:
                articonButton.setImageResource(R.drawable.keyboard_icon);
                articonButton.setOnClickListener(view -> onBackClick(view));
                break;
        }
    }

    /**
     * Makes the editor focusable, focuses it and asks the input method to show the keyboard; it
     * does not navigate back.
     */
    private void onBackClick(View view) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Object systemService = getSystemService(INPUT_METHOD_SERVICE);
        if (systemService instanceof InputMethodManager) {
            ((InputMethodManager) systemService).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Null until initStickerPanel and set back to null in onDestroy, so openStickerPanel and
     * onEditTouch check it.
     */
    ArticonPopup stickerPopup;

    private void initStickerPanel() {
        stickerPopup = new ArticonPopup(mainCoverLayout, this);
        stickerPopup.watchKeyboard();
    }

    /**
     * Wires all popup callbacks before use. Dismissing the popup restores the sticker icon, hiding
     * the keyboard closes it, picking a sticker sends it, and touching the editor closes it.
     */
    private void openStickerPanel() {
        if (stickerPopup == null) {
            return;
        }

        stickerPopup.loadContent();

        stickerPopup.setOnDismissListener(() -> resetArticonIcon());
        stickerPopup.keyboardListener = new OnKeyboardChangeListener() {
            @Override
            public void onKeyboardHidden() {
                if (stickerPopup.isShowing())
                    stickerPopup.dismiss();
            }
        };

        stickerPopup.clickListener = (sticker) -> sendSticker(sticker);

        articonButton.setOnClickListener(view -> onLeftHeaderClick(view));
        editText.setOnTouchListener((v, event) -> onEditTouch(v, event));

        // The optional isPopupKeyboard extra also toggles the soft keyboard on open.
        if (getIntent() != null && getIntent().hasExtra("isPopupKeyboard") &&
                getIntent().getBooleanExtra("isPopupKeyboard", false)) {
            editText.requestFocus();
            Object inputManager = editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager instanceof InputMethodManager) {
                ((InputMethodManager) inputManager).toggleSoftInput(0, InputMethodManager
                        .HIDE_NOT_ALWAYS);
            }
        }

        // The click listener was replaced just above, so this click runs onLeftHeaderClick right
        // away and shows the panel on first open.
        articonButton.performClick();
    }

    private void resetArticonIcon() {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * The sticker is identified by its file name. It is sent as the reply body "[]" with type 4
     * and JSON metadata {"articon": name}, and only when StickerManager.canSend allows it.
     */
    private void sendSticker(File sticker) {
        hideKeyboard();
        String articon = sticker.getName();
        if (StickerManager.getInstance().canSend(articon, this, editText, articonButton, sendButton)) {
            try {
                JSONObject metadata = new JSONObject();
                metadata.put("articon", articon);
                sendReply(comment.getPostId(), comment.getCommentId(), "[]", 4, metadata, articon);
            } catch (JSONException e) {
                new StringBuilder("Sent Sticker JSONException: ").append(e);
            }
        }
    }

    /**
     * Acts as a toggle. If the panel is showing, it is dismissed, and the dismiss listener puts
     * the sticker icon back. Otherwise the panel is shown at its anchor when the keyboard is
     * already open; if not, the editor is focused, the popup is queued with showWhenReady and the
     * keyboard is requested.
     */
    private void onLeftHeaderClick(View view) {
        if (stickerPopup.isShowing()) {
            stickerPopup.dismiss();
            return;
        }

        SysApplication.getInstance().analyticsClient.logSimpleEvent("FanReplyInputStickerTap");

        if (stickerPopup.keyboardOpen) {
            stickerPopup.showAtAnchor();
        } else {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            stickerPopup.showWhenReady();
            Object systemService = getSystemService(INPUT_METHOD_SERVICE);
            if (systemService instanceof InputMethodManager) {
                ((InputMethodManager) systemService).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        articonButton.setImageResource(R.drawable.keyboard_icon);
    }

    /**
     * Returns false so the EditText still handles the touch itself (cursor placement, focus) after
     * the panel is closed.
     */
    private boolean onEditTouch(View view, MotionEvent motionEvent) {
        if (stickerPopup != null) {
            stickerPopup.dismiss();
        }
        return false;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onBackPressed() {
        // Check if tagging panel is opened
        RelativeLayout taggingLayout = (RelativeLayout) findViewById(R.id.tagging_layout);
        // Back closes the tagging panel first and leaves the screen open.
        if (taggingLayout.isShown()) {
            taggingLayout.setVisibility(View.GONE);
            return;
        }

        // While a reply is marked as boosted, back scrolls to that reply and clears the mark after
        // 200 ms instead of leaving, so a second back press is needed to exit.
        if (replyAdapter != null && replyAdapter.boostedPosition != -1) {
            scrollToPosition(replyAdapter.boostedPosition);
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> refreshReplies(), 200);
            return;
        }

        hideKeyboard();

        // Records a browse entry under key 1 before leaving.
        FreqUtil.getInstance().browseTimes.put(1, 1);

        // A boost change takes priority. The flag alone is returned, and reply data is not added.
        if (isBoostChanged) {
            Intent intent = getIntent();
            intent.putExtra("isBoostChange", isBoostChanged);
            this.setResult(RESULT_OK, intent);
        } else if (isReplyChanged) {
            Intent intent = getIntent();

            // Scans the top replies from the end and bundles the last artist reply it finds;
            // sendReply appends artist replies to this same list.
            List<FanFeedReply> replies = comment.getMeta().getTopReplies();
            for (int i = replies.size() - 1; i >= 0; i--) {
                FanFeedReply lastReply = replies.get(i);
                if (lastReply.getUser() != null && lastReply.getUser().getIsArtist()) {
                    new StringBuilder("replyBeanToBundle = ").append(lastReply.toString());
                    Bundle replyBean = new Bundle();
                    FanFeedUser user = lastReply.getUser();
                    int accountType = user.getIsArtist() ? 1 : 0;
                    replyBean.putInt("accountType", accountType);
                    replyBean.putLong("userId", user.getMemberAppProfileId());
                    replyBean.putLong("notzzId", lastReply.getPostId());
                    replyBean.putLong("commentId", lastReply.getCommentId());
                    replyBean.putLong("replyId", lastReply.getReplyId());
                    replyBean.putLong("createTime", lastReply.getCreateTime());
                    replyBean.putString("articon", BoostUtils.getArticonId(lastReply.getContent().getMetadata()));
                    replyBean.putString("nickName", user.getDisplayName());
                    replyBean.putString("userIcon", user.getUserIcon());
                    replyBean.putString("msg", lastReply.getContent().getArticle());
                    intent.putExtra("reply", replyBean);
                    break;
                }
            }
            // The updated reply count and the post and comment ids are returned whenever replies
            // changed, even when no artist reply was found. With neither flag set, no result is
            // set before finish.
            intent.putExtra("isReplyChange", isReplyChanged);
            intent.putExtra("notzzId", comment.getPostId());
            intent.putExtra("commentId", comment.getCommentId());
            intent.putExtra("replyCount", comment.getMeta().getReplyCount());
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    /**
     * Clears the boosted mark, so the next back press goes past the check in onBackPressed.
     */
    private void refreshReplies() {
        replyAdapter.clearBoostedPosition();
    }

    /**
     * Does nothing before the adapter exists. Posting to the RecyclerView defers the scroll until
     * after pending layout work, so newly inserted rows are counted.
     */
    public final void scrollToPosition(int position) {
        if (replyAdapter == null) return;
        recyclerView.post(() -> scrollToPositionSafe(position));
    }

    /**
     * Any position outside 0..count-1, such as -1 or the item count, scrolls to the last row. With
     * 12 items, both -1 and 12 scroll to 11.
     */
    private void scrollToPositionSafe(int position) {
        int lastPosition = replyAdapter.getItemCount() - 1;
        if (position >= 0 && position <= lastPosition) {
            recyclerView.scrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(lastPosition);
        }
    }

    /**
     * Needs a focused view for its window token; with nothing focused, no call to the input method
     * is made.
     */
    private void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            Object systemService = getSystemService(INPUT_METHOD_SERVICE);
            if (systemService instanceof InputMethodManager) {
                ((InputMethodManager) systemService).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Ids of 0 or less are rejected quietly, before the progress dialog appears. The articon
     * argument is the sticker name for stickers and the raw typed text for text replies; it is
     * used for recordSent and to restore the editor on error.
     */
    private void sendReply(long notzzId, long commentId, String msg, int type, JSONObject medata, String articon) {
        if (notzzId <= 0 || commentId <= 0) return;
        setLoading(true);
        ApiCenter.getInstance().getPlaylistApi().postReply(notzzId, commentId,
                new FanFeedContentRequest().article(msg).type(type).metadata(medata == null ? null : medata.toString()),
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof FanFeedReply) {
                            FanFeedReply reply = (FanFeedReply) result;
                            FanFeedUser author = reply.getUser();
                            // On success the post's comment count and the comment's reply count
                            // each go up by one, so the list screen and the back-press result both
                            // show the new totals.
                            if (boostPost != null) {
                                boostPost.commentCount += 1;
                            }
                            FanFeedCommentMeta meta = comment.getMeta();
                            meta.setReplyCount(meta.getReplyCount() + 1);
                            // Only artist replies are added to the meta's top replies, and a list
                            // is created if the meta had none.
                            if (author.getIsArtist()) {
                                List<FanFeedReply> topReplies = meta.getTopReplies();
                                if (topReplies == null) {
                                    topReplies = new ArrayList<>();
                                }
                                topReplies.add(reply);
                                meta.setTopReplies(topReplies);
                            }
                            // New replies go to the end of `replies`, which holds the newest
                            // reply, and the list then scrolls to it.
                            replies.add(reply);
                            if (replyAdapter != null) {
                                replyAdapter.refreshReply(reply);
                                scrollToPosition(-1);
                            }
                            setLoading(false);
                            StickerManager.getInstance().recordSent(articon);
                            // Pushes the changed post to the shared view model, so that other
                            // screens observing it see the higher comment count.
                            SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(boostPost);
                            return;
                        }
                        setLoading(false);
                    }

                    @Override
                    public void onError(Object result) {
                        setLoading(false);
                        // onSendClick clears the editor before the request completes, so a failed
                        // text reply (type 0) puts the typed text back, with the cursor at the
                        // end, if nothing new has been typed. Failed stickers are not restored.
                        if (type == 0 && editText.getText().length() == 0) {
                            editText.setText(articon);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                });
    }

    /**
     * Fetches the page of older replies that follows what is loaded. It does nothing while any
     * load is running, and it turns the spinner off when hasMoreData is false.
     */
    public void loadMore() {
        new StringBuilder("showMore - initRunning: ").append(isInitialLoading).append(", showMoreRunning: ").append(isShowMoreRunning)
                .append(", hasMoreData: ").append(hasMoreData);
        if (isInitialLoading || isShowMoreRunning) {
            return;
        }
        if (!hasMoreData) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        FanFeedCommentMeta meta = comment.getMeta();
        List<FanFeedReply> topReplies = meta.getTopReplies();
        // If the meta's top-reply list already holds as many replies as the comment's count (for
        // example 30 of 30), there is nothing older to request.
        if (topReplies.size() >= meta.getReplyCount()) {
            // current data is already in max count
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        isShowMoreRunning = true;
        mSwipeRefreshLayout.setRefreshing(true);
        // The start index is one past the loaded count, so with 20 replies loaded the request asks
        // from 21.
        ApiCenter.getInstance().getReplyList(comment.getPostId(), comment.getCommentId(), replies.size() + 1, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                List<FanFeedReply> newOnes = new ArrayList<>();
                if (response instanceof FanFeedReplyListResponse) {
                    List<FanFeedReply> replyList = ((FanFeedReplyListResponse) response).getReplyList();
                    if (replyList != null) {
                        for (FanFeedReply reply : replyList) {
                            newOnes.add(0, reply);
                            // Each reply is inserted at index 0 in both lists. With [C, D] loaded
                            // and a response of [B, A], the list becomes [A, B, C, D], so older
                            // replies appear above.
                            replies.add(0, reply);
                        }
                    }
                }
                int size = newOnes.size();
                if (size > 0) {
                    int loadedCount = replies.size();
                    FanFeedCommentMeta meta = comment.getMeta();
                    // Once the loaded total reaches the meta count, the count is raised to match
                    // and further paging stops.
                    if (meta != null && loadedCount >= meta.getReplyCount()) {
                        meta.setReplyCount(loadedCount);
                        resetHasMore();
                    }
                    if (replyAdapter != null) {
                        // The new replies are also placed at the front of the meta's top replies,
                        // which is the list checked by the early return above. Inserting at 0 and
                        // then re-binding every row refreshes the top row, which shows the
                        // load-more state.
                        topReplies.addAll(0, newOnes);
                        replyAdapter.notifyItemRangeInserted(0, size);
                        replyAdapter.notifyItemRangeChanged(0, replyAdapter.getItemCount()); // for change "load more"
                    }
                    UserTaggingLocal.INSTANCE.appendData(replies);
                } else {
                    // An empty page means there is nothing older, so paging stops and the top row
                    // is redrawn.
                    resetHasMore();
                }
                finishLoading(true);
            }

            @Override
            public void onError(Object errorMsg) {
                finishLoading(false);
            }

            // notifyItemChanged(0) redraws the top row after the flag changes.
            private void resetHasMore() {
                hasMoreData = false;
                if (replyAdapter != null) {
                    replyAdapter.notifyItemChanged(0);
                }
            }

            // Runs on both success and failure. It turns off both spinners and releases the
            // isShowMoreRunning guard, so a failed request can be retried.
            private void finishLoading(boolean isSuccess) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadingMore) {
                    isLoadingMore = false;
                    recyclerView.loadMoreComplete();
                }
                if (!isSuccess) {
                    isShowMoreRunning = false;
                    return;
                }
                isShowMoreRunning = false;
            }
        });
    }

    /**
     * Popups and the progress dialog are dismissed and dropped while the activity's window still
     * exists, before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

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

        super.onDestroy();
    }

    /**
     * Cancels any pending mention lookup, then writes the possibly changed comment back into the
     * cached post: into the first matching boost entry and into the first matching slot of the
     * comment list. The updated post is then pushed to the view model.
     */
    @Override
    public void onPause() {
        super.onPause();
        F2FUtil.getInstance().cancelQuery();

        // update cache
        if (boostPost == null || boostPost.id != fanFeedId) {
            return;
        }
        for (BoostEntry entry : boostPost.getBoostEntries()) {
            if (entry.commentId == fanFeedCommentId) {
                entry.withComment(comment);
                break;
            }
        }
        for (int i = 0, size = boostPost.getComments().size(); i < size; i++) {
            FanFeedComment fanFeedComment = boostPost.getComments().get(i);
            if (fanFeedComment != null && fanFeedComment.getCommentId() != null
                    && fanFeedComment.getCommentId() == fanFeedCommentId) {
                boostPost.getComments().set(i, comment);
                break;
            }
        }
        SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(boostPost);
    }

    /**
     * The post this comment belongs to. It may stay null if it is neither cached nor fetched;
     * onCreate, updatePost and loadSuperstarData set it.
     */
    public FanFeedBean boostPost = null;

    /**
     * Reads the cache again, because the live data may have supplied the post since onCreate. A
     * cache hit binds the boost button at once. A miss fetches the post, stores it in the view
     * model and then makes sure its boost entries are loaded before binding.
     */
    private void loadSuperstarData() {
        // try get from cache
        boostPost = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(fanFeedId);

        if (boostPost == null) {
            ApiCenter.getInstance().getFanFeedPost(fanFeedId, new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (response instanceof FanFeedPost) {
                        boostPost = BoostUtils.toFanFeedBean((FanFeedPost) response);
                        SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(boostPost);
                    } else {
                        // Any response that is not a FanFeedPost stops here, and the outer onError
                        // does nothing, so in both cases the boost button is left unbound.
                        return;
                    }

                    if (boostPost.fansLoaded) {
                        bindBoostButton();
                        return;
                    }
                    // Superstar bars are requested for this single post id, and the reply map is
                    // read back under the same id.
                    final long postId = fanFeedId;

                    try {
                        ApiCenter.getInstance().getSuperstarBars(
                                Collections.singletonList(postId),
                                SysApplication.getFeedPageSize(),
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        if (response instanceof FanFeedSuperstarBarResponse) {
                                            List<BoostEntry> entryList = (List<BoostEntry>) BoostUtils.toSuperstarMap((FanFeedSuperstarBarResponse) response).get(postId);
                                            if (entryList != null) {
                                                // Entries are replaced and fansLoaded is set only
                                                // when the response has a list for this post. The
                                                // button is bound either way, including on error.
                                                boostPost.boostEntries = entryList;
                                                boostPost.fansLoaded = true;
                                            }
                                            bindBoostButton();
                                        }
                                    }

                                    @Override
                                    public void onError(Object error) {
                                        bindBoostButton();
                                    }
                                }
                        );
                    } catch (Exception e) {
                        Log.e("FanFeedReplyActivity", "getData - Exception: " + e);
                    }
                }

                @Override
                public void onError(Object error) {
                }
            });
        } else {
            bindBoostButton();
        }
    }

    /**
     * Requires boostPost to be set. It shows the post's star count and makes the boost button open
     * the boost flow.
     */
    final void bindBoostButton() {
        updateBoostCount(boostPost.starCount);
        boostButton.setOnClickListener(view -> onHeartLogoClick(view));
    }

    /**
     * With a star count of 0, a tap sends one boost straight away and then opens the popup. Any
     * other count opens the popup directly.
     */
    private void onHeartLogoClick(View view) {
        boolean isBoost = boostPost.starCount == 0;
        if (isBoost) {
            FanFeedBoostManager.getInstance().callBoostApi(getBoostRecord(), 1, new BoostListener() {
                @Override
                public void onBoostCompleted(int newBoostPoint) {
                    // Only the counter and icon are updated to show 1; boostPost.starCount is not
                    // changed here.
                    updateBoostCount(1);
                    setLoading(false);
                    showBoostPopup();
                }

                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                    switch (status) {
                        case onCallApiStart:
                            setLoading(true);
                            break;
                        // A no-credit failure reopens the popup only if one was created earlier.
                        // The missing break lets onFail fall into onCancel, so the progress dialog
                        // is hidden in every end state.
                        case onFail:
                            if (map != null && map.containsKey("isNoCredit") && boostPopup != null) {
                                showBoostPopup();
                            }
                        case onCancel:
                            setLoading(false);
                            break;
                    }
                }
            });
        } else {
            showBoostPopup();
        }
    }

    /**
     * Looks up the user's entry in the app cache under (1, post id, user id), and builds and
     * stores a new entry if none exists. An existing entry is reconciled with the post so that the
     * larger count wins: a record of 3 against a post count of 5 becomes 5, while a record of 7
     * against 5 raises the post to 7 and updates the view.
     */
    final BoostEntry getBoostRecord() {
        if (boostRecord == null) {
            boostRecord = SysApplication.getInstance().getFeedCacheEntry(1, fanFeedId, SysApplication.userId);
        }
        if (boostRecord == null) {
            BoostEntry record = new BoostEntry();
            record.postId = boostPost.id;
            record.userId = SysApplication.userId;
            boostRecord = record.build();

            SysApplication.getInstance().putFeedCacheEntry(1, fanFeedId, SysApplication.userId, boostRecord);
        } else {
            int boostTotal = boostPost.starCount;
            if (boostRecord.boostCount < boostTotal) {
                boostRecord.boostCount = boostTotal;
            } else if (boostRecord.boostCount > boostTotal) {
                boostPost.starCount = boostRecord.boostCount;
                updateBoostCount(boostRecord.boostCount);
            }
        }
        return boostRecord;
    }

    /**
     * The counter text and the icon are both derived from the given count; any value above 0
     * selects the boosted icon.
     */
    public final void updateBoostCount(int boostPoint) {
        myStarCountView.setText(BoostUtils.formatStars(boostPoint, false));
        boostButton.setImageResource(boostPoint > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * Reused while it is showing, and replaced by a fresh popup from BoostUtils otherwise.
     */
    PopupWindow boostPopup;
    private ProgressDialog loadingDialog;
    /**
     * Created the first time onBackPressed needs a delayed call.
     */
    private Handler handler;

    /**
     * At most one progress dialog exists at a time, and none is created once the activity is
     * finishing. Hiding dismisses the dialog and drops it only if it is showing.
     */
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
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

    final void showBoostPopup() {
        // Clears any boosted mark before reopening, so back will leave the screen instead of
        // scrolling to that reply.
        if (replyAdapter != null) replyAdapter.clearBoostedPosition();

        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }

        // The two amounts are computed by BoostUtils from the post's top entry, the current user
        // id and the post's star count, and from its maximum boost. A value of 0 or less passes a
        // null listener for that option.
        int myBoost = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(boostPost), SysApplication.userId, boostPost.starCount);
        int topStarBoost = BoostUtils.getMaxBoost();
        FanFeedBoostManager.getInstance().showBoostPopup(
                this,
                getBoostRecord(),
                boostPopup,
                myBoost,
                myBoost <= 0 ? null : new BoostListener() {
                    @Override
                    public void onBoostCompleted(int newBoostPoint) {
                        FanFeedReplyActivity.this.onBoostComplete();
                    }

                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                        // The three listeners share one pattern. A click logs analytics tagged
                        // with this comment id and shows progress. A no-credit failure reopens the
                        // popup and then falls into onCancel, which hides progress. Every
                        // completion goes to onBoostComplete.
                        switch (status) {
                            case onClick:
                                if (map instanceof Property) {
                                    SysApplication.getInstance().analyticsClient.logEvent("FanReplyInputBoostMenuItemTap ", ((Property) map).withCommentId(fanFeedCommentId));
                                }
                                setLoading(true);
                                break;
                            case onFail:
                                if (map != null && map.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                setLoading(false);
                                break;
                        }
                    }
                },
                topStarBoost,
                topStarBoost <= 0 ? null : new BoostListener() {
                    @Override
                    public void onBoostCompleted(int newBoostPoint) {
                        FanFeedReplyActivity.this.onBoostComplete();
                    }

                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                        switch (status) {
                            case onClick:
                                if (map instanceof Property) {
                                    SysApplication.getInstance().analyticsClient.logEvent("FanReplyInputBoostMenuItemTap ", ((Property) map).withCommentId(fanFeedCommentId));
                                }
                                setLoading(true);
                                break;
                            case onFail:
                                if (map != null && map.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                setLoading(false);
                                break;
                        }
                    }
                },
                new BoostListener() {
                    @Override
                    public void onBoostCompleted(int newBoostPoint) {
                        FanFeedReplyActivity.this.onBoostComplete();
                    }

                    @Override
                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                        switch (status) {
                            case onClick:
                                if (map instanceof Property) {
                                    SysApplication.getInstance().analyticsClient.logEvent("FanReplyInputBoostMenuItemTap ", ((Property) map).withCommentId(fanFeedCommentId));
                                }
                                setLoading(true);
                                break;
                            // Only the third listener also logs the release of a long press.
                            case onReleaseLongPress:
                                if (map instanceof Property) {
                                    SysApplication.getInstance().analyticsClient.logEvent("FanReplyInputBoostMenuItemPress", ((Property) map).withCommentId(fanFeedCommentId));
                                }
                                break;
                            case onFail:
                                if (map != null && map.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                setLoading(false);
                                break;
                        }
                    }
                }
        );

        View contentView = boostPopup.getContentView();
        // A zero measure spec is UNSPECIFIED, so the content view reports its natural height
        // before it has been shown.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int[] loc_int = new int[2];
        commentLayout.getLocationInWindow(loc_int);
        // Starts with the popup's bottom edge on the top of the comment bar, which places it just
        // above the bar.
        int y = loc_int[1] - popupHeight;

        new StringBuilder("SysApplication.getInstance().screenHeight = ").append(SysApplication.getInstance().screenHeight);
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = resources.getDimensionPixelSize(resourceId);

        // The full navigation bar height is subtracted when the bar's top equals the stored screen
        // height, and half of it otherwise. Half the action bar height is then added back. For
        // example, a top of 1600, a popup of 400, a navigation bar of 120 and an action bar of 112
        // give 1600 - 400 - 60 + 56 = 1196.
        if (SysApplication.getInstance().screenHeight == loc_int[1]) {
            y = y - navigationBarHeight;
        } else {
            y = y - navigationBarHeight / 2;
        }

        int actionbarSize = 0;
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {

            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            actionbarSize = actionBarHeight / 2;
        }

        y = y + actionbarSize;

        boostPopup.showAtLocation(mainCoverLayout, Gravity.NO_GRAVITY, 0, y);
    }

    /**
     * Delivered on the main thread, so the layout manager's scroll switch can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToggleEvent event) {
        new StringBuilder("[EventBus] Receive ScrollEnableEvent, enable = ").append(event.toggled);
        layoutManager.scrollEnabled = event.toggled;
    }

    private void onSendClick(View view) {
        // Whitespace-only input is ignored. Blank-line runs are collapsed in a loop because a
        // single replace of "\n\n\n\n" yields "\n\n\n", and a second pass brings it down to
        // "\n\n".
        String content = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hideKeyboard();

            while (content.contains("\n\n\n")) {
                content = content.replace("\n\n\n", "\n\n");
            }
            boolean isEmotion = StickerManager.getInstance().canSend(content, this, editText, articonButton, sendButton);
            // compose tagging strings
            String composedMsg = F2FUtil.getInstance().composeComment(content).toString();
            if (isEmotion) {
                sendReply(comment.getPostId(), comment.getCommentId(), composedMsg, 0, null, content);
            }

            // The tap is logged and the editor and tag entries are cleared whether or not canSend
            // allowed the send; the tag count is read before clearEntries resets it.
            SysApplication.getInstance().analyticsClient.logEvent("FanReplyInputSendTap", new Property().withPostId(comment.getPostId()).withCommentId(comment.getCommentId()).withTagCounts(F2FUtil.getInstance().getNumTags()));
            editText.setText("");
            F2FUtil.getInstance().clearEntries();
        }
    }

    /**
     * Refreshes the counter from the post's star count and reconciles the user's record through
     * getBoostRecord. It then redraws the list, hides progress, shows a confirmation toast and
     * reopens the boost popup with the new values.
     */
    private void onBoostComplete() {
        updateBoostCount(boostPost.starCount);
        BoostEntry currentEntry = getBoostRecord();
        int originalRank = currentEntry.rank;
        int newRank = boostPost.getBoostEntries().indexOf(currentEntry) + 1;
        new StringBuilder("originalRank: ").append(originalRank).append(", newRank: ").append(newRank);
        replyAdapter.notifyDataSetChanged();
        setLoading(false);
        ToastUtil.makeToast(FanFeedReplyActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
        showBoostPopup();
    }
}
