/*
 * Shows one feed post full-screen, chosen by a post id from the launching intent, and sends taps
 * on it through login and subscription checks before it opens comments, the superstar board, deep
 * links, sharing, deletion or boosting. The post arrives through the application-wide
 * feedPostsViewModel LiveData. onCreate seeds it from the cache. loadPost, run from onResume when
 * nothing is cached or from pull-to-refresh, fetches the post and hands it to updatePost. bindPost
 * renders whatever the LiveData delivers for this id: image posts through Fresco with a blur
 * postprocessor and zoom gestures, video and live posts through a player from EMVideoManager.
 * Actions started while logged out wait in pendingLoginAction and are replayed by the
 * ActiveFlagEvent handler after the user's boost count has been fetched again.
 */
package mobi.quarador.music.standard;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.gesture.zoom.DoubleTapListener;
import com.gesture.zoom.LongPressListener;
import com.gesture.zoom.TapListener;
import com.gesture.zoom.ZoomBuilder;
import com.gesture.zoom.ZoomListener;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedBoost;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedStarUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.BlurPostprocessor;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.TwoStateCallback;
import mobi.quarador.music.standard.util.amplitude.events.SuperstarBoardEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.RedirectListener;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.util.task.DelayTask;
import mobi.quarador.music.standard.util.task.RedirectResolveTask;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NotzzSinglePageActivity extends BaseHeaderActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RedirectListener {
    private static final String TAG = "NotzzSinglePageActivity";
    @BindView(R.id.video_notzz_like_shining_image)
    ImageView videoShiningImage;
    /**
     * The post currently shown. It is null until the cache or loadPost supplies one, and onClick,
     * showBoostPopup and confirmDelete return early while it is null.
     */
    FeedPost2 post;
    @BindView(R.id.blur_video)
    View blurVideoView;
    @BindView(R.id.notzz_comment_articon_1)
    ImageView ivSticker1;
    @BindView(R.id.notzz_comment_articon_2)
    ImageView ivSticker2;
    @BindView(R.id.notzz_comment_articon_3)
    ImageView ivSticker3;
    @BindView(R.id.video_thumbnail)
    EscapeImageView videoThumbnail;
    /**
     * Used for comment stickers. These options cache on disk but not in memory, honour EXIF
     * orientation and decode as RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions plainImageOptions;
    /**
     * Has the same caching and decoding settings as plainImageOptions, plus a circle displayer,
     * and is used for every avatar.
     */
    private DisplayImageOptions fadeImageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Read once when the activity is constructed. bindComment checks each comment author against
     * this set and masks comments from listed users.
     */
    private Set<Long> blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.notzz_image)
    EscapeImageView mainImage;
    @BindView(R.id.notzz_image_layout)
    RelativeLayout mainImageLayout;
    @BindView(R.id.video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.video_progress_bar)
    ProgressBar videoProgressBar;
    @BindView(R.id.notzz_image_progress_bar)
    ProgressBar imageProgressBar;
    @BindView(R.id.feed_lock_layout)
    View lockLayout;
    @BindView(R.id.notzz_artist_icon)
    ImageView ivArtistAvatar;
    @BindView(R.id.fan_layout_1)
    View vFan1;
    @BindView(R.id.fan_icon_1)
    ImageView ivFanAvatar1;
    @BindView(R.id.sub_icon_1)
    ImageView ivFanBadge1;
    @BindView(R.id.fan_star_count_1)
    TextView tvFanStar1;
    @BindView(R.id.fan_layout_2)
    View vFan2;
    @BindView(R.id.fan_icon_2)
    ImageView ivFanAvatar2;
    @BindView(R.id.sub_icon_2)
    ImageView ivFanBadge2;
    @BindView(R.id.fan_star_count_2)
    TextView tvFanStar2;
    @BindView(R.id.fan_layout_3)
    View vFan3;
    @BindView(R.id.fan_icon_3)
    ImageView ivFanAvatar3;
    @BindView(R.id.sub_icon_3)
    ImageView ivFanBadge3;
    @BindView(R.id.fan_star_count_3)
    TextView tvFanStar3;
    @BindView(R.id.ivSeeStarBoard)
    ImageView ivSeeStarBoard;
    @BindView(R.id.my_icon)
    ImageView ivMyAvatar;
    @BindView(R.id.my_sub_icon)
    ImageView ivMyBadge;
    @BindView(R.id.notzz_like_image)
    ImageView ivStar;
    @BindView(R.id.my_star_count)
    TextView tvMyStar;
    @BindView(R.id.caption)
    TextView tvArticle;
    @BindView(R.id.tvAuthorName)
    TextView tvAuthorName;
    @BindView(R.id.notzz_id)
    TextView tvId;
    @BindView(R.id.tvPostType)
    TextView tvPostType;
    @BindView(R.id.tvGo)
    TextView tvGo;
    @BindView(R.id.ivFanFeedBadge)
    ImageView ivFanFeedBadge;
    @BindView(R.id.notzz_like_shining_image)
    ImageView ivImageShiningStar;
    @BindView(R.id.notzz_comment_count)
    TextView tvCommentCount;
    @BindView(R.id.notzz_comment_1)
    TextView tvComment1;
    @BindView(R.id.notzz_comment_2)
    TextView tvComment2;
    @BindView(R.id.notzz_comment_3)
    TextView tvComment3;
    @BindView(R.id.notzz_like_count)
    TextView tvStarCount;
    @BindView(R.id.feed_share_social_image)
    ImageView ivShare;
    @BindView(R.id.notzz_share_time)
    TextView tvPostTime;
    @BindView(R.id.artist_badge)
    ImageView ivArtistBadge;
    @BindView(R.id.feed_translate)
    TextView translateTextView;
    @BindView(R.id.pbTranslate)
    ProgressBar pbTranslate;
    @BindView(R.id.my_star_layout)
    View vMyLayout;
    /**
     * Set by the first tap on the media area. It is cleared either by a second tap before the
     * delayed single-tap task runs, which is then treated as a double tap, or by that delayed task
     * itself.
     */
    private boolean imageClickPending;
    /**
     * The action to replay once login completes. guardAction and boostWithLogin set it before they
     * require login. The ActiveFlagEvent handler runs it and then clears it, or drops it when an
     * active event arrives.
     */
    LoginCallback pendingLoginAction;
    /**
     * Reused while it is showing. Otherwise showBoostPopup builds a fresh one, and onDestroy
     * dismisses it.
     */
    PopupWindow boostPopup;
    /**
     * Comes from the intent extra "isPopupSuperstarExplain" and is consumed on the first window
     * focus gain, so the tutorial appears at most once per launch.
     */
    private boolean showSuperstarExplain;
    /**
     * Stops a second fetch from starting while one is in flight. Both loadPost callbacks reset it.
     */
    boolean isLoading;
    private ProgressDialog loadingDialog;
    /**
     * A dialog is created and shown only when none exists, so repeated show requests never stack
     * dialogs. Hiding dismisses the dialog and clears the field only if the dialog is showing. A
     * dialog that exists but is not showing is left as it is here, and onDestroy dismisses
     * whatever remains.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.uv_loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
    /**
     * Read from the "postId" extra, with "notzzId" as a fallback. Any value below 1 ends the
     * activity in onCreate.
     */
    private long postId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notzz_gallery_single_page);
        // Two option sets are built from separate builders so that the circle displayer applies
        // only to the second, avatar set.
        DisplayImageOptions.Builder imageBuilder = new DisplayImageOptions.Builder();
        imageBuilder.cacheInMemory(false);
        imageBuilder.cacheOnDisk(true);
        imageBuilder.considerExifParams(true);
        plainImageOptions = imageBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        imageBuilder = new DisplayImageOptions.Builder();
        imageBuilder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
        imageBuilder.cacheInMemory(false);
        imageBuilder.cacheOnDisk(true);
        imageBuilder.considerExifParams(true);
        fadeImageOptions = imageBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        setHeaderTitle(R.string.menu_notzz);
        Intent intent = getIntent();
        postId = intent.getLongExtra("postId", 0L);
        // A missing "postId" extra reads as 0, which is below 1, so the "notzzId" extra is tried
        // next.
        if(postId < 1){
            postId = intent.getLongExtra("notzzId", 0L);
        }
        if(postId < 1){
            // Finishing before the observers are registered and the views are bound means nothing
            // below ever runs without a valid id.
            finish();
            return;
        }
        // The observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed. bindPost drops posts whose id is not postId.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(this, this::bindPost);
        SysApplication.getInstance().hideFansViewModel.getHiddenFansLiveData().observe(this, this::onBlockedUsersChanged);
        // May be null when the post is not cached; onResume then fetches it. A cached post goes
        // to the observer above.
        post = SysApplication.getInstance().feedPostsViewModel.getPost(postId);
        // setValue does not call bindPost at once, because LiveData delivers only to observers
        // whose owner is at least STARTED. The cached post therefore reaches bindPost after
        // onStart, by which time ButterKnife.bind below has filled the view fields.
        if (post != null) {
            SysApplication.getInstance().feedPostsViewModel.postLiveData.setValue(post);
        }
        showSuperstarExplain = intent.getBooleanExtra("isPopupSuperstarExplain", false);
        // ButterKnife.bind must run before any @BindView field is read. Every view access from
        // here on depends on it.
        ButterKnife.bind(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The media box is sized before any image loads: its width is the smaller screen side and
        // its height is that width times BoostUtils.getAspectRatio. For example, a width of 1080
        // and a ratio of 1.25 give a height of 1350. The same params object is applied to both the
        // layout and the image.
        int appWidth = SysApplication.getInstance().getMinScreenDimension();
        ViewGroup.LayoutParams mainLayoutParams = mainImageLayout.getLayoutParams();
        mainLayoutParams.width = appWidth;
        mainLayoutParams.height = (int) (appWidth * BoostUtils.getAspectRatio(post));
        mainImageLayout.setLayoutParams(mainLayoutParams);
        mainImage.setLayoutParams(mainLayoutParams);
        imageLoader.displayImage("drawable://2131231204", ivArtistAvatar, fadeImageOptions);
        // When the config hides other fans' superstar numbers, both the star icons and the count
        // texts of all three fan slots are hidden. bindFan still fills in their text.
        if (ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            findViewById(R.id.star_1).setVisibility(View.GONE);
            findViewById(R.id.star_2).setVisibility(View.GONE);
            findViewById(R.id.star_3).setVisibility(View.GONE);
            tvFanStar1.setVisibility(View.GONE);
            tvFanStar2.setVisibility(View.GONE);
            tvFanStar3.setVisibility(View.GONE);
        }
        // Pre-Lollipop devices get their own blur drawable. If loading either resource throws, the
        // view falls back to a plain blur colour instead of crashing onCreate.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                blurVideoView.setBackgroundResource(R.drawable.feed_blur_view_sdk19);
            else
                blurVideoView.setBackgroundResource(R.drawable.feed_blur_view);
        } catch (Exception e) {
            blurVideoView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_blur_square));
        }
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first. onDestroy unregisters the activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    /**
     * The LiveData lives on an application-wide view model and may carry other posts, so a post
     * renders only when it is non-null and its id equals postId. pageIndex at the end is reset on
     * every delivery, including ignored ones.
     */
    private void bindPost(FeedPost2 incoming) {
        if (incoming != null && incoming.getPostId().equals(postId)) {
            post = incoming;
            // VIDEO and LIVE posts use the video player. Every other type is treated as an image
            // post.
            boolean isVideoPost = post.getPostType() == FeedPost.PostTypeEnum.VIDEO || post.getPostType() == FeedPost.PostTypeEnum.LIVE;
            if (!isVideoPost) {
                blurVideoView.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                // When Fresco sets the final image, this listener resizes the media box to the
                // image's real proportions, hides the progress bar and attaches zoom gestures to
                // the layout. Because it runs on every final image set, the gestures are
                // registered again each time the post is bound.
                BaseControllerListener controllerListener = new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, final Animatable animatable) {
                        super.onFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                        if (imageInfo instanceof ImageInfo) {
                            final int width = ((ImageInfo) imageInfo).getWidth();
                            final int height = ((ImageInfo) imageInfo).getHeight();
                            if (width > 0 && height > 0) {
                                ViewGroup.LayoutParams params = mainImageLayout.getLayoutParams();
                                params.width = SysApplication.getInstance().getMinScreenDimension();
                                // The width is multiplied before dividing so integer division
                                // loses little precision. For example, a 1080 screen and an
                                // 800x600 image give 1080*600/800 = 810. Images that report a zero
                                // width or height keep the earlier size.
                                params.height = SysApplication.getInstance().getMinScreenDimension() * height / width;
                                mainImageLayout.setLayoutParams(params);
                            }
                            // The progress bar stays visible only for a video post that is still
                            // processing.
                            boolean isPostNotReady = post.getPostType() == FeedPost.PostTypeEnum.VIDEO &&
                                    post.getPostStatus() == FeedPost.PostStatusEnum.PROCESSING;
                            if (!isPostNotReady)
                                imageProgressBar.setVisibility(View.GONE);
                            // A single tap opens the post's comments, a double tap shows the
                            // shining star and boosts, and pinching is tracked. Artists also get a
                            // long press that asks to delete the post. Every tap or double tap
                            // goes through guardAction with the post's subscriber-only flag.
                            ZoomBuilder zoomable = new ZoomBuilder(NotzzSinglePageActivity.this);
                            zoomable.target = mainImageLayout;
                            ZoomBuilder zoomBuilder = zoomable.withDefaults()
                                    .tapListener(new TapListener() {
                                        @Override
                                        public void onTap(View view) {
                                            guardAction(post.getSubscriberOnly(), new LoginCallback() {
                                                @Override
                                                public void loginSuccess() {
                                                    openPost();
                                                }
                                            });
                                        }
                                    })
                                    .doubleTapListener(new DoubleTapListener() {
                                        @Override
                                        public void onDoubleTap(View view) {
                                            guardAction(post.getSubscriberOnly(), new LoginCallback() {
                                                @Override
                                                public void loginSuccess() {
                                                    animateStar(false);
                                                }
                                            });
                                        }
                                    })
                                    .zoomListener(new ZoomListener() {
                                        @Override
                                        public void onZoomStarted() {
                                            SysApplication.getInstance().analyticsClient.track(
                                                    "FeedPostPinch",
                                                    new Property().withFeedPost(post));
                                        }

                                        @Override
                                        public void onZoomEnded() {
                                        }
                                    });
                            if (SysApplication.getInstance().isArtist()) {
                                zoomBuilder.longPressListener(new LongPressListener() {
                                    @Override
                                    public void onLongPress(View view) {
                                        confirmDelete();
                                    }
                                });
                            }
                            zoomBuilder.register();
                        }
                    }
                    private void openPost() {
                        Navigator.openFeedCommentsItem(NotzzSinglePageActivity.this,
                                post, null);
                    }
                    // On failure the progress bar is shown again. The controller below has
                    // tap-to-retry enabled, so tapping the image retries the load.
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }
                };
                // A subscriber-only post viewed from a free account is locked: the lock overlay is
                // shown and BlurPostprocessor receives the locked flag together with the URL.
                boolean locked = post.getSubscriberOnly() && SysApplication.getInstance().isFreeAccount();
                lockLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
                String mediaPhotoUrl = post.getMultimedia().getMediaPhotoUrl();
                try {
                    // Progressive rendering lets JPEGs appear while they download.
                    // setOldController lets Fresco reuse the view's existing controller. If
                    // building the request throws, the error is logged and the previous image
                    // stays.
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mediaPhotoUrl))
                            .setProgressiveRenderingEnabled(true)
                            .setPostprocessor(new BlurPostprocessor(locked, mediaPhotoUrl));
                    ImageRequest request = builder.build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(mainImage.getController())
                            .setControllerListener(controllerListener)
                            .setTapToRetryEnabled(true)
                            .setAutoPlayAnimations(true)
                            .build();
                    mainImage.setController(controller);
                } catch (Exception e) {
                    Log.e(TAG, "setMainImage Exception e = " + e);
                }
            } else {
                // A view can have only one parent, and addView throws if the player is still
                // attached elsewhere. So the layout is emptied first and the shared player is
                // detached from any earlier parent before it is added.
                mainImageLayout.setVisibility(View.GONE);
                blurVideoView.setVisibility(post.getSubscriberOnly() && SysApplication.getInstance().isFreeAccount() ? View.VISIBLE : View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.removeAllViews();
                // The manager is shared across screens. Its tracked URL is replaced with this
                // post's tracking URL, and it hands out the player view for this post id.
                final EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
                videoManager.trackedUrl = post.getTrackingUrl();
                final VideoPlayer videoPlayer = videoManager.videoViewForFeed(post.getPostId());
                // Once prepared, the player hides the thumbnail and starts playing muted. On
                // completion it resets and stops tracking. Errors are passed to ignoreError.
                videoPlayer.setOnPreparedListener(() -> onVideoPrepared(videoPlayer, videoManager));
                videoPlayer.setOnCompletionListener(() -> onVideoCompleted(videoPlayer, videoManager));
                videoPlayer.setOnErrorListener(error -> ignoreError(error));
                ViewGroup parent = (ViewGroup) videoPlayer.getParent();
                if (parent != null)
                    parent.removeView(videoPlayer);
                videoLayout.addView(videoPlayer);
                FeedPost2 feedPost = post;
                // Without multimedia the thumbnail URL is empty, and the loader completes with no
                // bitmap, as the comment below notes.
                final String thumbnailUrl = feedPost.getMultimedia() != null ? feedPost.getMultimedia().getMediaPhotoUrl() : "";
                // When the post carries its media size, the thumbnail box is sized before loading.
                // Otherwise the loaded bitmap's own size is used, as long as no height has been
                // fixed yet.
                if (feedPost.getMediaWidth() != 0 && feedPost.getMediaHeight() != 0) {
                    NotzzSinglePageActivity.setVideoThumbnailSize(videoThumbnail, feedPost.getMediaWidth(), feedPost.getMediaHeight());
                }
                ImageLoader.getInstance().displayImage(
                        thumbnailUrl,
                        videoThumbnail,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A height of 0 or less means no fixed height has been set, since
                                // MATCH_PARENT and WRAP_CONTENT are negative constants. Only then
                                // is the box sized from the bitmap.
                                int viewHeight = videoThumbnail.getLayoutParams().height;
                                // An empty thumbnail URL completes with no bitmap.
                                if (viewHeight <= 0 && loadedImage != null) {
                                    setVideoThumbnailSize(videoThumbnail, loadedImage.getWidth(), loadedImage.getHeight());
                                }
                            }
                        });
                // The thumbnail and progress bar stay visible until onVideoPrepared hides the
                // preview.
                videoPlayer.setPreviewVisible(true, videoThumbnail, videoProgressBar, videoLayout);
                videoPlayer.setVideoURI(Uri.parse(post.getVideoUrl()));
            }
            final FeedPost2 feedPost = post;
            // Debug builds show the post id and type. Tapping the type shows the video URL as a
            // toast, but only when the post has one.
            if (SysApplication.getInstance().isDebugMode()) {
                tvId.setText(String.valueOf(feedPost.getPostId()));
                tvId.setVisibility(View.VISIBLE);
                tvPostType.setText(String.valueOf(feedPost.getPostType()));
                tvPostType.setVisibility(View.VISIBLE);
                final String videoUrl = feedPost.getVideoUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    tvPostType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToast(videoUrl, view);
                        }
                    });
                }
            }
            showFanBoard(post.getBoostEntries());
            // Only the user's own boost count is passed in. refreshStars also reloads the user's
            // avatar and badge.
            refreshStars(post.getMe().getBoosted());
            showPostText(post.getContext().getMessage(),
                    post.getContext().getMacroArguments(),
                    post.getSubscriberOnly(),
                    post.getPinned());
            ivArtistBadge.setVisibility(post.getSubscriberOnly() ? View.VISIBLE : View.GONE);
            // The creation time is formatted relative to the device clock at bind time, so the
            // text does not update while the screen stays open.
            tvPostTime.setText(TextFormatter.formatTimeAgoStyled(System.currentTimeMillis(),
                    feedPost.getCreatedAt().getMillis(), false));
            // Posts with a deep link show the Go button, and the badge appears only for in-app
            // deep links. ArgbEvaluator makes the 300 ms background animation blend each colour
            // channel. Interpolating the packed colour int directly would pass through unrelated
            // colours.
            if (BoostUtils.hasDeepLink(feedPost.getDeepLink())) {
                tvGo.setVisibility(View.VISIBLE);
                ivFanFeedBadge.setVisibility(BoostUtils.isAppDeepLink(feedPost.getDeepLink())
                        ? View.VISIBLE
                        : View.GONE);
                ValueAnimator colorAnimator = ObjectAnimator.ofInt(tvGo,
                        "backgroundColor",
                        ContextCompat.getColor(this, R.color.color_go_start),
                        ContextCompat.getColor(this, R.color.color_go_end));
                colorAnimator.setDuration(300);
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.start();
            } else {
                ivFanFeedBadge.setVisibility(View.GONE);
                tvGo.setVisibility(View.GONE);
            }
            // The comment count shown is the post's engagement count, not the number of top
            // comments.
            showComments(feedPost.getTopComments(), feedPost.getEngagementCount());
            tvStarCount.setText(String.valueOf(feedPost.getSuperstarCount()));
            // Sharing is offered only when the post has a shared URL. shareLink checks the URL
            // again before it shares.
            ivShare.setVisibility(TextUtils.isEmpty(feedPost.getSharedUrl()) ? View.GONE : View.VISIBLE);
            // The translate label starts hidden. For a translatable post, showTranslation shows it
            // through setTranslateLoading. Otherwise, if the post has top comments, the label
            // shows separator text that opens the comments.
            translateTextView.setVisibility(View.GONE);
            TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
            boolean translatable = translationUtil.shouldTranslate(
                    -1L, true, feedPost.getContext().getLocale(), TranslationUtil.TranslationType.FEED_POST);
            if (translatable) {
                showTranslation(feedPost);
                translateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap flips between the original and the translated text, fetching
                        // the translation on first use.
                        toggleTranslation(feedPost, translationUtil, view);
                    }
                });
            } else if(feedPost.getTopComments().size() > 0) {
                translateTextView.setVisibility(View.VISIBLE);
                translateTextView.setText(R.string.PostSeparatorText);
                translateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPostAction(feedPost, view);
                    }
                });
            }
        }
        SysApplication.getInstance().feedPostsViewModel.pageIndex = 0;
    }
    @Override
    public void onResume() {
        super.onResume();
        // With no cached post the page fetches the post and skips the long-click setup, which the
        // fetch's success callback performs instead.
        if(post == null){
            loadPost();
            return;
        }
        setupVideoLongClick();
        setupImageLongClick();
    }
    @Override
    public void onRefresh() {
        loadPost();
    }
    /**
     * Only one fetch runs at a time. The blocking dialog appears only when the fetch was not
     * started by pull-to-refresh, which has its own spinner. Any response that is not a
     * FeedGetPostResponse, and any API error, is reported as a deleted post and closes the screen.
     */
    private void loadPost() {
        if(isLoading)
            return;
        isLoading = true;
        if(!swipeRefreshLayout.isRefreshing()) {
            showLoadingDialog(true);
        }
        ApiCenter.getInstance().fetchPost(postId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                if(response instanceof FeedGetPostResponse) {
                    FeedPost data = ((FeedGetPostResponse) response).getData();
                    FeedPost2 updatePost = new FeedPost2(data);
                    showLoadingDialog(false);
                    setupVideoLongClick();
                    setupImageLongClick();
                    // The fetched post is stored in the field and passed to the view model's
                    // updatePost. This method itself never renders the post.
                    post = updatePost;
                    SysApplication.getInstance().feedPostsViewModel.updatePost(post);
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                } else {
                    onError(response);
                }
            }
            @Override
            public void onError(Object response) {
                showLoadingDialog(false);
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                ToastUtil.makeToast(NotzzSinglePageActivity.this, R.string.DisplayPostDeletedStatus, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    /**
     * Landscape media gets a box 200 dp tall. Square or portrait media gets a box as tall as the
     * screen is wide, and the sibling blur view receives the same params object, so both stay the
     * same size. For example, 1920x1080 gives 200 dp, while 1080x1920 gives screenWidth. The width
     * is never changed here.
     */
    static void setVideoThumbnailSize(EscapeImageView view, int mediaWidth, int mediaHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (mediaWidth > mediaHeight) {
            params.height = SysApplication.getInstance().dpToPx(200);
        } else {
            params.height = SysApplication.getInstance().screenWidth;
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                View blurVideo = (((View) parent).findViewById(R.id.blur_video));
                if (blurVideo != null) {
                    blurVideo.setLayoutParams(params);
                }
            }
        }
        view.setLayoutParams(params);
    }
    /**
     * Shows the text as a long toast through the application context, so the toast does not depend
     * on this activity's window.
     */
    private static void showToast(String s, View view) {
        ToastUtil.makeToast(SysApplication.getInstance(), s, Toast.LENGTH_LONG).show();
    }
    /**
     * Playback always starts muted, and tracking starts at the same moment as playback.
     */
    private void onVideoPrepared(VideoPlayer videoPlayer, EMVideoManager videoManager) {
        videoPlayer.setPreviewVisible(false, videoThumbnail, videoProgressBar, videoLayout);
        videoPlayer.start();
        videoManager.setMuted(true);
        videoManager.startTracking();
    }
    /**
     * Stopping tracking on completion matches onPause, which also stops tracking when the page
     * leaves the foreground.
     */
    private static void onVideoCompleted(VideoPlayer videoPlayer, EMVideoManager videoManager) {
        videoPlayer.reset();
        videoManager.stopTracking();
    }

    /**
     * The subscriber badge reflects the current account's subscription, not anything stored on the
     * post.
     */
    private void loadMyAvatar(String iconUrl) {
        imageLoader.displayImage(iconUrl, ivMyAvatar, fadeImageOptions);
        boolean subscribed = SysApplication.getInstance().isSubscribed();
        ivMyBadge.setVisibility(subscribed ? View.VISIBLE : View.GONE);
    }
    /**
     * Negative totals are shown as 0. The filled superstar icon appears only for a positive total,
     * so -3 shows "0" with the empty icon.
     */
    private void showMyStar(int boostTotal) {
        if(boostTotal < 0) {
            boostTotal = 0;
        }
        tvMyStar.setText(TextFormatter.formatCount(boostTotal));
        ivStar.setImageResource(boostTotal > 0 ?
                R.drawable.superstar : R.drawable.notzz_unlike);
    }
    public final void refreshStars(int boostTotal) {
        String iconUrl = SysApplication.getInstance().getMyIconUrl();
        loadMyAvatar(iconUrl);
        showMyStar(boostTotal);
    }
    /**
     * The tutorial runs on the first focus gain rather than in onCreate. The flag is cleared first
     * so later focus changes never show it again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && showSuperstarExplain) {
            showSuperstarExplain = false;
            showTutorial();
        }
    }
    /**
     * Fills the three fan slots from the first three boost entries, in list order. A null or short
     * list hides the remaining slots. The see-board icon is shown only when at least one entry
     * exists.
     */
    private void showFanBoard(final List<BoostEntry> boostEntries) {
        int fanSize = boostEntries == null ? 0 : boostEntries.size();
        ivSeeStarBoard.setVisibility(fanSize > 0 ? View.VISIBLE : View.GONE);
        bindFan(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1,
                fanSize > 0 ? boostEntries.get(0) : null);
        bindFan(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2,
                fanSize > 1 ? boostEntries.get(1) : null);
        bindFan(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3,
                fanSize > 2 ? boostEntries.get(2) : null);
    }
    /**
     * A null entry hides the whole slot. For the signed-in user's own entry, the current avatar
     * URL from the application replaces the entry's stored portrait. Entries with a user id of 0
     * or less always use their stored portrait.
     */
    private void bindFan(View view,
                         ImageView ivFan,
                         ImageView ivFanBadge,
                         TextView tvFanStar,
                         BoostEntry boostEntry) {
        if(boostEntry == null) {
            view.setVisibility(View.GONE);
        } else {
            String avatarPath = boostEntry.portraitUrl;
            long boostFanId = boostEntry.userId;
            String avatarUrl;
            if(boostFanId <= 0 || boostFanId != SysApplication.userId) {
                avatarUrl = avatarPath;
            } else {
                avatarUrl = SysApplication.getInstance().getMyIconUrl();
            }
            imageLoader.displayImage(avatarUrl, ivFan, fadeImageOptions);
            tvFanStar.setText(TextFormatter.formatCount(boostEntry.boostCount));
            ivFanBadge.setVisibility(BoostUtils.isBadgeVisible(boostEntry.superFan, boostFanId) ? View.VISIBLE : View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A logged-in user passes straight to the subscription check. A logged-out user has the action
     * wrapped in pendingLoginAction and is sent to log in. After login, the replay runs the
     * subscription check again before the action.
     */
    private void guardAction(final boolean subscriberOnly, final LoginCallback successCallback) {
        if (SysApplication.loggedIn) {
            proceedIfSubscribed(subscriberOnly, successCallback);
            return;
        }
        FreqUtil.getInstance().browseTimes.put(1, 1);
        pendingLoginAction = new LoginCallback() {
            @Override
            public void loginSuccess() {
                performGuardedAction(subscriberOnly, successCallback);
            }
        };
        Navigator.requireLogin(NotzzSinglePageActivity.this, ApiCenter.EntryType.TYPE_FEED_CONTENT, null);
    }
    private void performGuardedAction(boolean subscriberOnly, LoginCallback callback) {
        proceedIfSubscribed(subscriberOnly, callback);
    }
    /**
     * A subscriber-only post opened from a free account goes to the subscribe screen, and the
     * requested action is not run. Otherwise the callback runs right away if one was given.
     */
    private void proceedIfSubscribed(boolean subscriberOnly, LoginCallback callback) {
        if (subscriberOnly && SysApplication.getInstance().isFreeAccount()) {
            Navigator.startActivityFor(this, SubscribeActivity.class, null);
        } else if (callback != null) {
            callback.loginSuccess();
        }
    }
    @Override
    @OnClick({R.id.video_layout, R.id.notzz_image_layout, R.id.tvGo, R.id.fan_layout_1, R.id.fan_layout_2, R.id.fan_layout_3,
            R.id.ivSeeStarBoard, R.id.my_star_layout, R.id.notzz_artist_icon, R.id.caption, R.id.feed_share_social_image,
            R.id.notzz_comment_layout, R.id.notzz_like_layout, R.id.notzz_edit_comment_layout, R.id.more_image})
    public void onClick(View view) {
        // Taps before a post has loaded do nothing. The lock flag and id are captured once so
        // every branch tracks and guards with the same values.
        if(post == null)
            return;
        final boolean postLocked = post.getSubscriberOnly();
        final long postIdValue = post.getPostId();
        switch (view.getId()) {
            case R.id.caption:
            case R.id.notzz_comment_layout:
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openViewAllComments();
                    }
                });
                break;

            case R.id.notzz_artist_icon:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostPortraitTap",
                        new Property().withPostId(postIdValue).withLock(postLocked));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        boostWithLogin();
                    }
                });
                break;

            case R.id.fan_layout_1:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBarTap",
                        new Property().withFeedPostBar(postIdValue,
                                postLocked,
                                Property.FeedPostBar.FAN1));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openFanOne();
                    }
                });
                break;

            case R.id.fan_layout_2:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBarTap",
                        new Property().withFeedPostBar(postIdValue,
                                postLocked,
                                Property.FeedPostBar.FAN2));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openFanTwo();
                    }
                });
                break;

            case R.id.fan_layout_3:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBarTap",
                        new Property().withFeedPostBar(postIdValue,
                                postLocked,
                                Property.FeedPostBar.FAN3));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openFanThree();
                    }
                });
                break;

            case R.id.ivSeeStarBoard:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBarTap",
                        new Property().withFeedPostBar(postIdValue,
                                postLocked,
                                Property.FeedPostBar.MORE));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openSuperstarBoard();
                    }
                });
                break;

            case R.id.my_star_layout:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBarTap",
                        new Property().withFeedPostBar(postIdValue,
                                postLocked,
                                Property.FeedPostBar.SELF));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openMyStar();
                    }
                });
                break;

            case R.id.feed_share_social_image:
                SysApplication.getInstance().analyticsClient.trackEvent("FeedPostShareTap",
                        new Property().withLock(post.getSubscriberOnly()).withPostId(postIdValue)
                                .addProperty("type", post.getTypeName()));
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        shareLink();
                    }
                });
                break;

            case R.id.tvGo:
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        openDeepLink(postIdValue, postLocked);
                    }
                });
                break;

            case R.id.video_layout:
            case R.id.notzz_image_layout:
                // The first tap only marks a tap as pending and schedules toggleMediaAction after
                // the 250 delay. A second tap before that task runs clears the flag, so the
                // delayed task does nothing, and stars the post instead. The shine shown depends
                // on whether the video or the image area was tapped.
                final boolean isVideo = view.getId() == R.id.video_layout;
                if(imageClickPending) {
                    this.imageClickPending = false;
                    guardAction(postLocked, new LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            handleVideoStar(isVideo);
                        }
                    });
                } else {
                    this.imageClickPending = true;
                    new DelayTask(() -> toggleMediaAction(postLocked)).execute(250);
                }
                break;

            case R.id.more_image:
                guardAction(postLocked, new LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        showMoreMenu();
                    }
                });
                break;

            case R.id.notzz_edit_comment_layout:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostBubbleTap", new Property().withPostId(postIdValue).withLock(postLocked));
                guardAction(postLocked, new LoginCallback() {
                           @Override
                           public void loginSuccess() {
                               openComment();
                           }
                       });
                break;

            case R.id.notzz_like_layout:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostStarTap",
                        new Property().withBoostCount(postIdValue, postLocked,
                                post.getMe().getBoosted()));
                guardAction(postLocked, new LoginCallback() {
                           @Override
                           public void loginSuccess() {
                               openLike();
                           }
                       });
        }
    }
    /**
     * Opens the comments with this fan pre-mentioned. Index 0 matches the first slot that
     * showFanBoard fills.
     */
    private void openFanOne() {
        BoostEntry fan = (BoostEntry) post.getBoostEntries().get(0);
        ExtraMap map = new ExtraMap()
                .add("mentionUserId", fan.userId)
                .add("mentionName", fan.displayName);
        Navigator.openFeedCommentsItem(this, post, map);
    }
    /**
     * Same as openFanOne but for the second fan slot, index 1.
     */
    private void openFanTwo() {
        BoostEntry fan = (BoostEntry) post.getBoostEntries().get(1);
        ExtraMap map = new ExtraMap()
                .add("mentionUserId", fan.userId)
                .add("mentionName", fan.displayName);
        Navigator.openFeedCommentsItem(this, post, map);
    }
    /**
     * Same as openFanOne but for the third fan slot, index 2.
     */
    private void openFanThree() {
        BoostEntry fan = (BoostEntry) post.getBoostEntries().get(2);
        ExtraMap map = new ExtraMap()
                .add("mentionUserId", fan.userId)
                .add("mentionName", fan.displayName);
        Navigator.openFeedCommentsItem(this, post, map);
    }
    private void openSuperstarBoard() {
        AmplitudeTracker.logEvent("SUPERSTAR_FANBOARD", "1");
        SuperstarBoardEvent.getInstance().send();
        Navigator.openStarBoardFeedItem(this, post);
    }
    /**
     * Logs its own event and then takes the same boost path as the star button and the artist
     * icon.
     */
    private void openMyStar() {
        AmplitudeTracker.logEvent("sso_Boots_Up_1", "sso_Boots_Up_1");
        boostWithLogin();
    }
    private void openLike() {
        AmplitudeTracker.logEvent("sso_Comment_Star", "sso_Comment_Star");
        boostWithLogin();
    }
    /**
     * Opens the comments with the "zoomVideoToSmall" extra set. openComment and openPostWithZoom
     * pass the same extra.
     */
    private void openViewAllComments() {
        AmplitudeTracker.logEvent("ViewAllComments");
        ExtraMap extras = new ExtraMap().add("zoomVideoToSmall", true);
        Navigator.openFeedCommentsItem(this, post, extras);
    }
    private void openComment() {
        AmplitudeTracker.logEvent("CommentButton");
        ExtraMap extras = new ExtraMap().add("zoomVideoToSmall", true);
        Navigator.openFeedCommentsItem(this, post, extras);
    }
    /**
     * Redirect links are resolved in the background by RedirectResolveTask, which reports to
     * onResolved because this activity is its RedirectListener. A leading "Http" is lowercased
     * first, so "Https" becomes "https". In-app deep links are parsed and dispatched with the
     * organic source. Any other link does nothing.
     */
    private void openDeepLink(long postIdValue, boolean postLocked) {
        String deepLink = post.getDeepLink();
        SysApplication.getInstance().analyticsClient.track(
                "FeedPostCTATap",
                new Property().withPostId(postIdValue).withLock(postLocked).withUrl(deepLink));
        RedirectResolveTask task;
        String[] realKey;
        String latestKey;
        DeepLinkBean deepLinkBean;
        if (BoostUtils.isRedirectLink(deepLink)) {
            task = new RedirectResolveTask(NotzzSinglePageActivity.this);
            realKey = new String[1];
            String ownerDeepLinkKey = post.getDeepLink();
            latestKey = ownerDeepLinkKey;
            if(!TextUtils.isEmpty(latestKey)) {
                if(latestKey.startsWith("Http")) {
                    latestKey = latestKey.replaceFirst("Http", "http");
                }
            }
            realKey[0] = latestKey;
            task.execute(realKey);
        } else if (BoostUtils.isAppDeepLink(deepLink)) {
            deepLinkBean = DeepLinkUtil.parseLink(deepLink);
            DeepLinkUtil.dispatchPageWithSource(NotzzSinglePageActivity.this, deepLinkBean, Property.PVSource.organic);
        }
    }
    private void shareLink() {
        String sharedUrl = post.getSharedUrl();
        if(!TextUtils.isEmpty(sharedUrl))
            BoostUtils.shareUrl(this, sharedUrl);
    }
    private void handleVideoStar(boolean isVideo) {
        animateStar(isVideo);
    }
    /**
     * Runs when the single-tap delay ends. It acts only if no second tap cleared the pending flag
     * in the meantime, and it then opens the post's comments through guardAction.
     */
    private void toggleMediaAction(final boolean postLocked) {
        if(imageClickPending) {
            imageClickPending = false;
            guardAction(postLocked, new LoginCallback() {
                @Override
                public void loginSuccess() {
                    openPostDetail();
                }
            });
        }
    }
    private void openPostDetail() {
        Navigator.openFeedCommentsItem(this, post, null);
    }
    /**
     * The menu keeps two parallel lists: shown labels, and the string resource ids used as keys,
     * so a tapped index maps back to its action. Copy-link appears only when there is a shared
     * URL. Artists get delete, and everyone else gets report.
     */
    private void showMoreMenu() {
        final FeedPost2 feed = post;
        final List<Integer> menuKeys = new ArrayList<>();
        final List<String> items = new ArrayList<String>();
        if(!TextUtils.isEmpty(feed.getSharedUrl())) {
            addMenuItem(menuKeys, items, R.string.CopyPostLink);
        }
        if (SysApplication.getInstance().isArtist()) {
            addMenuItem(menuKeys, items, R.string.PostActionMoreDeletePost);
        } else {
            addMenuItem(menuKeys, items, R.string.PostActionMoreReportPost);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(NotzzSinglePageActivity.this);
        builder.setTitle(null)
                .setItems(items.toArray(new CharSequence[items.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                onMenuItemClick(items, feed, menuKeys, dialog, item);
                            }
                        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Adds the label and its key together so the two lists keep the same indexes.
     */
    private void addMenuItem(List<Integer> itemKeys, List<String> items, int key) {
        items.add(getString(key));
        itemKeys.add(key);
    }

    private void onMenuItemClick(List<String> items,
                                 FeedPost2 feed,
                                 List<Integer> menuKeys,
                                 DialogInterface dialog, int item) {
        Property property = new Property()
                .withPostId(feed.getPostId())
                .withType(feed.getTypeName());
        // The switch uses the string resource id stored for the tapped index. The dialog is
        // dismissed after every option.
        switch (menuKeys.get(item)) {
            case R.string.CopyPostLink:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostMoreSheetTap",
                        property.withOption("copy"));
                Object service = getSystemService(CLIPBOARD_SERVICE);
                // Copying happens only when the system service really is a ClipboardManager, and
                // the toast appears only after the copy.
                if (service instanceof ClipboardManager) {
                    ((ClipboardManager) service).setPrimaryClip(
                            ClipData.newPlainText("Copy link", feed.getSharedUrl()));
                    ToastUtil.makeToast(this, R.string.CopyPostLinkToast, Toast.LENGTH_SHORT).show();
                } break;
            case R.string.PostActionMoreDeletePost:
                SysApplication.getInstance().analyticsClient.track(
                        "FeedPostMoreSheetTap",
                        property.withOption("delete"));
                confirmDelete();
                break;
            case R.string.PostActionMoreReportPost:
                DialogUtil.showBlockDialog(this,
                        "FeedPostMoreSheetTap",
                        property.withOption("report"));
                break;
        }
        dialog.dismiss();
    }
    /**
     * Unlike guardAction this checks login only, with no subscription check. A logged-out user's
     * boost is queued in pendingLoginAction.
     */
    private void boostWithLogin() {
        if(SysApplication.loggedIn) {
            boostPost();
            return;
        }
        pendingLoginAction = new LoginCallback() {
            @Override
            public void loginSuccess() {
                boostPost();
            }
        };
        Navigator.requireLogin(this, ApiCenter.EntryType.TYPE_FEED_CONTENT, null);
    }
    /**
     * The shine shows for the 1000 delay given to DelayTask while the boost request starts at
     * once.
     */
    private void animateStar(boolean isVideo) {
        View shine = isVideo ? videoShiningImage : ivImageShiningStar;
        shine.setVisibility(View.VISIBLE);
        new DelayTask(() -> hideView(shine)).execute(1000);
        boostPost();
        AmplitudeTracker.logEvent("sso_Feed_Post_Star",
                "sso_Feed_Post_Star");
    }
    private static void hideView(View shine) {
        shine.setVisibility(View.GONE);
    }
    /**
     * The resolved link is URL-decoded as UTF-8. If it carries "escmigrate=", the text after the
     * first marker is parsed as a deep link and dispatched when it names a page. For example,
     * "a?escmigrate=X" yields "X". Otherwise links accepted by isOpenProtocolUrl open MainActivity
     * with the decoded data. Any other link is opened as a VIEW intent with the original,
     * undecoded text.
     */
    @Override
    public final void onResolved(String starsText) {
        if(TextUtils.isEmpty(starsText)) {
            return;
        }
        try {
            String decoded = URLDecoder.decode(starsText, "UTF-8");
            if(decoded.contains("escmigrate=")) {
                final String[] parts = decoded.split("escmigrate=");
                String deepLink = null;
                if(parts.length > 1) {
                    // split is run a second time with the same marker, giving the same pieces as
                    // parts. Only the piece between the first and second markers is used, so
                    // "escmigrate=X escmigrate=Y" yields "X ".
                    deepLink = decoded.split("escmigrate=")[1];
                }
                if (deepLink != null) {
                    final DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(deepLink);
                    if (deepLinkBean.page != Constants.UI_PAGE.NONE) {
                        DeepLinkUtil.dispatchPageWithSource(this, deepLinkBean, Property.PVSource.deeplink);
                        return;
                    }
                }
            }
            Intent intent;
            if(SysApplication.isOpenProtocolUrl(decoded)) {
                intent = new Intent(this, MainActivity.class);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(decoded));
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(starsText));
            }
            startActivity(intent);
        } catch (UnsupportedEncodingException ex) {
            String logMessage = "UnsupportedEncodingException - ex: " + ex;
            Log.e(TAG, logMessage);
        }
    }
    /**
     * Only artists get long-press delete on videos. Both the thumbnail and the video layout get
     * it, since either can be the view under the finger.
     */
    final void setupVideoLongClick() {
        if (SysApplication.getInstance().isArtist()) {
            videoThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete();
                    return true;
                }
            });
            videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete();
                    return true;
                }
            });
        }
    }
    /**
     * The image area's long-press delete is set here as well as through the zoom builder's
     * long-press listener in bindPost.
     */
    final void setupImageLongClick() {
        if (SysApplication.getInstance().isArtist()) {
            mainImageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete();
                    return true;
                }
            });
        }
    }
    @Override
    public void onPause() {
        // Tracking is stopped before super.onPause so the shared video manager stops reporting
        // once this page is no longer in the foreground.
        EMVideoManager videoManager = EMVideoManager.getOrCreateInstance();
        if(videoManager != null) {
            videoManager.stopTracking();
        }
        super.onPause();
    }
    /**
     * Returns the cached boost entry for entry type 0, this post and the signed-in user, building
     * and caching a new one on a miss. boostCount is overwritten with count on every call, so a
     * cached entry always carries the caller's count.
     */
    private static BoostEntry getOrCreatePost(long postIdValue, int count) {
        int entryType = 0;
        long userId = SysApplication.userId;
        BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(entryType, postIdValue, userId);
        if (entry == null) {
            BoostEntry boostEntry = new BoostEntry();
            boostEntry.postId = postIdValue;
            boostEntry.userId = SysApplication.userId;
            entry = boostEntry.build();
            SysApplication.getInstance().putFeedCacheEntry(entryType, postIdValue, userId, entry);
        }
        entry.boostCount = count;
        return entry;
    }
    /**
     * A leading comment with id 0 is removed from the given list itself, so calling this again can
     * remove another one. The last three comments fill the slots in reverse order: with c0..c4,
     * slot 1 shows c4, slot 2 shows c3 and slot 3 shows c2.
     */
    private void showComments(List<FeedComment> topComments, int commentTotal) {
        tvCommentCount.setText(String.valueOf(commentTotal));
        int kept;
        if(topComments != null && topComments.size() > 0) {
            long currentId = topComments.get(0).getCommentId();
            if(currentId == 0)
                topComments.remove(0);
        }
        kept = topComments == null ? 0 : topComments.size();
        bindComment(tvComment1, ivSticker1, kept > 0 ? topComments.get(kept - 1) : null);
        bindComment(tvComment2, ivSticker2, kept > 1 ? topComments.get(kept - 2) : null);
        bindComment(tvComment3, ivSticker3, kept > 2 ? topComments.get(kept - 3) : null);
    }
    /**
     * A missing comment or author hides both views. A blocked author's comment shows only the name
     * and a no-entry sign. A comment with a sticker shows the sticker image and the author label.
     * All other comments show the macro-formatted message.
     */
    private void bindComment(TextView textView, ImageView imageView, FeedComment comment) {
        if(comment == null || comment.getAuthor() == null) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        FeedStarUser author = comment.getAuthor();
        long userId = author.getUserId();
        if(blockedUserIds.contains(userId)) {
            imageView.setVisibility(View.GONE);
            textView.setText(BoostUtils.formatMessage(author.getDisplayName(), "🚫"));
            textView.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, Object> macroArguments = null;
        String comStickerUrl = "";
        if(comment.getContext() != null) {
            macroArguments = comment.getContext().getMacroArguments();
        }
        if(macroArguments != null) {
            Set<Map.Entry<String, Object>> entrySet = macroArguments.entrySet();
            for(Map.Entry<String, Object> entry : entrySet) {
                // Each macro argument value is read as a string map. If several are stickers, the
                // last one iterated wins.
                Map<String, String> patterns = (Map<String, String>) entry.getValue();
                if(patterns != null) {
                    // String.valueOf turns a missing "type" into the text "null", so the equals
                    // check cannot throw on an absent key.
                    if(String.valueOf(patterns.get("type")).equals("STICKER")) {
                        comStickerUrl = String.valueOf(patterns.get("value"));
                    }
                }
            }
        }
        String authorLabel = BoostUtils.getDisplayName(
                author.getArtist().booleanValue(),
                userId,
                author.getDisplayName());
        if(StickerAssets.isStickerUri(comStickerUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StickerAssets.resolveStickerUrl(comStickerUrl),
                    imageView, plainImageOptions);
            textView.setText(BoostUtils.formatMessage(authorLabel, null));
        } else {
            imageView.setVisibility(View.GONE);
            String message = "";
            if(comment.getContext() != null) {
                message = comment.getContext().getMessage();
            }
            CharSequence text = F2FUtil.getInstance().buildMacroMessage(
                    authorLabel, message, macroArguments, null);
            textView.setText(text);
        }
        textView.setVisibility(View.VISIBLE);
    }
    /**
     * When the user has not boosted yet, one boost is sent directly. Otherwise the boost popup
     * opens. On completion the counts are repainted from the post. The very first like shows the
     * tutorial, and later ones open the popup. A no-credit failure reopens the popup only if one
     * was already created.
     */
    private void boostPost() {
        if(post.getMe().getBoosted() == 0) {
            FeedBoostManager.getInstance().sendBoostRequest(
                    getOrCreatePost(post.getPostId(), 0), 1,
                    new BoostListener() {
                        @Override
                        public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                            switch (status) {
                                case onCallApiStart:
                                    showLoadingDialog(true);
                                    break;
                                case onCancel:
                                    showLoadingDialog(false);
                                    break;
                                case onFail:
                                    if (data != null && data.containsKey("isNoCredit") && boostPopup != null) {
                                        showBoostPopup();
                                    }
                                    showLoadingDialog(false);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onBoostCompleted(int boostCount) {
                            tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                            showFanBoard(post.getBoostEntries());
                            int total = post.getMe().getBoosted();
                            total = total < 0 ? 0 : total;
                            tvMyStar.setText(TextFormatter.formatCount(total));
                            ivStar.setImageResource(total > 0 ?
                                    R.drawable.superstar : R.drawable.notzz_unlike);
                            if (SysApplication.getInstance().isFirstLike()) {
                                showTutorial();
                            } else {
                                showBoostPopup();
                            }
                            showLoadingDialog(false);

                            AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                            AmplitudeTracker.logEvent("sso_Status", "Success");
                            AmplitudeTracker.logEvent("sso_Total_of_heart", "0");
                            AmplitudeTracker.flush();
                        }
                    });
        } else {
            showBoostPopup();
        }
    }

    /**
     * The first like is marked done before the hint shows, so the next completion opens the popup
     * instead. Tapping the hint's heart opens the popup.
     */
    final void showTutorial() {
        SysApplication.getInstance().markFirstLikeDone();
        BoostUtils.showBoostHint(this, v -> onHeartLogoClick(v));
    }
    private void onHeartLogoClick(View heart) {
        showBoostPopup();
    }
    /**
     * A popup that is showing is rebound in place. Otherwise a new one is created. The first
     * button's value comes from BoostUtils.getStarsToFirst and the second from
     * BoostUtils.getMaxBoost. A value of zero or less passes a null listener for that button. The
     * last listener handles the single and N-boost button.
     */
    final void showBoostPopup() {
        if(post == null)
            return;
        if(boostPopup == null
                || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }
        int myBoost = post.getMe().getBoosted();
        int myCredits = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(post),
                SysApplication.userId, myBoost);
        int selectedBoost = BoostUtils.getMaxBoost();
        FeedBoostManager.getInstance().bindPopupBoostButtons(NotzzSinglePageActivity.this,
                getOrCreatePost(post.getPostId(), myBoost),
                boostPopup,
                myCredits,
                myCredits <= 0 ? null : new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus boostStatus, HashMap<String, Object> params) {
                        // onFail reopens the popup on a no-credit failure and then falls through
                        // to hide the dialog and return. onCallApiStart and onClick leave the
                        // switch and show the loading dialog. Every other status returns without
                        // touching it.
                        switch (boostStatus) {
                            case onCallApiStart:
                                break;
                            case onFail:
                                if (params != null && params.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                showLoadingDialog(false);
                            default:
                                return;
                            case onClickNoCreditDialogYesButton :
                                AmplitudeTracker.logEvent("ssno_Status", "Failed");
                                AmplitudeTracker.flush();
                                return;
                            case onIAPSuccess :
                                BoostUtils.trackIapSuccess("Superstar");
                                return;
                            case onClick :
                                SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                                break;
                        }
                        showLoadingDialog(true);
                    }

                    @Override
                    public void onBoostCompleted(int boostCount) {
                        tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                        showFanBoard(post.getBoostEntries());
                        int total = post.getMe().getBoosted();
                        total = total < 0 ? 0 : total;
                        tvMyStar.setText(TextFormatter.formatCount(total));
                        ivStar.setImageResource(total > 0 ?
                                R.drawable.superstar : R.drawable.notzz_unlike);
                        showBoostPopup();
                        ToastUtil.makeToast(NotzzSinglePageActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false);

                        AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                        AmplitudeTracker.logEvent("ssno_Status", "Success");
                        // The heart total logged is ten times the boost count, so 3 boosts log
                        // "30".
                        AmplitudeTracker.logEvent("ssno_Total_of_heart", String.valueOf(boostCount * 10));
                        AmplitudeTracker.flush();
                    }
                },
                selectedBoost,
                selectedBoost <= 0 ? null : new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus boostStatus, HashMap<String, Object> params) {
                        // In this listener, only onClick shows the loading dialog. onFail falls
                        // through into onCancel, so both failures and cancels hide it.
                        switch (boostStatus) {
                            case onFail:
                                if (params != null && params.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                showLoadingDialog(false);
                                break;
                            case onClickNoCreditDialogYesButton :
                                AmplitudeTracker.logEvent("ssal_Status", "Failed");
                                AmplitudeTracker.flush();
                                break;
                            case onIAPSuccess :
                                BoostUtils.trackIapSuccess("Superstar");
                                break;
                            case onClick :
                                SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                                showLoadingDialog(true); break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onBoostCompleted(int boostCount) {
                        tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                        showFanBoard(post.getBoostEntries());
                        int total = post.getMe().getBoosted();
                        total = total < 0 ? 0 : total;
                        tvMyStar.setText(TextFormatter.formatCount(total));
                        ivStar.setImageResource(total > 0 ?
                                R.drawable.superstar : R.drawable.notzz_unlike);
                        showBoostPopup();
                        ToastUtil.makeToast(NotzzSinglePageActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false);

                        AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                        AmplitudeTracker.logEvent("ssal_Status", "Success");
                        AmplitudeTracker.logEvent("ssal_Total_of_heart", String.valueOf(boostCount* 10));
                        AmplitudeTracker.flush();
                    }
                },
                new BoostListener() {
                    @Override
                    public void onStatusChanged(BoostStatus boostStatus, HashMap<String, Object> params) {
                        // onCallApiStart and onClick show the loading dialog. A released long
                        // press is only tracked. onFail falls through to hide the dialog, just
                        // like onCancel.
                        switch (boostStatus) {
                            case onCallApiStart:
                                break;
                            case onFail:
                                if (params != null && params.containsKey("isNoCredit")) {
                                    showBoostPopup();
                                }
                            case onCancel:
                                showLoadingDialog(false);
                            default:
                                return;
                            case onClickNoCreditDialogYesButton :
                                AmplitudeTracker.logEvent("sso_Status", "Failed");
                                AmplitudeTracker.flush();
                                return;
                            case onIAPSuccess :
                                BoostUtils.trackIapSuccess("Superstar");
                                return;
                            case onClick :
                                SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemTap", params);
                                break;
                            case onReleaseLongPress:
                                SysApplication.getInstance().analyticsClient.track("FeedPostBoostMenuItemPress", params);
                                return;
                        }
                        showLoadingDialog(true);
                    }

                    @Override
                    public void onBoostCompleted(int boostCount) {
                        tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                        showFanBoard(post.getBoostEntries());
                        int total = post.getMe().getBoosted();
                        total = total < 0 ? 0 : total;
                        tvMyStar.setText(TextFormatter.formatCount(total));
                        ivStar.setImageResource(total > 0 ?
                                R.drawable.superstar : R.drawable.notzz_unlike);
                        showBoostPopup();
                        // A single boost gets its own toast and logs analytics. Other counts
                        // format the N message with the count and the currency name, so 5 boosts
                        // fill in 5, and no analytics events are logged for them.
                        if (boostCount == 1) {
                            ToastUtil.makeToast(NotzzSinglePageActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                            showLoadingDialog(false);

                            AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                            AmplitudeTracker.logEvent("sso_Status", "Success");
                            AmplitudeTracker.logEvent("sso_Total_of_heart", String.valueOf(boostCount* 10));
                            AmplitudeTracker.flush();
                        } else {
                            String msg = getString(R.string.boost_completed_add_N);
                            msg = String.format(msg, boostCount, getString(R.string.CurrencySuperstar));
                            ToastUtil.makeToast(NotzzSinglePageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            showLoadingDialog(false);
                        }
                    }
                });

        View anchor = getWindow().getDecorView();
        // The popup is shown at the bottom of the window, anchored to the decor view.
        boostPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Asks for confirmation before deleting. The right button runs the deletion, and the left
     * button does nothing. The post and a positive id are checked again when the button is
     * pressed, because the post can change while the dialog is open.
     */
    final void confirmDelete() {
        if(post == null)
            return;
        DialogUtil.showTwoButtonDialog(this, null,
                getString(R.string.feed_delete_confirm),
                getString(R.string.cancel),
                getString(R.string.DeletePostDBDelete),
                new TwoButtonListener() {
                    @Override
                    public void onRightClick() {
                        if(post != null) {
                            long postId = post.getPostId();
                            if(postId <= 0)
                                return;
                            ProgressDialog progressDialog = new ProgressDialog(NotzzSinglePageActivity.this);
                            progressDialog.setMessage(getString(R.string.feed_delete_confirm));
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new AsyncTask<Long, Void, Boolean>() {
                                // Runs on the AsyncTask's background thread and blocks on the
                                // latch until the delete callback counts it down. The result is
                                // true only when the reply parses as JSON with a non-null
                                // "response" that is true. An empty reply or a parse error gives
                                // false.
                                private Boolean deletePost(Long... postIds){
                                    final boolean[] res = new boolean[1];
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    EscapexApi.deleteFeed(postIds[0], result -> {
                                        if(!TextUtils.isEmpty(result)){
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                res[0] = !jsonObject.isNull("response") && jsonObject.getBoolean("response");
                                                latch.countDown();
                                                return;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        res[0] = false;
                                        latch.countDown();
                                    });
                                    // the delete result arrives asynchronously; wait for it before reporting
                                    try {
                                        latch.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    return res[0];
                                }

                                @Override
                                protected Boolean doInBackground(Long... params) {
                                    return deletePost(params);
                                }
                                @Override
                                protected void onPostExecute(Boolean isDeleted) {
                                    super.onPostExecute(isDeleted);
                                    // A null or false result leaves the page open and only closes
                                    // the progress dialog. On success the cached feed data is
                                    // cleared, NotzzFragment is flagged to reload, and the page
                                    // finishes.
                                    if (!Boolean.TRUE.equals(isDeleted)) {
                                        progressDialog.cancel();
                                        return;
                                    }
                                    ToastUtil.makeToast(SysApplication.getInstance(), R.string.DeletedSuccessFully, Toast.LENGTH_SHORT).show();
                                    SysApplication.getInstance().feedPostsViewModel.clearData();
                                    NotzzFragment.needsReload = true;
                                    progressDialog.cancel();
                                    finish();
                                }
                            }.execute(postId);
                        }
                    }

                    @Override
                    public void onLeftClick() {
                    }
                });
    }
    /**
     * Runs on the main thread. An active event drops any pending action. An inactive event with a
     * loaded post fetches the user's boost count for it, updates the post and star views, and then
     * replays and clears the pending action. The replay also happens when the fetch fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent event) {
        if(event.active) {
            pendingLoginAction = null;
        } else if(post != null) {
            SysApplication.getInstance().sendNotifyEnableBroadcast(true);
            ApiCenter.getInstance().fetchMyBoost(post.getPostId(), new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    int boosted = 0;
                    Map<String, FeedBoost> data = null;
                    if(response instanceof FeedGetBoostsResponse) {
                        data = ((FeedGetBoostsResponse) response).getData();
                    }
                    // The boosts map is keyed by the post id as text, so post 42 is looked up as
                    // "42". A missing key or a null entry counts as 0 boosts.
                    String postKey = String.valueOf(post.getPostId());
                    if(data != null && data.containsKey(postKey)) {
                        FeedBoost boost = data.get(postKey);
                        boosted = boost == null ? 0 : boost.getSuperstarCount();
                    }
                    post.getMe().setBoosted(boosted);
                    refreshStars(boosted);
                    refreshAfterBoost();
                }
                @Override
                public void onError(Object response) {
                    refreshAfterBoost();
                }
                private void refreshAfterBoost() {
                    // This call pairs with the sendNotifyEnableBroadcast(true) before the fetch,
                    // and runs on both success and error.
                    SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                    if(pendingLoginAction != null) {
                        pendingLoginAction.loginSuccess();
                        pendingLoginAction = null;
                    }
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        // The popup and the loading dialog are dismissed before the window goes away, and the
        // EventBus registration made in onCreate is removed.
        if (boostPopup != null) {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    private void openPostAction(final FeedPost2 feedPost, View view) {
        guardAction(feedPost.getSubscriberOnly(), new LoginCallback() {
            @Override
            public void loginSuccess() {
                openPostWithZoom(feedPost);
            }
        });
    }
    private void openPostWithZoom(FeedPost2 feedPost) {
        ExtraMap extras = new ExtraMap().add("zoomVideoToSmall", true);
        Navigator.openFeedCommentsItem(NotzzSinglePageActivity.this, feedPost, extras);
    }
    /**
     * Turning translation off shows the original text. Turning it on uses a cached translation
     * when there is one. Otherwise it shows the spinner and fetches one, and the TwoStateCallback
     * sets the toggle and renders when it starts, then renders again when it stops. The tracked
     * status records the requested state, even while the fetch is still running.
     */
    private void toggleTranslation(final FeedPost2 feedPost, TranslationUtil translationUtil, View view) {
        FeedMessageContext context = feedPost.getContext();
        Property property = new Property();
        if (!context.getTranslationToggle()) {
            if (context.getTranslatedMessage() == null) {
                setTranslateLoading(feedPost, true);
                translationUtil.translatePost(feedPost, new TwoStateCallback() {
                    @Override
                    public void onStart() {
                        context.setTranslationToggle(true);
                        showTranslation(feedPost);
                    }

                    @Override
                    public void onStop() {
                        showTranslation(feedPost);
                    }
                });
            } else {
                context.setTranslationToggle(true);
                showTranslation(feedPost);
            }
            property.withStatus("Translation");
        } else {
            context.setTranslationToggle(false);
            showTranslation(feedPost);
            property.withStatus("Original");
        }
        String locale = context.getLocale();
        if(!TextUtils.isEmpty(locale))
            property.withLanguage(locale);
        property.withPostIdValue(feedPost.getPostId());
        SysApplication.getInstance().analyticsClient.track(
                "FeedPostTranslateTap", property);
    }
    /**
     * Renders the current text, hides the spinner and labels the button with the opposite choice.
     * While the translation is shown the label is OriginalTap, and otherwise it is TranslationTap.
     */
    private void showTranslation(FeedPost2 feedPost) {
        showPostContent(feedPost);
        setTranslateLoading(feedPost, false);
        setTranslateText(getString(feedPost.getContext().getTranslationToggle() ?
                R.string.OriginalTap : R.string.TranslationTap));
    }
    private void showPostContent(FeedPost2 feedPost) {
        FeedMessageContext context = feedPost.getContext();
        showPostText(
                context.getTranslationToggle() ? context.getTranslatedMessage() : context.getMessage(),
                context.getMacroArguments(),
                feedPost.getSubscriberOnly(),
                feedPost.getPinned());
    }
    /**
     * The name view gets the plain author name before the subscriber suffix is added, so only the
     * caption carries the suffix. A pinned post's message gets a pin prefix: "hi" becomes "📌hi",
     * and a null message becomes the pin alone.
     */
    private void showPostText(String message,
                              Map<String, Object> macroArguments,
                              boolean subscriberOnly,
                              boolean pinned) {
        String authorName = getString(R.string.notzz_name);
        tvAuthorName.setText(authorName);
        if(subscriberOnly) {
            authorName += (" " + getString(R.string.FeedSuperArticlePrefix));
        }
        if(pinned) {
            message = "📌" + (TextUtils.isEmpty(message) ? "" : message);
        }
        CharSequence text = F2FUtil.getInstance().buildMacroMessage(
                authorName, message, macroArguments, null);
        tvArticle.setText(text);
    }
    /**
     * While loading, the label is INVISIBLE rather than GONE, so it keeps its space next to the
     * spinner. Afterwards it is visible only if the post is still translatable.
     */
    private void setTranslateLoading(FeedPost2 feedPost, boolean loading) {
        pbTranslate.setVisibility(loading ? View.VISIBLE : View.GONE);
        translateTextView.setVisibility(loading ? View.INVISIBLE :
                SysApplication.getInstance().getTranslationUtil().shouldTranslate(-1L, true,
                        feedPost.getContext().getLocale(),
                        TranslationUtil.TranslationType.FEED_POST)
                ? View.VISIBLE : View.GONE);
    }
    private void setTranslateText(String text) {
        translateTextView.setText(text);
    }
    /**
     * Re-renders the comment slots of the current post. The masking in bindComment reads the
     * blockedUserIds field.
     */
    private void onBlockedUsersChanged(Set<Long> ids) {
        if(post != null)
            showComments(post.getTopComments(), post.getEngagementCount());
    }
    /**
     * Returns false for every error and does nothing else with it.
     */
    private static boolean ignoreError(Exception error) {
        return false;
    }
}
