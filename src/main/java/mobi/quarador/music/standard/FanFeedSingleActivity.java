/*
 * Shows one fan-feed post, picked by the id in the launching intent, with its image or video, its
 * caption and optional translation, up to three top boosting fans and up to three comments. The
 * post is taken from the shared list view model when present; otherwise onResume or
 * pull-to-refresh fetches it, and every load ends in initData2, which binds all views and, while
 * the fan list is not loaded, requests superstar bars with up to three retries. Boosting, hiding,
 * reporting, blocking and deleting go through dialogs and the boost popup, which call ApiCenter
 * and then refresh the counters or finish the activity. An action that needs a login is parked in
 * pendingLoginAction and run after the own-star refresh triggered by an ActiveFlagEvent with
 * active false succeeds.
 */
package mobi.quarador.music.standard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.gesture.zoom.DoubleTapListener;
import com.gesture.zoom.LongPressListener;
import com.gesture.zoom.TapListener;
import com.gesture.zoom.ZoomBuilder;
import com.gesture.zoom.ZoomListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.evtelin.Property;
import com.wang.avi.AVLoadingIndicatorView;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedSuperstar;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;
import io.swagger.client.fanfeed.model.FanFeedSuperstarList;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.task.DelayTask;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FanFeedSingleActivity extends BaseHeaderActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected static final String logTag = "FanFeedSingleActivity";
    /**
     * Delay handed to DelayTask after a first tap on the media; a second tap before it elapses
     * boosts instead of opening the viewer.
     */
    private static final int DELAY_RESPONSE = 250;

    /**
     * Display options for comment sticker images: disk cache only, RGB_565 bitmaps, EXIF
     * orientation honoured; built once in onCreate.
     */
    private DisplayImageOptions commentAvatarOptions;
    /**
     * Same settings as commentAvatarOptions plus a circular displayer; used for the author avatar,
     * the user's own avatar and the three fan avatars.
     */
    private DisplayImageOptions avatarOptions;

    /**
     * The single modal loading dialog; non-null only while setLoading(true) has shown it and
     * setLoading(false) has not yet dismissed it.
     */
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tv_id)
    TextView tvId;

    @BindView(R.id.image_group_view)
    RelativeLayout vImageGroup;

    @BindView(R.id.video_group_view)
    RelativeLayout vVideoGroup;

    @BindView(R.id.ivImageShiningStar)
    ImageView ivImageShiningStar;

    @BindView(R.id.ivVideoShiningStar)
    ImageView ivVideoShiningStar;

    /**
     * Receives a Fresco controller in setMainImage rather than an ImageLoader bitmap.
     */
    @BindView(R.id.im_group)
    EscapeImageView ivMainImage;

    @BindView(R.id.notzz_pb_image)
    ProgressBar pbImage;

    @BindView(R.id.art_post_time)
    TextView tvPostTime;

    @BindView(R.id.more_image)
    ImageView ivMoreButton;

    @BindView(R.id.notzz_lock_icon)
    View vImageLock;

    /**
     * Container into which initData2 moves the shared VideoPlayer for this post.
     */
    @BindView(R.id.video_layout)
    AspectRatioFrameLayout flVideo;

    @BindView(R.id.notzz_video_thumbnail)
    EscapeImageView ivVideoThumbnail;

    @BindView(R.id.notzz_pb_video)
    ProgressBar pbVideo;

    @BindView(R.id.tv_artist_name)
    TextView tvAuthorName;

    @BindView(R.id.notzz_type)
    TextView tvPostType;

    @BindView(R.id.notzz_caption_tv)
    TextView tvArticle;

    @BindView(R.id.notzz_translate_view)
    TextView tvTranslate;

    @BindView(R.id.notzz_progress_translate)
    ProgressBar pbTranslate;

    @BindView(R.id.artist_pic_layout)
    ImageView ivAuthorAvatar;

    @BindView(R.id.notzz_like_layout)
    View vLikeLayout;

    @BindView(R.id.my_star_layout)
    View vMyLayout;

    @BindView(R.id.ivStar)
    ImageView ivStar;

    @BindView(R.id.notzz_my_like_tv)
    TextView tvMyStar;

    @BindView(R.id.subscribe_badge)
    ImageView ivSubscribeBadge;

    @BindView(R.id.notzz_my_avatar_iv)
    ImageView ivMyAvatar;

    @BindView(R.id.my_badge)
    ImageView ivMyBadge;

    @BindView(R.id.star_cout_txt)
    TextView tvStarCount;

    @BindView(R.id.comment_cout_txt)
    TextView tvCommentCount;

    /**
     * Spinner shown while the fan list is still null, that is, until superstar bars have arrived.
     */
    @BindView(R.id.fan_error_view)
    AVLoadingIndicatorView pbLoadStarBoard;

    @BindView(R.id.see_more_fans_button)
    ImageView ivSeeStarBoard;

    /**
     * The three fan slots mirror entries 0, 1 and 2 of the post's boost list; a slot is hidden
     * when the list is shorter than its position.
     */
    @BindView(R.id.fan_layout_1)
    View vFan1;

    @BindView(R.id.fan_avatar_1)
    ImageView ivFanAvatar1;

    @BindView(R.id.fan_badge_1)
    ImageView ivFanBadge1;

    @BindView(R.id.star_board_1)
    TextView tvFanStar1;

    @BindView(R.id.fan_layout_2)
    View vFan2;

    @BindView(R.id.fan_avatar_2)
    ImageView ivFanAvatar2;

    @BindView(R.id.fan_badge_2)
    ImageView ivFanBadge2;

    @BindView(R.id.star_board_2)
    TextView tvFanStar2;

    @BindView(R.id.fan_layout_3)
    View vFan3;

    @BindView(R.id.fan_avatar_3)
    ImageView ivFanAvatar3;

    @BindView(R.id.fan_badge_3)
    ImageView ivFanBadge3;

    @BindView(R.id.star_board_3)
    TextView tvFanStar3;

    @BindView(R.id.notzz_comment_layout)
    View vCommentLayout;

    @BindView(R.id.tvViewComments)
    TextView tvViewComments;

    /**
     * Comment slots are filled in reverse: the first list entry goes to slot 3, the third to slot
     * 1.
     */
    @BindView(R.id.notzz_iv_comment_sticker1)
    ImageView ivSticker1;

    @BindView(R.id.notzz_tv_comments1)
    TextView tvComment1;

    @BindView(R.id.notzz_iv_comment_sticker2)
    ImageView ivSticker2;

    @BindView(R.id.notzz_tv_comments2)
    TextView tvComment2;

    @BindView(R.id.notzz_iv_comment_sticker3)
    ImageView ivSticker3;

    @BindView(R.id.notzz_tv_comments3)
    TextView tvComment3;

    @BindView(R.id.feed_share_social_image)
    ImageView ivShare;

    @BindView(R.id.artist_repost_image)
    ImageView ivRepostButton;

    /**
     * Boost popup created lazily by showBoostPopup; a showing popup is reused, otherwise replaced,
     * and it is dismissed and cleared in onDestroy.
     */
    PopupWindow boostPopup;

    // Request parameter
    long fanFeedId;

    /**
     * The post on screen; null until it is found in the view model or fetched, so click and boost
     * paths check it first.
     */
    FanFeedBean feedPost;

    /**
     * Guards fetchPost against overlapping requests; both callbacks clear it.
     */
    boolean loading;
    /**
     * Consecutive failures of fetchFanFeed; reset to 0 on any successful response.
     */
    int retryCount;

    // Pending action
    LoginCallback pendingLoginAction;

    /**
     * From the isPopupSuperstarExplain extra; consumed on the first window focus so the hint shows
     * at most once per launch.
     */
    private boolean showExplainPopup;

    /**
     * True from a first media tap until either a second tap or the delayed openImageViewer clears
     * it; this is how a double tap is told apart from a single one.
     */
    private boolean videoClickPending;
    /**
     * Ids of fans the user has hidden; bindComment shows a placeholder instead of the content of
     * their comments.
     */
    private Set<Long> blockedUserIds;

    {
        // Read in the instance initializer, so the set is in place before onCreate and before any
        // comment is bound.
        blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanfeed_single);
        // The fields start null on each new instance, so both option sets are built once per
        // activity.
        if (commentAvatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            commentAvatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        if (avatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            avatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        setHeaderTitle(R.string.FanFeed);
        Intent intent = getIntent();
        // A missing extra yields 0, which the check below treats as invalid.
        fanFeedId = intent.getLongExtra("fanFeedId", 0);
        // A missing or non-positive id ends the activity before views are bound or observers
        // registered.
        if (fanFeedId <= 0) {
            finish();
            return;
        }
        showExplainPopup = intent.getBooleanExtra("isPopupSuperstarExplain", false);
        // Changes to the selected post in the shared model rebind this screen through
        // onPostChanged; changes to hidden fans rebind only the comments.
        SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().observe(this, this::onPostChanged);
        SysApplication.getInstance().hideFansViewModel.getHiddenFansLiveData().observe(this, this::onUsersChanged);
        // May return null when the post is not cached; onResume then fetches it from the API.
        feedPost = SysApplication.getInstance().fanFeedListViewModel.findFanFeed(fanFeedId);
        // Views are bound here, after the observers; LiveData delivers only once the activity is
        // started, so the views exist by the time onPostChanged runs.
        ButterKnife.bind(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The image area is a square whose side is the smaller screen dimension, e.g. 1080 for a
        // 1080 x 1920 screen.
        int screenMinWidth = SysApplication.getInstance().getMinScreenDimension();
        LayoutUtil.setViewSize(vImageGroup, screenMinWidth, screenMinWidth);
        LayoutUtil.setViewSize(ivMainImage, screenMinWidth, screenMinWidth);
        imageLoader.displayImage(SysApplication.getInstance().getMyIconUrl(), ivMyAvatar, avatarOptions);
        // When the config hides other fans' superstar numbers, both the star icons and the count
        // texts of all three slots are removed.
        if (ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            findViewById(R.id.star_1).setVisibility(View.GONE);
            findViewById(R.id.star_2).setVisibility(View.GONE);
            findViewById(R.id.star_3).setVisibility(View.GONE);
            tvFanStar1.setVisibility(View.GONE);
            tvFanStar2.setVisibility(View.GONE);
            tvFanStar3.setVisibility(View.GONE);
        }
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The selected-post LiveData is shared, so it may carry another post or null; only an update
     * for fanFeedId replaces feedPost and rebinds.
     */
    private void onPostChanged(FanFeedBean feedBean) {
        if (feedBean == null) {
            return;
        }
        if (feedBean.id == fanFeedId) {
            feedPost = feedBean;
            initData2();
        }
    }

    /**
     * The superstar explanation waits for window focus so the popup has a window to attach to;
     * clearing the flag first keeps later focus changes from showing it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && showExplainPopup) {
            showExplainPopup = false;
            showSuperstarHint();
        }
    }

    /**
     * Idempotent: showing creates a dialog only when none exists, and hiding dismisses a showing
     * dialog and drops the reference so the next show creates a fresh one.
     */
    private void setLoading(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.uv_loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Requests the superstar bars for this single post, converts them into a map keyed by post id
     * and, when this post is present, stores the entries on feedPost, marks fans loaded and fills
     * the fan slots. An error retries by calling itself, so with retryCount starting at 0 the
     * request is tried at most four times in a row; exceptions thrown while issuing the call are
     * only logged.
     */
    private void fetchFanFeed(final long fanFeedId) {
        try {
            final List<Long> ids = Collections.singletonList(fanFeedId);
            ApiCenter.getInstance().getSuperstarBars(ids, SysApplication.getFeedPageSize(), new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    retryCount = 0;
                    if (result instanceof FanFeedSuperstarBarResponse) {
                        FanFeedSuperstarBarResponse list = (FanFeedSuperstarBarResponse) result;
                        // A response without an entry for this post leaves the spinner showing and
                        // fansLoaded false.
                        List<BoostEntry> superstarList = (List<BoostEntry>) BoostUtils.toSuperstarMap(list).get(fanFeedId);
                        if (superstarList != null) {
                            feedPost.boostEntries = superstarList;
                            feedPost.fansLoaded = true;
                            pbLoadStarBoard.setVisibility(View.GONE);
                            onFanListChanged(feedPost.getBoostEntries());
                        }
                    }
                }

                @Override
                public void onError(Object error) {
                    // Failures 1 to 3 retry; the fourth stops, leaving the spinner visible.
                    if (retryCount < 3) {
                        retryCount++;
                        fetchFanFeed(fanFeedId);
                    }
                }
            });
        } catch (Exception e2) {
            Log.e(logTag, "getData - Exception: " + e2);
        }
    }

    /**
     * Only loads when nothing was found in the view model; a cached post is refreshed by
     * pull-to-refresh instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (feedPost == null) {
            fetchPost();
        }
    }

    @Override
    public void onRefresh() {
        fetchPost();
    }

    /**
     * Loads the post by id, converts it to a FanFeedBean, pushes it to the shared list model and
     * rebinds everything through initData2. Pull-to-refresh has its own spinner, so the modal
     * dialog appears only for other callers. Any failure, including a non-post result, toasts that
     * the post was deleted and closes the screen.
     */
    private void fetchPost() {
        if (loading) {
            return;
        }
        loading = true;
        if (!swipeRefreshLayout.isRefreshing()) {
            setLoading(true);
        }
        ApiCenter.getInstance().getFanFeedPost(fanFeedId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof FanFeedPost) {
                    feedPost = BoostUtils.toFanFeedBean((FanFeedPost) result);
                    SysApplication.getInstance().fanFeedListViewModel.updateFanFeed(feedPost);
                    setLoading(false);
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                    initData2();
                } else {
                    // A result of any other type is routed to onError and so finishes the
                    // activity.
                    onError(result);
                }
            }

            @Override
            public void onError(Object error) {
                setLoading(false);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                ToastUtil.makeToast(FanFeedSingleActivity.this, R.string.DisplayPostDeletedStatus, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Loads the video thumbnail and sizes it from the bitmap: a landscape image gets a fixed
     * height of 200 dp, anything else gets the screen width as height, applied to a sibling
     * blur_video view as well. For example a 1280 x 720 thumbnail becomes 200 dp tall, while 720 x
     * 1280 or a square one becomes screen-width tall. The shared VideoPlayer is then told to show
     * this preview with the progress bar.
     */
    private void showVideoThumbnail(final FanFeedBean feedPost) {
        String thumbnailUrl = feedPost.thumbnailUrl;
        ImageLoader.getInstance().displayImage(thumbnailUrl, ivVideoThumbnail, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                ImageView imageView = (ImageView) view;
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                if (width > height) {
                    lp.height = SysApplication.getInstance().dpToPx(200);
                } else {
                    lp.height = SysApplication.getInstance().screenWidth;
                    ViewParent parent = view.getParent();
                    // The blur view takes the same LayoutParams object, so it gets the same
                    // height.
                    if (parent != null && parent instanceof View) {
                        View parentView = ((View) parent).findViewById(R.id.blur_video);
                        if (parentView != null) {
                            parentView.setLayoutParams(lp);
                        }
                    }
                }
                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(loadedImage);
                EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
                if (videoManager != null) {
                    VideoPlayer videoView = videoManager.videoView;
                    if (videoView != null) {
                        videoView.setPreviewVisible(true, imageView, pbVideo, flVideo);
                    }
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
        });
    }

    /**
     * Debug builds only: shows the post id and type name, and when a video URL exists, tapping the
     * type toasts it.
     */
    private void bindPostInfo(FanFeedBean feedPost) {
        if (!SysApplication.getInstance().isDebugMode()) return;
        tvId.setText(String.valueOf(feedPost.id));
        tvId.setVisibility(View.VISIBLE);
        String type = feedPost.getTypeName();
        tvPostType.setText(type);
        tvPostType.setVisibility(View.VISIBLE);
        final String debug = feedPost.getVideoUrl();
        if (!TextUtils.isEmpty(debug)) {
            tvPostType.setOnClickListener(v -> showToast(debug, v));
        }
    }

    /**
     * The view is unused; the application context is used so the toast does not depend on this
     * activity.
     */
    private static void showToast(String text, View v) {
        ToastUtil.makeToast(SysApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds every part of the screen from feedPost and is the single end point of both the
     * view-model and API load paths. A null post means it was removed, so the screen toasts and
     * closes. Media types 1 and 2 take the video path, any other value the image path. Fan slots,
     * own stars, author, time, caption, comments, counters and share buttons follow, and the fan
     * request is issued last, once the spinner it hides has been shown.
     */
    final void initData2() {
        if (feedPost == null) {
            setLoading(false);
            ToastUtil.makeToast(this, R.string.DisplayPostDeletedStatus, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bindPostInfo(feedPost);
        // Post Image
        switch (feedPost.mediaType) {
            case 1:
            case 2:
                vImageGroup.setVisibility(View.GONE);
                vVideoGroup.setVisibility(View.VISIBLE);
                bindLongClick(flVideo, feedPost);
                bindLongClick(ivVideoThumbnail, feedPost);
                showVideoThumbnail(feedPost);
                // The player is shared and chosen per feed id, so it may still sit in another
                // layout; Android allows a view only one parent, and addView would throw if it
                // were not removed first.
                EMVideoManager manager = EMVideoManager.getOrCreateInstance();
                // Set before playback so tracking started in playVideo reports against this post's
                // URL.
                manager.trackedUrl = feedPost.trackingUrl;
                VideoPlayer videoView = manager.videoViewForFeed(feedPost.id);
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if (parent != null) {
                    parent.removeView(videoView);
                }
                flVideo.addView(videoView);
                videoView.setVideoURI(Uri.parse(feedPost.getVideoUrl()));
                // Once prepared, the video plays muted with tracking; on completion the player is
                // reset and tracking stops.
                videoView.setOnPreparedListener(() -> playVideo(videoView, manager));
                videoView.setOnCompletionListener(() -> stopVideo(videoView, manager));
                videoView.setOnErrorListener(e -> ignoreError(e));
                break;
            default:
                vVideoGroup.setVisibility(View.GONE);
                setMainImage(feedPost);
                break;
        }
        // Passing null while fans are not loaded shows the spinner and hides all three slots
        // instead of showing a stale or empty list.
        onFanListChanged(feedPost.fansLoaded ? feedPost.getBoostEntries() : null);
        refreshStars(feedPost.myStarCount);
        imageLoader.displayImage(BoostUtils.getAvatarUrl(false, feedPost.authorId, feedPost.authorAvatar), ivAuthorAvatar, avatarOptions);
        // Time is formatted relative to the current clock on every bind.
        tvPostTime.setText(TextFormatter.formatTimeAgoStyled(System.currentTimeMillis(), feedPost.createdAt, false));
        ivSubscribeBadge.setVisibility(feedPost.isSuperfan ? View.VISIBLE : View.GONE);
        bindContent(feedPost);
        bindComments(feedPost.getComments());
        tvStarCount.setText(String.valueOf(feedPost.starCount));
        tvCommentCount.setText(String.valueOf(feedPost.commentCount));
        updateShareButtons(SysApplication.getInstance().isArtist(), feedPost.shareUrl);
        if (!feedPost.fansLoaded) {
            fetchFanFeed(feedPost.id);
        }
    }

    /**
     * Hides the thumbnail preview before starting so the video is not covered, starts it muted and
     * begins tracking.
     */
    private void playVideo(VideoPlayer videoView, EMVideoManager manager) {
        videoView.setPreviewVisible(false, ivVideoThumbnail, pbVideo, flVideo);
        videoView.start();
        manager.setMuted(true);
        manager.startTracking();
    }

    /**
     * Reset rather than pause returns the player to its initial state when the video ends.
     */
    private static void stopVideo(VideoPlayer videoView, EMVideoManager manager) {
        videoView.reset();
        manager.stopTracking();
    }

    /**
     * Fills the author name and caption and decides on translation. A null content, an empty
     * article, "[]" or a single entry with an empty word counts as no caption: only the author
     * name shows and the view-comments link appears when comments exist. A translatable article
     * other than one fixed single-entry article gets a translate button; an article that is a JSON
     * object is a macro post toggled locally, anything else needs a server translation on tap. The
     * view-comments link is hidden whenever the translate button is shown.
     */
    private void bindContent(FanFeedBean feedPost) {
        pbTranslate.setVisibility(View.GONE);
        FanFeedContent content = feedPost.content;
        String authorName = feedPost.authorName;
        tvAuthorName.setText(authorName);
        String article = (content == null) ? "" : content.getArticle();
        if (content == null || TextUtils.isEmpty(article)
                || article.equals("[]") || article.equals("[{\"t\":0,\"w\":\"\"}]")) {
            tvArticle.setText(BoostUtils.formatMessage(authorName, ""));
            tvTranslate.setVisibility(View.GONE);
            tvViewComments.setVisibility(feedPost.getComments().size() > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
        String locale = content.getLocale();
        boolean shouldTranslate = translationUtil.shouldTranslate(feedPost.authorId, false, locale, TranslationUtil.TranslationType.FANFEED_POST);
        if (shouldTranslate && !article.equals("[{\"t\":0,\"w\":\"\u2b50\"}]")) {
            tvViewComments.setVisibility(View.GONE);
            // Macro posts carry a JSON object instead of a plain article
            if (article.startsWith("{") && article.endsWith("}")) {
                showMacroMessage(content, authorName);
                tvTranslate.setVisibility(View.VISIBLE);
                tvTranslate.setOnClickListener(v -> onTranslateClick(content, authorName, v));
            } else {
                tvArticle.setText(F2FUtil.getInstance().buildMessage(authorName, article));
                tvTranslate.setText(R.string.TranslationTap);
                tvTranslate.setVisibility(View.VISIBLE);
                tvTranslate.setOnClickListener(v -> requestTranslation(feedPost, content, authorName, v));
            }
        } else {
            tvArticle.setText(F2FUtil.getInstance().buildMessage(authorName, article));
            tvTranslate.setVisibility(View.GONE);
            tvViewComments.setVisibility(feedPost.getComments().size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Macro content already holds both messages, so a tap only flips the toggle; no request is
     * made.
     */
    private void onTranslateClick(FanFeedContent content, String artistInfo, View view) {
        toggleTranslation(content, artistInfo);
    }

    /**
     * Hides the button and shows progress while the server translates the post. A JSONObject
     * result replaces the article with its JSON text, immediately switches to the translated
     * message and rebinds the button to local toggling, so later taps cost no request. onSuccess
     * then calls onError itself, so both outcomes end with the button visible and the progress bar
     * hidden.
     */
    private void requestTranslation(final FanFeedBean feedPost, final FanFeedContent content, final String artistInfo, View view) {
        tvTranslate.setVisibility(View.GONE);
        pbTranslate.setVisibility(View.VISIBLE);
        EscapexApi.translatePost(feedPost.id, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JSONObject) {
                    content.setArticle(result.toString());
                    toggleTranslation(content, artistInfo);
                    tvTranslate.setOnClickListener(v -> toggleTranslation(content, artistInfo));
                }
                onError(result);
            }

            @Override
            public void onError(Object error) {
                tvTranslate.setVisibility(View.VISIBLE);
                pbTranslate.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Flips the translationToggle flag stored inside the article JSON and redraws through
     * showMacroMessage. The analytics status names the state being left: with the flag false it
     * logs Original, stores true and shows the translated message with the OriginalTap label. A
     * missing flag reads as false; an article that is not JSON is only logged and leaves the view
     * unchanged.
     */
    private void toggleTranslation(FanFeedContent content, String artistInfo) {
        try {
            JSONObject originalJObj = new JSONObject(content.getArticle());
            boolean isTranslationtoggle = originalJObj.optBoolean("translationToggle");
            SysApplication.getInstance().analyticsClient.logEvent("FanPostTranslateTap",
                    new Property().withPostIdValue(fanFeedId).withStatus(isTranslationtoggle ? "Translation" : "Original").withLanguage(content.getLocale()));
            originalJObj.put("translationToggle", !isTranslationtoggle);
            content.setArticle(originalJObj.toString());
            showMacroMessage(content, artistInfo);
        } catch (Exception e) {
            Log.e(logTag, "switchTranslate - JSONException: ", e);
        }
    }

    /**
     * Parses the article JSON and its macroArguments string into a map, then shows
     * translatedMessage when the flag is set and message otherwise. The button label always offers
     * the opposite view, OriginalTap or TranslationTap. Parse errors are logged and the caption
     * keeps its previous text.
     */
    private void showMacroMessage(FanFeedContent content, String artistInfo) {
        try {
            JSONObject originalJObj = new JSONObject(content.getArticle());
            Map<String, Object> macroArgumentMap = new Gson().fromJson(
                    originalJObj.optString("macroArguments"),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            boolean isTranslationtoggle = originalJObj.optBoolean("translationToggle");
            if (isTranslationtoggle) {
                tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(artistInfo,
                        originalJObj.optString("translatedMessage"),
                        macroArgumentMap));
                tvTranslate.setText(R.string.OriginalTap);
            } else {
                tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(artistInfo,
                        originalJObj.optString("message"),
                        macroArgumentMap));
                tvTranslate.setText(R.string.TranslationTap);
            }
        } catch (Exception e) {
            Log.e(logTag, "showMacroMessage - JSONException: ", e);
        }
    }

    /**
     * Artists get the repost button and never the share button; other users get only the share
     * button, and only when the post has a share URL.
     */
    public final void updateShareButtons(boolean isArtist, String url) {
        if (isArtist) {
            ivRepostButton.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
        } else {
            ivRepostButton.setVisibility(View.GONE);
            ivShare.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick({R.id.notzz_like_layout, R.id.my_star_layout, R.id.see_more_fans_button,
            R.id.fan_layout_1, R.id.fan_layout_2, R.id.fan_layout_3, R.id.artist_repost_image,
            R.id.notzz_artist_icon, R.id.video_layout, R.id.image_group_view, R.id.more_image, R.id.feed_share_social_image,
            R.id.tvViewComments, R.id.caption, R.id.notzz_comment_layout, R.id.notzz_edit_comment_layout})
    public void onClick(View view) {
        // Clicks arriving before a post is loaded are ignored, since every branch reads feedPost.
        if (feedPost == null) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.feed_share_social_image:
                String shareUrl = feedPost.shareUrl;
                if (!TextUtils.isEmpty(shareUrl)) {
                    BoostUtils.shareUrl(this, shareUrl);
                }
                break;

            case R.id.artist_repost_image:
                // The repost tap is logged before the login check, so it is counted even if the
                // user never logs in.
                SysApplication.getInstance().analyticsClient.logEvent("FanPostRepostTap",
                        new Property().withPostId(fanFeedId).addProperty("type", feedPost.getTypeName()));
                Navigator.requireLogin(FanFeedSingleActivity.this, ApiCenter.EntryType.TYPE_FANFEED, this::shareFanFeed);
                break;

            case R.id.notzz_like_layout:
            case R.id.my_star_layout:
            case R.id.notzz_artist_icon:
                // Without a login the boost is parked in pendingLoginAction and runs after the
                // login refresh in onMessageEvent succeeds.
                if (SysApplication.loggedIn) {
                    boostSuperstar();
                } else {
                    pendingLoginAction = this::boostSuperstar;
                    Navigator.requireLogin(this, ApiCenter.EntryType.TYPE_FANFEED, null);
                }
                break;

            case R.id.fan_layout_1:
                // A fan slot is visible only when the list had an entry at that index in the last
                // onFanListChanged, so the index here matches the tapped slot.
                BoostEntry fan1 = feedPost.getBoostEntries().get(0);
                Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost,
                        new ExtraMap()
                                .add("mentionUserId", fan1.userId)
                                .add("mentionName", fan1.displayName));
                break;

            case R.id.fan_layout_2:
                BoostEntry fan2 = feedPost.getBoostEntries().get(1);
                Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost,
                        new ExtraMap()
                                .add("mentionUserId", fan2.userId)
                                .add("mentionName", fan2.displayName));
                break;

            case R.id.fan_layout_3:
                BoostEntry fan3 = feedPost.getBoostEntries().get(2);
                Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost,
                        new ExtraMap()
                                .add("mentionUserId", fan3.userId)
                                .add("mentionName", fan3.displayName));
                break;

            case R.id.see_more_fans_button:
                Navigator.openStarBoardFanFeedItem(FanFeedSingleActivity.this, feedPost);
                break;

            case R.id.image_group_view:
            case R.id.video_layout:
                // Tap disambiguation: a first tap sets videoClickPending and schedules
                // openImageViewer; a second tap before it runs clears the flag and boosts with the
                // star animation, and the delayed call then finds the flag cleared and does
                // nothing. A single tap therefore opens the viewer only after the delay.
                final boolean isVideo = id == R.id.video_layout;
                // A second tap within the delay boosts instead of opening the viewer
                if (videoClickPending) {
                    videoClickPending = false;
                    if (SysApplication.loggedIn) {
                        showStarAnimation(isVideo);
                    } else {
                        pendingLoginAction = () -> onVideoTapAuthorized(isVideo);
                        Navigator.requireLogin(FanFeedSingleActivity.this, ApiCenter.EntryType.TYPE_FANFEED, null);
                    }
                } else {
                    videoClickPending = true;
                    new DelayTask(this::openImageViewer).execute(DELAY_RESPONSE);
                }
                break;
            case R.id.more_image:
                if (SysApplication.loggedIn) {
                    showMoreMenu(feedPost);
                } else {
                    pendingLoginAction = this::openMoreMenu;
                    Navigator.requireLogin(FanFeedSingleActivity.this, ApiCenter.EntryType.TYPE_FANFEED, null);
                }
                break;
            // All caption and comment areas open the post detail, asking it to show the video
            // small.
            case R.id.tvViewComments:
            case R.id.caption:
            case R.id.notzz_comment_layout:
            case R.id.notzz_edit_comment_layout:
                Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost, new ExtraMap().add("zoomVideoToSmall", Boolean.TRUE));
                break;
        }
    }

    /**
     * Runs as the login callback of the repost tap.
     */
    private void shareFanFeed() {
        BoostUtils.repost(FanFeedSingleActivity.this, fanFeedId, feedPost.authorId, feedPost.authorName);
    }

    /**
     * Parameterless wrapper so the more menu fits LoginCallback as a pending action.
     */
    private void openMoreMenu() {
        showMoreMenu(feedPost);
    }

    private void onVideoTapAuthorized(boolean isVideo) {
        showStarAnimation(isVideo);
    }

    /**
     * Runs after DELAY_RESPONSE; opens the viewer only if no second tap cancelled it.
     */
    private void openImageViewer() {
        if (videoClickPending) {
            videoClickPending = false;
            Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost, null);
        }
    }

    /**
     * Shows the shining-star overlay matching the tapped media, schedules its hiding after 1000,
     * and boosts at once without waiting for the overlay.
     */
    private void showStarAnimation(boolean isVideo) {
        final View animationView = isVideo ? ivVideoShiningStar : ivImageShiningStar;
        animationView.setVisibility(View.VISIBLE);
        new DelayTask(() -> hideView(animationView)).execute(1000);
        boostSuperstar();
    }

    private static void hideView(View animationView) {
        animationView.setVisibility(View.GONE);
    }

    /**
     * The first superstar is given directly with a single API call for one star; once the user has
     * any stars every later boost goes through the popup. The boost entry is taken with a count of
     * 0 to match that state. After completion the counters are read back from feedPost, and the
     * first-ever like shows the explanation hint instead of the popup.
     */
    private void boostSuperstar() {
        if (feedPost == null) {
            return;
        }
        // The first superstar is given directly, later ones go through the boost popup
        if (feedPost.myStarCount == 0) {
            FanFeedBoostManager.getInstance().callBoostApi(getSuperstarEntry(feedPost.id, 0), 1, new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                    switch (status) {
                        case onCallApiStart:
                            setLoading(true);
                            break;
                        case onFail:
                            // onFail falls through into onCancel so the loading dialog hides in
                            // both cases; a no-credit failure also reopens the popup, but only if
                            // one was created before.
                            if (map != null && map.containsKey("isNoCredit") && boostPopup != null) {
                                showBoostPopup();
                            }
                        case onCancel:
                            setLoading(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBoostCompleted(int superstar) {
                    tvStarCount.setText(String.valueOf(feedPost.starCount));
                    onFanListChanged(feedPost.getBoostEntries());
                    updateStarCount(feedPost.myStarCount);
                    if (SysApplication.getInstance().isFirstLike()) {
                        showSuperstarHint();
                    } else {
                        showBoostPopup();
                    }
                    setLoading(false);
                }
            });
            return;
        }
        showBoostPopup();
    }

    /**
     * Keeps the labels and string ids in step, so the index the dialog reports selects the
     * matching id.
     */
    private void addMenuItem(List<Integer> ids, List<String> items, int id) {
        items.add(getString(id));
        ids.add(id);
    }

    /**
     * Builds the more menu by role: copy link whenever there is a share URL; artists also get
     * share (with a URL), delete and block; the post's author gets delete; anyone else gets hide
     * and report. For example a fan viewing someone else's post with a share URL sees Copy, Hide
     * and Report.
     */
    private void showMoreMenu(FanFeedBean feedPost) {
        List<Integer> ids = new ArrayList<>();
        List<String> items = new ArrayList<>();
        if (!TextUtils.isEmpty(feedPost.shareUrl)) {
            addMenuItem(ids, items, R.string.CopyPostLink);
        }
        if (SysApplication.getInstance().isArtist()) {
            if (!TextUtils.isEmpty(feedPost.shareUrl)) {
                addMenuItem(ids, items, R.string.PostActionMoreSharePost);
            }
            addMenuItem(ids, items, R.string.PostActionMoreDeletePost);
            addMenuItem(ids, items, R.string.PostActionMoreBlockThisUser);
        } else {
            if (feedPost.authorId == SysApplication.userId) {
                addMenuItem(ids, items, R.string.PostActionMoreDeletePost);
            } else {
                addMenuItem(ids, items, R.string.PostActionMoreHidePost);
                addMenuItem(ids, items, R.string.PostActionMoreReportPost);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(FanFeedSingleActivity.this);
        builder.setTitle(null).setItems(items.toArray(new CharSequence[items.size()]),
                (dialog, which) -> onMoreMenuItemClick(items, feedPost, ids, dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Maps the tapped row back to its string id, logs the chosen option with post, type and
     * author, runs the action and then dismisses the menu for every option.
     */
    private void onMoreMenuItemClick(List<String> items, FanFeedBean feedPost, List<Integer> ids, DialogInterface dialog, int which) {
        Property property = new Property().withPostId(feedPost.id).withType(feedPost.getTypeName()).withUserId(feedPost.authorId);
        switch (ids.get(which)) {
            case R.string.CopyPostLink:
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("copy"));
                // The system service is type-checked before casting; without a ClipboardManager
                // nothing is copied and no toast shows.
                Object clipboard = getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard instanceof ClipboardManager) {
                    ClipboardManager clipboardManager = (ClipboardManager) clipboard;
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy link", feedPost.shareUrl));
                    ToastUtil.makeToast(this, R.string.CopyPostLinkToast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.PostActionMoreHidePost:
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("hide"));
                // Only the right button hides; on success the id is recorded app-wide and the
                // screen closes, while a failure only clears the loading dialog.
                DialogUtil.showTwoButtonDialog(FanFeedSingleActivity.this, getString(R.string.HidePostDBTitle),
                        getString(R.string.HidePostDBBody),
                        getString(R.string.cancel),
                        getString(R.string.HidePostDBHide),
                        new TwoButtonListener() {
                            @Override
                            public void onRightClick() {
                                setLoading(true);
                                ApiCenter.getInstance().hidePost(feedPost.id, new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        SysApplication.getInstance().addFanFeedHideId(feedPost.id);
                                        setLoading(false);
                                        finish();
                                    }

                                    @Override
                                    public void onError(Object error) {
                                        setLoading(false);
                                    }
                                });
                            }

                            @Override
                            public void onLeftClick() {
                            }
                        });
                break;
            case R.string.PostActionMoreReportPost:
                // Reporting only logs the event and shows a confirmation toast; no request is
                // issued from this method.
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("report"));
                ToastUtil.makeToast(this, R.string.Comment_Report_Toast_Text, Toast.LENGTH_SHORT).show();
                break;
            case R.string.PostActionMoreSharePost:
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("share"));
                BoostUtils.shareUrl(this, feedPost.shareUrl);
                break;
            case R.string.PostActionMoreDeletePost:
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("delete"));
                confirmDeletePost(feedPost);
                break;
            case R.string.PostActionMoreBlockThisUser:
                SysApplication.getInstance().analyticsClient.logEvent("FanPostMoreSheetTap", property.withOption("block"));
                // The two dialog buttons double as the reason choice, and the chosen label text is
                // sent as the block message.
                String spam = getString(R.string.feed_block_spam);
                String abusive = getString(R.string.feed_block_abusive);
                DialogUtil.showTwoButtonDialog(FanFeedSingleActivity.this,
                        getString(R.string.feed_block_message), spam, abusive,
                        new TwoButtonListener() {
                            @Override
                            public void onLeftClick() {
                                requestDeleteFromPost(feedPost, spam);
                            }

                            @Override
                            public void onRightClick() {
                                requestDeleteFromPost(feedPost, abusive);
                            }
                        });
                break;
        }
        dialog.dismiss();
    }

    /**
     * Blocks the post's author with the given reason; on success the post is removed from the
     * shared list, a toast confirms and the screen closes. The removal uses the activity's current
     * feedPost field, not the parameter.
     */
    private void requestDeleteFromPost(FanFeedBean feedPost, String message) {
        setLoading(true);
        ApiCenter.getInstance().blockPostAuthor(feedPost.id, message, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                SysApplication.getInstance().fanFeedListViewModel.removeFanFeed(FanFeedSingleActivity.this.feedPost);
                ToastUtil.makeToast(SysApplication.getInstance(), R.string.DeletedSuccessFully, Toast.LENGTH_SHORT).show();
                setLoading(false);
                finish();
            }

            @Override
            public void onError(Object error) {
                setLoading(false);
            }
        });
    }

    /**
     * Shows the delete confirmation only to artists or to the post's author; for anyone else the
     * call does nothing. A confirmed delete removes the post from the shared list and closes the
     * screen.
     */
    final void confirmDeletePost(FanFeedBean feedPost) {
        if (SysApplication.getInstance().isArtist() || feedPost.authorId == SysApplication.userId) {
            DialogUtil.showTwoButtonDialog(FanFeedSingleActivity.this, getString(R.string.DeletePostDBTitle),
                    getString(R.string.DeletePostDBBody),
                    getString(R.string.cancel),
                    getString(R.string.DeletePostDBDelete),
                    new TwoButtonListener() {
                        @Override
                        public void onRightClick() {
                            setLoading(true);
                            ApiCenter.getInstance().deletePost(feedPost.id, new ApiCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    SysApplication.getInstance().fanFeedListViewModel.removeFanFeed(FanFeedSingleActivity.this.feedPost);
                                    ToastUtil.makeToast(SysApplication.getInstance(), R.string.DeletedSuccessFully, Toast.LENGTH_SHORT).show();
                                    setLoading(false);
                                    finish();
                                }

                                @Override
                                public void onError(Object error) {
                                    setLoading(false);
                                }
                            });
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    });
        }
    }

    /**
     * Loads the post image into the square area through Fresco. URLs that are empty or do not
     * start with http (https passes too) hide the area. The height is set to the screen width and
     * the progress bar shows until the final image arrives; only then are the zoom gestures
     * registered on the area, with single tap opening the viewer, double tap boosting with the
     * star animation, long press asking to delete and pinch logging an event.
     */
    private void setMainImage(FanFeedBean feedPost) {
        String imageUrl = feedPost.imageUrl;
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            vImageGroup.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams lp = vImageGroup.getLayoutParams();
        lp.height = SysApplication.getInstance().screenWidth;
        vImageGroup.setLayoutParams(lp);
        vImageGroup.setVisibility(View.VISIBLE);
        pbImage.setVisibility(View.VISIBLE);
        bindLongClick(vImageGroup, feedPost);
        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // A null ImageInfo leaves the progress bar and registers no gestures.
                if (imageInfo == null) {
                    return;
                }
                // Locked posts keep the progress indicator
                if (feedPost.mediaType != 1 || feedPost.status != 3) {
                    pbImage.setVisibility(View.GONE);
                }
                ZoomBuilder zoomBuilder = new ZoomBuilder(FanFeedSingleActivity.this);
                zoomBuilder.target = vImageGroup;
                zoomBuilder.withDefaults().tapListener((TapListener) view -> onImageTap(feedPost, view))
                        .doubleTapListener((DoubleTapListener) view -> onImageSwipe(view))
                        .longPressListener((LongPressListener) view -> onImageLongPress(feedPost, view))
                        .zoomListener(new ZoomListener() {
                            @Override
                            public void onZoomStarted() {
                                SysApplication.getInstance().analyticsClient.logEvent("FanPostPinch", new Property().withMediaInfo(feedPost));
                            }

                            @Override
                            public void onZoomEnded() {
                            }
                        }).register();
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                pbImage.setVisibility(View.VISIBLE);
            }

            private void onImageTap(FanFeedBean feedPost, View v) {
                Navigator.openFanFeedItem(FanFeedSingleActivity.this, feedPost, null);
            }

            private void onImageSwipe(View v) {
                showStarAnimation(false);
            }

            private void onImageLongPress(FanFeedBean feedPost, View v) {
                FanFeedSingleActivity.this.confirmDeletePost(feedPost);
            }
        };
        try {
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                            .setProgressiveRenderingEnabled(true)
                            .build();
            AbstractDraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(ivMainImage.getController())
                            .setControllerListener(controllerListener)
                            .setTapToRetryEnabled(true)
                            .setAutoPlayAnimations(true)
                            .build();
            ivMainImage.setController(controller);
        } catch (ClassCastException e) {
            Log.e(logTag, "setMainImage ClassCastException e = " + e);
        }
    }

    /**
     * Shows the user's avatar and a badge only when the user is subscribed.
     */
    private void setStarsText(String avatarUrl) {
        imageLoader.displayImage(avatarUrl, ivMyAvatar, avatarOptions);
        ivMyBadge.setVisibility(SysApplication.getInstance().isSubscribed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Negative counts show as 0, e.g. -1 renders "0" with the unliked icon; any positive count
     * shows the superstar icon.
     */
    private void updateStarCount(int stars) {
        if (stars < 0) {
            stars = 0;
        }
        tvMyStar.setText(TextFormatter.formatCount(stars));
        ivStar.setImageResource(stars > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);
    }

    /**
     * Rebinds the own avatar, badge and star count together, used after loads and after the login
     * refresh.
     */
    public final void refreshStars(int stars) {
        String iconUrl = SysApplication.getInstance().getMyIconUrl();
        setStarsText(iconUrl);
        updateStarCount(stars);
    }

    /**
     * A null list means still loading: spinner on, see-more off, all slots hidden. An empty list
     * hides the spinner and see-more. With two entries, slots 1 and 2 show, slot 3 hides and
     * see-more is visible.
     */
    public final void onFanListChanged(List<BoostEntry> fanList) {
        int listSize = fanList == null ? 0 : fanList.size();
        pbLoadStarBoard.setVisibility(fanList == null ? View.VISIBLE : View.GONE);
        ivSeeStarBoard.setVisibility(listSize > 0 ? View.VISIBLE : View.GONE);
        bindFan(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1, listSize > 0 ? fanList.get(0) : null);
        bindFan(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2, listSize > 1 ? fanList.get(1) : null);
        bindFan(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3, listSize > 2 ? fanList.get(2) : null);
    }

    /**
     * Fills one fan slot or hides it when there is no entry. The user's own entry uses the current
     * own icon URL rather than the stored portrait, so a changed avatar shows at once; the userId
     * > 0 check keeps an entry with id 0 from matching a logged-out user whose id is also 0.
     */
    private void bindFan(View fanView, ImageView ivAvatar, ImageView ivBadge, TextView tvStarCount, BoostEntry fan) {
        if (fan == null) {
            fanView.setVisibility(View.GONE);
            return;
        }
        String iconUrl = fan.portraitUrl;
        long userId = fan.userId;
        String avatarUrl = userId > 0 && userId == SysApplication.userId
                ? SysApplication.getInstance().getMyIconUrl()
                : iconUrl;
        imageLoader.displayImage(avatarUrl, ivAvatar, avatarOptions);
        tvStarCount.setText(TextFormatter.formatCount(fan.boostCount));
        ivBadge.setVisibility(BoostUtils.isBadgeVisible(fan.superFan, fan.userId) ? View.VISIBLE : View.GONE);
        fanView.setVisibility(View.VISIBLE);
    }

    private void bindComments(List<FanFeedComment> comments) {
        // A leading comment with id 0 is dropped from the post's own list in place, so it stays
        // removed on later rebinds; only the first entry is checked.
        if (comments != null && comments.size() > 0) {
            FanFeedComment lastComment = comments.get(0);
            if (lastComment.getCommentId() == 0) {
                comments.remove(0);
            }
        }
        int size = comments != null ? comments.size() : 0;
        bindComment(tvComment3, ivSticker3, size > 0 ? comments.get(0) : null);
        bindComment(tvComment2, ivSticker2, size > 1 ? comments.get(1) : null);
        bindComment(tvComment1, ivSticker1, size > 2 ? comments.get(2) : null);
    }

    /**
     * Fills one comment slot or hides it when the comment or its user is missing. Comments by
     * hidden fans show the name with a fixed placeholder and no sticker. Type 0 shows the text
     * message; type 4 shows only the name and loads the sticker from the photo field of the
     * metadata JSON.
     */
    private void bindComment(TextView textView, ImageView imageView, FanFeedComment comment) {
        if (comment == null) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        FanFeedUser user = comment.getUser();
        if (user == null) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        if (blockedUserIds.contains(user.getMemberAppProfileId())) {
            imageView.setVisibility(View.GONE);
            textView.setText(BoostUtils.formatMessage(user.getDisplayName(), "\uD83D\uDEAB"));
            textView.setVisibility(View.VISIBLE);
            return;
        }
        String artistInfo = BoostUtils.getDisplayName(user.getIsArtist(),
                user.getMemberAppProfileId(),
                user.getDisplayName());
        FanFeedContent content = comment.getContent();
        switch (content.getType()) {
            case 0:
                imageView.setVisibility(View.GONE);
                textView.setText(F2FUtil.getInstance().buildMessage(artistInfo, content.getArticle(), (EditText) null));
                break;
            case 4:
                textView.setText(BoostUtils.formatMessage(artistInfo, null));
                try {
                    JSONObject stickerComment = new JSONObject(content.getMetadata());
                    String stickerUrl = StickerAssets.resolveStickerUrl(stickerComment.optString("photo"));
                    imageLoader.displayImage(stickerUrl, imageView, commentAvatarOptions);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Malformed sticker metadata leaves only the name shown
                }
                break;
        }
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Long press anywhere on the media offers deletion.
     */
    private void bindLongClick(View view, FanFeedBean feedPost) {
        view.setOnLongClickListener(v -> onImageLongPress(feedPost, v));
    }

    /**
     * Returning true consumes the long click, so Android does not also deliver a click to the
     * media. Without a login the delete prompt is parked until login.
     */
    private boolean onImageLongPress(final FanFeedBean feedPost, View v) {
        if (SysApplication.loggedIn) {
            confirmDeletePost(feedPost);
        } else {
            pendingLoginAction = () -> deletePostAction(feedPost);
            Navigator.requireLogin(this, ApiCenter.EntryType.TYPE_FANFEED, null);
        }
        return true;
    }

    private void deletePostAction(FanFeedBean feedPost) {
        confirmDeletePost(feedPost);
    }

    /**
     * Tracking stops before the activity pauses so no playback is counted while the screen is
     * hidden.
     */
    @Override
    public void onPause() {
        EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
        if (videoManager != null) {
            videoManager.stopTracking();
        }
        super.onPause();
    }

    /**
     * Returns false for every error and does not log it.
     */
    private static boolean ignoreError(Exception e) {
        return false;
    }

    /**
     * Fetches the cached boost entry for this post and user, creating and caching one if absent,
     * then overwrites its boostCount. The cached object itself changes, so each caller sets the
     * count it needs: boostSuperstar passes 0, showBoostPopup passes the user's current star
     * count.
     */
    private static BoostEntry getSuperstarEntry(long postId, int superstarCount) {
        BoostEntry superstarEntry = SysApplication.getInstance().getFeedCacheEntry(1, postId, SysApplication.userId);
        if (superstarEntry == null) {
            BoostEntry newEntry = new BoostEntry();
            newEntry.postId = postId;
            newEntry.userId = SysApplication.userId;
            superstarEntry = newEntry.build();
            SysApplication.getInstance().putFeedCacheEntry(1, postId, SysApplication.userId, superstarEntry);
        }
        superstarEntry.boostCount = superstarCount;
        return superstarEntry;
    }

    /**
     * Marks the first like as done before showing, so the hint is not shown again; tapping its
     * heart opens the boost popup.
     */
    final void showSuperstarHint() {
        SysApplication.getInstance().markFirstLikeDone();
        BoostUtils.showBoostHint(FanFeedSingleActivity.this, view -> onHeartLogoClick(view));
    }

    private void onHeartLogoClick(View view) {
        showBoostPopup();
    }

    /**
     * Shows the boost popup with three options: boost to first place, the maximum boost and a
     * general boost. The amount needed to reach first is derived from the top entry and the user's
     * stars; when it is 0 or less, or the maximum is 0 or less, that option gets no listener. Each
     * completion updates the counters from feedPost, reopens the popup and toasts; a no-credit
     * failure also reopens it.
     */
    final void showBoostPopup() {
        if (feedPost == null) {
            return;
        }
        // A popup already showing is reused so the update happens in place; otherwise a new one is
        // built.
        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }
        int baseSuperstar = feedPost.myStarCount;
        int baseRemaining = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(feedPost), SysApplication.userId, baseSuperstar);
        long postId = feedPost.id;
        int superstarCount = BoostUtils.getMaxBoost();
        FanFeedBoostManager.getInstance().showBoostPopup(this, getSuperstarEntry(postId, baseSuperstar), boostPopup, baseRemaining, baseRemaining <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onClick:
                        SysApplication.getInstance().analyticsClient.logEventProperties("FanPostBoostMenuItemTap", map);
                        setLoading(true);
                        break;
                    // onFail falls through to onCancel so the loading dialog always clears.
                    case onFail:
                        if (map != null && map.containsKey("isNoCredit")) {
                            showBoostPopup();
                        }
                    case onCancel:
                        setLoading(false);
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int superstar) {
                tvStarCount.setText(String.valueOf(feedPost.starCount));
                onFanListChanged(feedPost.getBoostEntries());
                updateStarCount(feedPost.myStarCount);
                showBoostPopup();
                ToastUtil.makeToast(FanFeedSingleActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                setLoading(false);
            }
        }, superstarCount, superstarCount <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    case onClick:
                        SysApplication.getInstance().analyticsClient.logEventProperties("FanPostBoostMenuItemTap", map);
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

            @Override
            public void onBoostCompleted(int superstar) {
                tvStarCount.setText(String.valueOf(feedPost.starCount));
                onFanListChanged(feedPost.getBoostEntries());
                updateStarCount(feedPost.myStarCount);
                showBoostPopup();
                ToastUtil.makeToast(FanFeedSingleActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                setLoading(false);
            }
        }, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> map) {
                switch (status) {
                    // onClick logs and falls through into onCallApiStart, so both show the loading
                    // dialog.
                    case onClick:
                        SysApplication.getInstance().analyticsClient.logEventProperties("FanPostBoostMenuItemTap", map);
                    case onCallApiStart:
                        setLoading(true);
                        break;
                    case onFail:
                        if (map != null && map.containsKey("isNoCredit")) {
                            showBoostPopup();
                        }
                    case onCancel:
                        setLoading(false);
                        break;
                    case onReleaseLongPress:
                        SysApplication.getInstance().analyticsClient.logEventProperties("FanPostBoostMenuItemPress", map);
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int superstar) {
                tvStarCount.setText(String.valueOf(feedPost.starCount));
                onFanListChanged(feedPost.getBoostEntries());
                updateStarCount(feedPost.myStarCount);
                showBoostPopup();
                // Singular and plural toasts differ; e.g. 5 fills the N template with 5 and the
                // currency name.
                if (superstar == 1) {
                    ToastUtil.makeToast(FanFeedSingleActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                } else {
                    String multiple = String.format(getString(R.string.boost_completed_add_N), superstar, getString(R.string.CurrencySuperstar));
                    ToastUtil.makeToast(FanFeedSingleActivity.this, multiple, Toast.LENGTH_SHORT).show();
                }
                setLoading(false);
            }
        });
        View superstarPopup = boostPopup.getContentView();
        // Shown at the bottom with zero offsets.
        boostPopup.showAtLocation(superstarPopup, Gravity.BOTTOM, 0, 0);
    }

    /**
     * An active event drops any parked action. Otherwise, with a post loaded, it re-reads the
     * user's own superstar count for this post, stores it on feedPost, refreshes the own stars and
     * share buttons, and then runs and clears the parked action. The notify-enable broadcast is
     * sent with true before the request and with false when it completes or fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent event) {
        if (event.active) {
            pendingLoginAction = null;
        } else {
            if (feedPost != null) {
                SysApplication.getInstance().sendNotifyEnableBroadcast(true);
                ApiCenter apiCenter = ApiCenter.getInstance();
                long postId = fanFeedId;
                long userId = SysApplication.userId;
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof FanFeedSuperstarBarResponse) {
                            FanFeedSuperstarBarResponse list = (FanFeedSuperstarBarResponse) result;
                            int superstar = 0;
                            // Scans for this post's bar and the user's entry in it; if either is
                            // missing the count stays 0.
                            for (FanFeedSuperstarList bar : list) {
                                if (bar.getPostId() == fanFeedId) {
                                    for (FanFeedSuperstar item : bar.getSuperstarList()) {
                                        if (item.getMemberAppProfileId() == SysApplication.userId) {
                                            superstar = item.getSuperstar();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            feedPost.myStarCount = superstar;
                            refreshStars(superstar);
                            updateShareButtons(SysApplication.getInstance().isArtist(), feedPost.shareUrl);
                        }
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                        // The parked action runs after any successful response, even one of
                        // another type.
                        if (pendingLoginAction != null) {
                            pendingLoginAction.loginSuccess();
                            pendingLoginAction = null;
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                    }
                };
                // The key is the post and user ids joined by a dash inside literal quotes, e.g.
                // post 42 and user 7 give "42-7" with the quotes included.
                if (postId > 0 && userId > 0) {
                    apiCenter.getPlaylistApi().fetchSuperstarBars(
                            Collections.singletonList("\"" + postId + "-" + userId + "\""), callback);
                }
            }
        }
    }

    /**
     * The popup is dismissed so its window does not outlive the activity, and the subscriber is
     * removed so no event reaches a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (boostPopup != null) {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The set passed in is ignored; the comments are rebound against blockedUserIds.
     */
    private void onUsersChanged(Set set) {
        if (feedPost != null) {
            bindComments(feedPost.getComments());
        }
    }
}
