/*
 * Shows a single feed post as a two-step tutorial. First a welcome page invites a tap, then a
 * comment page lets the user write a first comment. The post comes from the shared feed view model
 * cache, or from the API in onResume when it is not cached. bindPostData then fills the avatars,
 * the caption, up to three fan boost rows and the latest top comments. Tapping the post, the
 * caption or a comment area switches uiPage to COMMENT and sets up the input field. Sending
 * uploads the comment, attaches it to the user's own boost entry and sends a boost request with a
 * count of 1, then saves tutorial progress and hands over to TutorialCommentActivity.
 */
package mobi.quarador.music.standard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedBoost;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedStarUser;
import io.swagger.client.membership.model.MemberAppProfilePreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.escapexAPI.CommentUploadCallback;
import mobi.quarador.music.escapexAPI.CommentUploadTask;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActiveFlagEvent;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.FeedBoostManager;
import mobi.quarador.music.standard.util.LayoutUtil;
import mobi.quarador.music.standard.util.LineUtils;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TwoButtonListener;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.RedirectListener;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.video.EMVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener for the ButterKnife-bound tap targets and RedirectListener,
 * whose onResolved either dispatches a resolved link as an in-app deep link or opens it with
 * ACTION_VIEW.
 */
public class TutorialActivity extends BaseHeaderActivity implements View.OnClickListener, RedirectListener {
    /**
     * The post being shown. It stays null until the cache lookup in onCreate or the fetch in
     * onResume supplies it, and onPostChanged replaces it when the live data carries the same id;
     * onClick and showBoostDialog return early while it is null.
     */
    FeedPost2 post;

    @BindView(R.id.notzz_like_shining_image)
    ImageView ivImageShiningStar;
    @BindView(R.id.notzz_image_progress_bar)
    ProgressBar imageProgressBar;
    @BindView(R.id.notzz_artist_icon)
    ImageView ivArtistAvatar;
    @BindView(R.id.artist_badge)
    ImageView ivArtistBadge;
    @BindView(R.id.tvAuthorName)
    TextView tvAuthorName;
    @BindView(R.id.caption)
    TextView tvArticle;
    @BindView(R.id.notzz_share_time)
    TextView tvPostTime;

    @BindView(R.id.video_progress_bar)
    ProgressBar videoProgressBar;

    @BindView(R.id.notzz_comment_articon_1)
    ImageView ivSticker1;
    @BindView(R.id.notzz_comment_1)
    TextView tvComment1;
    @BindView(R.id.notzz_comment_articon_2)
    ImageView ivSticker2;
    @BindView(R.id.notzz_comment_2)
    TextView tvComment2;
    @BindView(R.id.notzz_comment_articon_3)
    ImageView ivSticker3;
    @BindView(R.id.notzz_comment_3)
    TextView tvComment3;
    @BindView(R.id.notzz_comment_count)
    TextView tvCommentCount;

    @BindView(R.id.notzz_like_image)
    ImageView ivStar;
    @BindView(R.id.notzz_like_count)
    TextView tvStarCount;
    @BindView(R.id.my_icon)
    ImageView ivMyAvatar;
    @BindView(R.id.my_sub_icon)
    ImageView ivMyBadge;
    @BindView(R.id.my_star_count)
    TextView tvMyStar;
    /**
     * The user's own boost entry for this post. getMySuperstar fills it lazily from the app's feed
     * cache, or builds it fresh, and reuses it for later comments sent from this activity.
     */
    BoostEntry mySuperstar;
    @BindView(R.id.my_star_layout)
    View vMyLayout;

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
    @BindView(R.id.ivFanFeedBadge)
    ImageView ivFanFeedBadge;
    /**
     * Shown only when the post has at least one fan boost entry; showFanStars sets its visibility.
     */
    @BindView(R.id.see_more_fans_button)
    ImageView ivSeeStarBoard;


    @BindView(R.id.notzz_image_layout)
    RelativeLayout mainImageLayout;
    @BindView(R.id.notzz_image)
    EscapeImageView mainImage;
    @BindView(R.id.feed_lock_layout)
    View lockLayout;

    @BindView(R.id.feed_share_social_image)
    ImageView ivShare;


    @BindView(R.id.video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.video_notzz_like_shining_image)
    ImageView videoShiningImage;
    @BindView(R.id.video_thumbnail)
    EscapeImageView videoThumbnail;

    @BindView(R.id.tvWelcomeTitle)
    TextView tvWelcomeTitle;
    @BindView(R.id.tvWelcome)
    TextView tvWelcome;

    @BindView(R.id.tvTapHere)
    TextView tvTapHere;

    @BindView(R.id.comment_layout)
    ConstraintLayout commentLayout;
    @BindView(R.id.comment_editText)
    EditText editText;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.articon_button)
    ImageView articonButton;

    /**
     * Shared by the main post image and the comment sticker images; it uses the placeholder icon
     * while loading and on failure.
     */
    private DisplayImageOptions postImageOptions;
    /**
     * Avatar options that draw images as circles through CircleBitmapDisplayer; unlike
     * postImageOptions, they set no loading or failure placeholder.
     */
    private DisplayImageOptions avatarImageOptions;

    private LayoutUtil layoutHelper = SysApplication.getInstance().preferenceHelper;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Reused while it is still on screen; showBoostDialog creates a new popup otherwise, and
     * onDestroy dismisses it.
     */
    private PopupWindow boostPopup;

    /**
     * The single loading dialog, managed only through showLoading; it is null whenever showLoading
     * has hidden it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Run once after the own-boost refresh in onMessageEvent finishes, then cleared; an active
     * event also clears it without running it.
     */
    LoginCallback loginCallback;

    /**
     * One-shot flag read from the isPopupSuperstarExplain extra; onWindowFocusChanged clears it on
     * the first focus gain so the hint appears once.
     */
    private boolean showSuperstarExplain;
    /**
     * Tutorial step. It stays WELCOME until a post area is tapped and then becomes COMMENT; the
     * value controls back-key handling and the page-view event sent in onResume.
     */
    private UI_PAGE uiPage = UI_PAGE.WELCOME;

    /**
     * Post id from the launch intent; onPostChanged accepts only updates with this id, and it is
     * passed on to TutorialCommentActivity.
     */
    long postId;
    /**
     * User ids of hidden fans, read once when the activity is constructed; bindComment masks
     * comments whose author id is in this set.
     */
    private Set<Long> blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    /**
     * Id of the latest comment sent here by a non-artist author; it is 0 until such a comment
     * succeeds.
     */
    long lastCommentId = 0;

    /**
     * A show call does nothing while a dialog object already exists, and touches outside the
     * dialog do not cancel it. A hide call dismisses the dialog and drops the reference only if it
     * is showing, so the next show call builds a new dialog.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.list_footer_loading));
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

    /**
     * Resolves the post id, subscribes to the post cache, binds the views and fixes the layout
     * before any data arrives; filling the views with post data is left to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        // Load Image Options
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder postOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Post images skip the memory cache but use the disk cache and respect EXIF orientation.
        // The RGB_565 format below stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
        postOptionsBuilder.cacheInMemory(false);
        postOptionsBuilder.cacheOnDisk(true);
        postOptionsBuilder.considerExifParams(true);
        postOptionsBuilder = postOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        postOptionsBuilder.showImageOnFail(R.drawable.notzz_icon);
        postOptionsBuilder.showImageOnLoading(R.drawable.notzz_icon);
        postImageOptions = postOptionsBuilder.build();
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder avatarOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        avatarOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
        avatarOptionsBuilder.cacheInMemory(false);
        avatarOptionsBuilder.cacheOnDisk(true);
        avatarOptionsBuilder.considerExifParams(true);
        avatarImageOptions = avatarOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();

        setHeaderTitle(R.string.menu_notzz);
        Intent intent = getIntent();
        // The id is read from the postId extra first, with notzzId as a fallback. A value below 1,
        // including the default of 0 when neither extra exists, closes the activity before any
        // view is bound.
        postId = intent.getLongExtra("postId", 0);
        if (postId < 1) {
            new StringBuilder("postId: ").append(postId);
            postId = intent.getLongExtra("notzzId", 0);
        }
        if (postId < 1) {
            new StringBuilder("postId: ").append(postId);
            finish();
            return;
        }

        // The observer is registered before the cached lookup so that later cache updates for this
        // post id reach onPostChanged. Passing this as the owner ties the observation to the
        // activity lifecycle.
        SysApplication.getInstance().feedPostsViewModel.postLiveData.observe(this, this::onPostChanged);
        // This can return null; onResume then fetches the post from the API.
        post = SysApplication.getInstance().feedPostsViewModel.getPost(postId);
        showSuperstarExplain = intent.getBooleanExtra("isPopupSuperstarExplain", false);

        // Binding must come before the setViewSize and visibility calls below, because they use
        // the bound fields.
        ButterKnife.bind(this);

        /*
         * Layout size
         */
        int w = SysApplication.getInstance().getMinScreenDimension();
        // The image area is a square whose side is the smaller screen dimension, so a 1080 by 1920
        // screen gets a 1080 by 1080 image area.
        LayoutUtil.setViewSize(mainImageLayout, w, w);
        LayoutUtil.setViewSize(mainImage, w, w);

        // Loads a bundled drawable as the artist avatar, using the circular avatar options.
        imageLoader.displayImage("drawable://2131231204", ivArtistAvatar, avatarImageOptions);

        // When the config hides other fans' counts, both the star icon and the count text are
        // removed from all three fan rows.
        if (ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            findViewById(R.id.star_1).setVisibility(View.GONE);
            findViewById(R.id.star_2).setVisibility(View.GONE);
            findViewById(R.id.star_3).setVisibility(View.GONE);
            tvFanStar1.setVisibility(View.GONE);
            tvFanStar2.setVisibility(View.GONE);
            tvFanStar3.setVisibility(View.GONE);
        }

        // The check is needed because EventBus throws when the same subscriber registers twice;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The regular header and the starboard are hidden in the tutorial. The caption is cut to
        // three lines and each preview comment to one line, each ending in an ellipsis.
        findViewById(R.id.header_layout).setVisibility(View.GONE);
        findViewById(R.id.starboard).setVisibility(View.GONE);
        tvArticle.setMaxLines(3);
        tvComment1.setMaxLines(1);
        tvComment2.setMaxLines(1);
        tvComment3.setMaxLines(1);
        tvArticle.setEllipsize(TextUtils.TruncateAt.END);
        tvComment1.setEllipsize(TextUtils.TruncateAt.END);
        tvComment2.setEllipsize(TextUtils.TruncateAt.END);
        tvComment3.setEllipsize(TextUtils.TruncateAt.END);

        // The welcome title is formatted with the artist name string.
        tvWelcomeTitle.setText(getString(R.string.TutorialWelcomeTextArtist, getString(R.string.artistName)));
        startTapHereAnimation();
    }

    /**
     * Bobs the tap hint. Each cycle moves it up 25 pixels over 300 ms and then down 25 pixels over
     * 300 ms, and the end of the downward move starts the next cycle. The view is back at its
     * start position every 600 ms, and the loop keeps repeating.
     */
    final void startTapHereAnimation() {
        tvTapHere.animate()
                .translationYBy(-25)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvTapHere.animate()
                                .translationYBy(25)
                                .setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        startTapHereAnimation();
                                    }
                                });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no post yet, this shows the loading dialog and fetches the post. A successful
        // result is wrapped as FeedPost2 and cached in the view model before binding, so
        // onPostChanged and other screens see the same object. A response of any other type goes
        // through onError, which shows a toast and closes the activity.
        if (post == null) {
            showLoading(true);
            ApiCenter.getInstance().fetchPost(postId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof FeedGetPostResponse) {
                        FeedPost p = ((FeedGetPostResponse) result).getData();
                        FeedPost2 post2 = new FeedPost2(p);
                        SysApplication.getInstance().feedPostsViewModel.cachePost(post2);
                        post = post2;
                        showLoading(false);
                        bindPostData();
                    } else {
                        onError(result);
                    }
                }

                @Override
                public void onError(Object data) {
                    showLoading(false);
                    ToastUtil.makeToast(TutorialActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            // A post that is already present is bound again on every resume, so changes made while
            // the activity was paused are shown.
            bindPostData();
        }

        // The welcome page view is tracked on every resume while the tutorial is still on the
        // welcome page, including returns from other screens.
        if (uiPage == UI_PAGE.WELCOME)
            SysApplication.getInstance().analyticsClient.trackEvent("TutorialWelcomePV");
    }

    @Override
    public void onBackPressed() {
        // Back is handled only on the comment page, where the right button of the confirmation
        // dialog saves tutorial progress and closes the activity. super is never called, so on the
        // welcome page the back key has no effect.
        if (uiPage == UI_PAGE.COMMENT) {
            DialogUtil.showTwoButtonDialog(this,
                    "",
                    getString(R.string.TutorialExitText),
                    getString(R.string.cancel).toUpperCase(),
                    getString(R.string.yes).toUpperCase(),
                    getResources().getColor(R.color.tutorial_main_color),
                    new TwoButtonListener() {
                        @Override
                        public void onRightClick() {
                            saveTutorialProgress();
                            finish();
                        }

                        // The left button keeps the user on the comment page without saving
                        // anything.
                        @Override
                        public void onLeftClick() {
                        }
                    });
        }
    }

    /**
     * The two tutorial steps held in uiPage.
     */
    enum UI_PAGE {
        WELCOME,
        COMMENT
    }

    /**
     * Needs post to be non-null. Video and live posts skip the image load and show the placeholder
     * icon, and the video layout is hidden for every post type.
     */
    final void bindPostData() {
        new StringBuilder("initData(): ").append(post);
        boolean isVideo = post.getPostType() == FeedPost.PostTypeEnum.VIDEO || post.getPostType() == FeedPost.PostTypeEnum.LIVE;

        videoLayout.setVisibility(View.GONE);
        ivArtistBadge.setVisibility(post.getSubscriberOnly() ? View.VISIBLE : View.GONE);

        String postImageUrl = post.getMultimedia() != null ? post.getMultimedia().getMediaPhotoUrl() : "";
        if (!isVideo) {
            // The progress bar appears when loading starts and is hidden on completion, unless the
            // post is a video that is still processing.
            imageLoader.displayImage(postImageUrl, mainImage, postImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View v) {
                    imageProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String url, View v, Bitmap loadedImage) {
                    boolean isProcessing = false;
                    if (post.getPostType() == FeedPost.PostTypeEnum.VIDEO && post.getPostStatus() == FeedPost.PostStatusEnum.PROCESSING) {
                        isProcessing = true;
                    }
                    if (!isProcessing) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            mainImage.setImageResource(R.drawable.notzz_icon);
        }

        // An empty boost list is passed as null; showFanStars treats that as zero entries and
        // hides all three rows.
        showFanStars(post.getBoostEntries().isEmpty() ? null : post.getBoostEntries());
        // The own count comes from the post's me section, or 0 when that section is absent.
        refreshMySuperstar(post.getMe() != null ? post.getMe().getBoosted() : 0);

        // The author view gets the plain name, while the sender name in the caption message also
        // gets the subscriber-only prefix string, appended after a space.
        String username = getString(R.string.notzz_name);
        tvAuthorName.setText(username);
        if (post.getSubscriberOnly()) {
            username += " " + getString(R.string.FeedSuperArticlePrefix);
        }
        String content = post.getContext() != null ? post.getContext().getMessage() : "";
        Map<String, Object> macroArguments = post.getContext() != null ? post.getContext().getMacroArguments() : null;
        tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(username, content, macroArguments, null));
        // The relative time is measured against the device clock at bind time and only changes on
        // the next bind.
        tvPostTime.setText(TextFormatter.formatTimeAgoStyled(System.currentTimeMillis(), post.getCreatedAt().getMillis(), false));

        // The comment count label is fed the post's engagement count, not its comment count.
        showTopComments(post.getTopComments(), post.getEngagementCount());
        tvStarCount.setText(String.valueOf(post.getSuperstarCount()));

        // The share icon appears only when the post has a non-empty shared URL.
        ivShare.setVisibility(TextUtils.isEmpty(post.getSharedUrl()) ? View.GONE : View.VISIBLE);
    }

    private void loadMyAvatar(String url) {
        imageLoader.displayImage(url, ivMyAvatar, avatarImageOptions);
        // The badge reflects whether the app reports the current user as subscribed.
        ivMyBadge.setVisibility(SysApplication.getInstance().isSubscribed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Negative counts are clamped to 0, and the filled star icon is used only above 0; a count of
     * -2, for example, shows 0 with the unliked icon.
     */
    private void showMyStar(int superstarCount) {
        if (superstarCount < 0) superstarCount = 0;
        tvMyStar.setText(TextFormatter.formatCount(superstarCount));
        ivStar.setImageResource(superstarCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);
    }

    /**
     * Reloads the user's avatar from the app's current icon URL on every call, then shows the
     * count. Both bindPostData and the boost refresh in onMessageEvent use it.
     */
    public final void refreshMySuperstar(int superstarCount) {
        loadMyAvatar(SysApplication.getInstance().getMyIconUrl());
        showMyStar(superstarCount);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is cleared and the first like is marked done before the hint shows, so the many
        // later focus changes do not show it again. The hint's callback opens the boost popup
        // through onLeftHeaderClick.
        if (hasFocus && showSuperstarExplain) {
            showSuperstarExplain = false;
            SysApplication.getInstance().markFirstLikeDone();
            BoostUtils.showBoostHint(this, this::onLeftHeaderClick);
        }
    }

    /**
     * Fills the three fixed rows from the first entries in list order. A two-entry list, for
     * example, fills rows 1 and 2, hides row 3 and shows the see-more button.
     */
    private void showFanStars(List<BoostEntry> fanStars) {
        int fanStarSize = fanStars == null ? 0 : fanStars.size();
        ivSeeStarBoard.setVisibility(fanStarSize > 0 ? View.VISIBLE : View.GONE);
        bindFanStar(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1, fanStarSize > 0 ? fanStars.get(0) : null);
        bindFanStar(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2, fanStarSize > 1 ? fanStars.get(1) : null);
        bindFanStar(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3, fanStarSize > 2 ? fanStars.get(2) : null);
    }

    /**
     * A null entry hides its row. For the user's own entry, the avatar comes from the app's
     * current icon URL instead of the stored portrait; the userId > 0 check stops an unset id of 0
     * from matching.
     */
    private void bindFanStar(View holder, ImageView avatarView, ImageView badgeView, TextView countView, BoostEntry e) {
        if (e == null) {
            holder.setVisibility(View.GONE);
            return;
        }
        String url = e.portraitUrl;
        long userId = e.userId;
        if (userId > 0 && userId == SysApplication.userId) {
            url = SysApplication.getInstance().getMyIconUrl();
        }
        imageLoader.displayImage(url, avatarView, avatarImageOptions);
        countView.setText(TextFormatter.formatCount(e.boostCount));

        // BoostUtils decides the badge visibility from the entry's artist flag and user id.
        boolean isBadgeVisible = BoostUtils.isBadgeVisible(e.artist, userId);
        badgeView.setVisibility(isBadgeVisible ? View.VISIBLE : View.GONE);
        holder.setVisibility(View.VISIBLE);
    }

    @Override
    @OnClick({
            R.id.caption,
            R.id.notzz_image_layout,
            R.id.video_layout,

            R.id.notzz_comment_layout,
            R.id.notzz_edit_comment_layout,
    })
    public void onClick(View v) {
        if (post == null) {
            return;
        }
        int viewId = v.getId();
        switch (viewId) {
            case R.id.notzz_image_layout:
            case R.id.video_layout:
            case R.id.caption:
            case R.id.notzz_comment_layout:
            case R.id.notzz_edit_comment_layout:
                // The comment page replaces the welcome title and text, hides the bobbing hint and
                // shows the comment input layout.
                uiPage = UI_PAGE.COMMENT;
                tvWelcomeTitle.setText(R.string.TutorialCommentTitle);
                tvWelcome.setText(R.string.TutorialCommentText);
                tvTapHere.setVisibility(View.GONE);

                commentLayout.setVisibility(View.VISIBLE);
                editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
                // The watcher swaps the send button and the sticker button depending on whether
                // the input is empty, and it limits line breaks. When LineUtils counts more than
                // two separators and finds the position of the second newline, a line separator
                // just typed is deleted where it was inserted. Any other edit, such as pasted
                // text, is cut from that position to the end.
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

                        if (LineUtils.countLineSeparators(s) > 2) {
                            int end = LineUtils.findNthNewline(s.toString(), 2);
                            if (end != -1) {
                                // start + count is the end of the text just inserted; typing one
                                // character at offset 10, for example, gives the range 10 to 11.
                                int charCount = start + count;
                                CharSequence newlineChar = s.subSequence(start, charCount);
                                if (newlineChar.toString().equals(System.getProperty("line.separator"))) {
                                    editText.getText().delete(start, charCount);
                                } else {
                                    editText.getText().delete(end, s.length());
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // The send button posts the comment through onHeartLogoClick.
                sendButton.setOnClickListener(this::onHeartLogoClick);

                // Non-artists are limited to 500 characters: all input filters on the field are
                // replaced by a single LengthFilter. Artists keep the field's existing filters.
                if (!SysApplication.getInstance().isArtist()) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(500);
                    editText.setFilters(fArray);
                }

                // Focus plus toggleSoftInput brings up the keyboard so the user can type right
                // away.
                editText.requestFocus();
                Object im = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im instanceof InputMethodManager)
                    ((InputMethodManager) im).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                // Turns on tagging for the field with a limit argument of 2. onHeartLogoClick
                // later reads getNumTags and calls clearEntries on the same F2FUtil singleton.
                F2FUtil.getInstance().addTaggingWithLimit(editText, this, 2);
                break;
        }
    }

    @Override
    public final void onResolved(String str) {
        // Empty input is ignored.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            // The link is URL-decoded as UTF-8. If the decoded text contains escmigrate=, the text
            // after the first marker, up to any second marker, is parsed as a deep link;
            // "a?escmigrate=xyz", for example, yields "xyz". A parsed page other than NONE is
            // dispatched with the deeplink source, and the method returns.
            String decoded = URLDecoder.decode(str, "UTF-8");
            if (decoded.contains("escmigrate=")) {
                String[] splitString = decoded.split("escmigrate=");
                String preVar = null;
                if (splitString.length > 1) {
                    String[] par = decoded.split("escmigrate=");
                    preVar = par[1];
                }
                if (preVar != null) {
                    DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(preVar);
                    if (deepLinkBean.page != Constants.UI_PAGE.NONE) {
                        DeepLinkUtil.dispatchPageWithSource(this, deepLinkBean, Property.PVSource.deeplink);
                        return;
                    }
                }
            }

            Intent intent;
            // Otherwise, a URL that SysApplication recognises as an open-protocol URL is sent to
            // MainActivity as ACTION_VIEW with the decoded data. Anything else is opened with
            // ACTION_VIEW on the original, still-encoded string.
            if (SysApplication.isOpenProtocolUrl(decoded)) {
                //open protocol url
                intent = new Intent(this, MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(decoded));
            } else {
                //open browser
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
            }
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            Log.e("TutorialActivity", "UnsupportedEncodingException - ex: " + e);
        }

    }

    @Override
    public void onPause() {
        // Stops video tracking and writes the current post back to the cache, so changes made
        // here, such as added comments, carry over to other screens.
        EMVideoManager eVideoManager = EMVideoManager.getOrCreateInstance();
        if (eVideoManager != null) {
            eVideoManager.stopTracking();
        }

        if (post != null)
            SysApplication.getInstance().feedPostsViewModel.cachePost(post);
        super.onPause();
    }

    /**
     * Removes a leading comment with id 0 from the list passed in. The last three remaining items
     * are then shown from the end backwards: [A, B, C, D], for example, puts D, C and B in rows 1
     * to 3. With fewer than three items, the unused rows are hidden.
     */
    private void showTopComments(List<FeedComment> comments, int totalAcount) {
        int commentCount = totalAcount;
        tvCommentCount.setText(String.valueOf(commentCount));
        if (comments != null && comments.size() > 0 && comments.get(0).getCommentId() == 0) {
            comments.remove(0);
        }
        int topCommentCount = comments == null ? 0 : comments.size();
        bindComment(tvComment1, ivSticker1, topCommentCount > 0 ? comments.get(topCommentCount - 1) : null);
        bindComment(tvComment2, ivSticker2, topCommentCount > 1 ? comments.get(topCommentCount - 2) : null);
        bindComment(tvComment3, ivSticker3, topCommentCount > 2 ? comments.get(topCommentCount - 3) : null);
    }

    private void bindComment(TextView tvComment, ImageView ivSticker, FeedComment comment) {
        // A missing comment or author hides both the text and the sticker view of that row.
        if (comment == null || comment.getAuthor() == null) {
            tvComment.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            return;
        }

        FeedStarUser author = comment.getAuthor();
        long userId = author.getUserId();
        // A comment from a blocked author shows the display name with a fixed marker instead of
        // its content, and the sticker view is hidden.
        if (blockedUserIds.contains(userId)) {
            ivSticker.setVisibility(View.GONE);
            tvComment.setText(BoostUtils.formatMessage(author.getDisplayName(), "\uD83D\uDEAB"));
            tvComment.setVisibility(View.VISIBLE);
            return;
        }

        // Scans the macro arguments for entries whose type is STICKER. Each value is cast to a
        // map, and when several entries qualify, the last one iterated sets stickerUri.
        Map<String, Object> macroArguments = comment.getContext() != null ? comment.getContext().getMacroArguments() : null;
        String stickerUri = "";
        if (macroArguments != null) {
            for (Map.Entry<String, Object> entry : macroArguments.entrySet()) {
                Map<String, Object> m = (Map<String, Object>) entry.getValue();
                if (m != null && String.valueOf(m.get("type")).equals("STICKER")) {
                    stickerUri = String.valueOf(m.get("value"));
                }
            }
        }

        // BoostUtils picks the shown name from the author's artist flag, id and display name.
        String name = BoostUtils.getDisplayName(author.getArtist(), userId, author.getDisplayName());
        // A sticker comment shows the sticker image and only the name. Any other comment shows the
        // name followed by the macro-expanded message.
        if (StickerAssets.isStickerUri(stickerUri)) {
            ivSticker.setVisibility(View.VISIBLE);
            String url = StickerAssets.resolveStickerUrl(stickerUri);
            imageLoader.displayImage(url, ivSticker, postImageOptions);
            tvComment.setText(BoostUtils.formatMessage(name, null));
        } else {
            ivSticker.setVisibility(View.GONE);
            String comm = comment.getContext() != null ? comment.getContext().getMessage() : "";
            tvComment.setText(F2FUtil.getInstance().buildMacroMessage(name, comm, macroArguments, null));
        }

        tvComment.setVisibility(View.VISIBLE);
    }

    /**
     * Callback used by the boost hint to open the boost popup.
     */
    private void onLeftHeaderClick(View view) {
        showBoostDialog();
    }

    /**
     * Fills the boost popup on each call, reusing a popup that is still on screen and creating one
     * otherwise. Three BoostListener handlers go to FeedBoostManager: one for boostMax (null when
     * boostMax is 0 or less), one for subMax (null when subMax is 0 or less) and one that is
     * always present.
     */
    final void showBoostDialog() {
        if (post == null) {
            return;
        }

        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = BoostUtils.createBoostPopup(this);
        }

        int mySuperstarCount = 0;
        if (post != null && post.getMe() != null) {
            mySuperstarCount = post.getMe().getBoosted();
        }

        // boostMax is what BoostUtils reports as needed to reach the top entry from the user's
        // current count; subMax is the maximum boost reported by BoostUtils.
        final int boostMax = BoostUtils.getStarsToFirst(BoostUtils.getTopEntry(post), SysApplication.userId, mySuperstarCount);
        final int subMax = BoostUtils.getMaxBoost();

        FeedBoostManager manager = FeedBoostManager.getInstance();
        final long postId = post.getPostId();
        // The own boost entry is looked up in the app cache under (0, postId, userId), and is
        // created and stored there when missing. Its boostCount is then overwritten with the
        // post's own count, so the popup starts from the figure in the post.
        BoostEntry entry = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
        if (entry == null) {
            BoostEntry boostBuilder = new BoostEntry();
            boostBuilder.postId = postId;
            boostBuilder.userId = SysApplication.userId;
            entry = boostBuilder.build();
            SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, entry);
        }

        entry.boostCount = mySuperstarCount;
        manager.bindPopupBoostButtons(this, entry, boostPopup, boostMax, boostMax <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                switch (status) {
                    // On onFail with the isNoCredit key, the dialog is reopened and the case falls
                    // through to onCancel, so the loading dialog is hidden after every failure.
                    // onClick and onCallApiStart show it.
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            showBoostDialog();
                        }
                    case onCancel:
                        showLoading(false);
                        break;
                    case onClick:
                    case onCallApiStart:
                        showLoading(true);
                        break;
                    case onIAPSuccess:
                    case onReleaseLongPress:
                    case onClickNoCreditDialogYesButton:
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int superstarCount) {
                // update UI
                tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                showFanStars(post.getBoostEntries());
                int mySuperstarCount = 0;
                if (post != null && post.getMe() != null) {
                    mySuperstarCount = post.getMe().getBoosted();
                }
                if (mySuperstarCount < 0) mySuperstarCount = 0;
                tvMyStar.setText(TextFormatter.formatCount(mySuperstarCount));
                ivStar.setImageResource(mySuperstarCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);

                showBoostDialog();
                ToastUtil.makeToast(TutorialActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                showLoading(false);

                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssno_Status", "Success");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssno_Total_of_heart", String.valueOf(superstarCount * 10));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        }, subMax, subMax <= 0 ? null : new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                // The second handler works like the first, but it does not list onCallApiStart or
                // onReleaseLongPress, so those statuses leave the loading dialog as it is.
                switch (status) {
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            showBoostDialog();
                        }
                    case onCancel:
                        showLoading(false);
                        break;
                    case onClick:
                        showLoading(true);
                        break;
                    case onIAPSuccess:
                    case onClickNoCreditDialogYesButton:
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int superstarCount) {
                // update UI
                tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                showFanStars(post.getBoostEntries());
                int mySuperstarCount = 0;
                if (post != null && post.getMe() != null) {
                    mySuperstarCount = post.getMe().getBoosted();
                }
                if (mySuperstarCount < 0) mySuperstarCount = 0;
                tvMyStar.setText(TextFormatter.formatCount(mySuperstarCount));
                ivStar.setImageResource(mySuperstarCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);

                showBoostDialog();
                ToastUtil.makeToast(TutorialActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                showLoading(false);

                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssal_Status", "Success");
                AmplitudeTracker.getInstance();
                AmplitudeTracker.logEvent("ssal_Total_of_heart", String.valueOf(superstarCount * 10));
                AmplitudeTracker.getInstance();
                AmplitudeTracker.flush();
            }
        }, new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                switch (status) {
                    case onFail:
                        if (data != null && data.containsKey("isNoCredit")) {
                            showBoostDialog();
                        }
                    case onCancel:
                        showLoading(false);
                        break;
                    case onClick:
                    case onCallApiStart:
                        showLoading(true);
                        break;
                    case onIAPSuccess:
                    case onReleaseLongPress:
                    case onClickNoCreditDialogYesButton:
                        break;
                }
            }

            @Override
            public void onBoostCompleted(int superstarCount) {
                // update UI
                tvStarCount.setText(String.valueOf(post.getSuperstarCount()));
                showFanStars(post.getBoostEntries());
                int mySuperstarCount = 0;
                if (post != null && post.getMe() != null) {
                    mySuperstarCount = post.getMe().getBoosted();
                }
                if (mySuperstarCount < 0) mySuperstarCount = 0;
                tvMyStar.setText(TextFormatter.formatCount(mySuperstarCount));
                ivStar.setImageResource(mySuperstarCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);

                showBoostDialog();
                // In the third handler, a count of exactly 1 gets the add-one toast and the
                // analytics events. Any other count gets the add-N toast, formatted with the count
                // and the currency name, and logs nothing.
                if (superstarCount == 1) {
                    ToastUtil.makeToast(TutorialActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                    showLoading(false);

                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("Recipient_ID", String.valueOf(SysApplication.userId));
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Status", "Success");
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("sso_Total_of_heart", String.valueOf(superstarCount * 10));
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.flush();
                } else {
                    ToastUtil.makeToast(TutorialActivity.this, String.format(getString(R.string.boost_completed_add_N), superstarCount, getString(R.string.CurrencySuperstar)), Toast.LENGTH_SHORT).show();
                    showLoading(false);
                }
            }
        });

        View view = boostPopup.getContentView();
        int y = 0;
        int x = 0;
        // The popup is shown at the bottom of the screen with zero offsets, using its own content
        // view to get the window.
        boostPopup.showAtLocation(view, Gravity.BOTTOM, x, y);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveFlagEvent event) {
        // Delivered on the main thread. An active event drops any pending login callback. An
        // inactive event refreshes the own boost count, sending the notify-enable broadcast as
        // true before the request and as false afterwards in either outcome.
        if (event.active) {
            loginCallback = null;
        } else {
            if (post != null) {
                SysApplication.getInstance().sendNotifyEnableBroadcast(true);
                ApiCenter.getInstance().fetchMyBoost(post.getPostId(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The response map is keyed by the post id as a string, so post 42 looks
                        // up "42". A response of any other type gives a null map and a count of 0.
                        Map<String, FeedBoost> boosts = result instanceof FeedGetBoostsResponse ? ((FeedGetBoostsResponse) result).getData() : null;
                        String key = String.valueOf(post.getPostId());
                        FeedBoost item = (boosts != null && boosts.containsKey(key)) ? boosts.get(key) : null;
                        int superstarCount = item == null ? 0 : item.getSuperstarCount();
                        // The post's own-user info is updated only when present. A missing boost
                        // entry in the response counts as 0.
                        if (post.getMe() != null) post.getMe().setBoosted(superstarCount);
                        refreshMySuperstar(superstarCount);
                        completeRequest();
                    }

                    @Override
                    public void onError(Object data) {
                        completeRequest();
                    }

                    // Shared by the success and error paths, so the broadcast is always reset and
                    // a pending loginCallback runs at most once.
                    private void completeRequest() {
                        SysApplication.getInstance().sendNotifyEnableBroadcast(false);
                        if (loginCallback != null) {
                            loginCallback.loginSuccess();
                            loginCallback = null;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the popup and removes the EventBus subscription before super tears down the
        // activity.
        if (boostPopup != null) {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    private void onPostChanged(FeedPost2 postChange) {
        // Adopts updates that carry this activity's post id. A null update writes the current post
        // back into the cache, and updates for other ids are ignored.
        if (postChange == null || !postChange.getPostId().equals(postId)) {
            if (postChange == null) {
                SysApplication.getInstance().feedPostsViewModel.cachePost(post);
            }
        } else {
            post = postChange;
        }
    }

    private void onHeartLogoClick(View view) {
        // The text is trimmed, and an empty result sends nothing and leaves the field untouched.
        // The type here is always Message.
        String comment = editText.getText().toString().trim();
        CommentType type;
        if (TextUtils.isEmpty(comment)) {
            return;
        } else {
            type = CommentType.Message;
        }

        View v = getCurrentFocus();
        // Hides the keyboard using the window token of the focused view, if there is one.
        if (v != null) {
            Object imm = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm instanceof InputMethodManager)
                ((InputMethodManager) imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        while (comment.contains("\n\n\n")) comment = comment.replace("\n\n\n", "\n\n");
        // The loop above shrinks runs of more than two newlines: "a\n\n\n\nb" becomes "a\n\n\nb"
        // and then "a\n\nb". sentText keeps this plain text for the task constructor, the sticker
        // history and the restore on error, while the composed form is passed to execute.
        final String sentText = comment;
        comment = F2FUtil.getInstance().composeComment(comment).toString();

        long pId = post.getPostId();
        // The upload runs only for a positive post id; the analytics event and the field clearing
        // below happen either way.
        if (pId > 0) {
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Comments");
            showLoading(true);
            new CommentUploadTask(pId, type, sentText, new CommentUploadCallback() {
                @Override
                public void onSuccess(FeedComment addComment) {
                    // Records the sent text with StickerManager, then logs the analytics action
                    // that matches the comment type.
                    StickerManager.getInstance().recordSent(sentText);

                    if(type.equals(CommentType.Articon)){
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("action","emoji");
                    } else if(type.equals(CommentType.Message)) {
                        AmplitudeTracker.getInstance();
                        AmplitudeTracker.logEvent("action","comment");
                    }
                    // Updates the local post: the new comment is appended to the top comments, and
                    // the comment and engagement counts each go up by one.
                    post.getTopComments().add(addComment);
                    post.setCommentCount(post.getCommentCount() + 1);
                    post.setEngagementCount(post.getEngagementCount() + 1);
                    if(!addComment.getAuthor().getArtist()) {
                        lastCommentId = addComment.getCommentId();
                    }
                    final List<FeedComment> postComment = post.comments;
                    // An artist's comment is only added to post.comments; no boost is sent and the
                    // activity stays on the page.
                    if (addComment.getAuthor().getArtist()) {
                        postComment.add(addComment);

                    } else {
                        // For a non-artist, the comment goes onto the user's own boost entry. If
                        // the entry had no comment yet, it is appended to the boost list with rank
                        // size + 1 while the list holds fewer than 20 entries; four entries give
                        // rank 5, and at 20 it is not added.
                        BoostEntry boostEntry = getMySuperstar(addComment);
                        FeedComment firstComment = boostEntry.comment;
                        if (firstComment == null) {
                            boostEntry.setComment(addComment);
                            if(post.getBoostEntries().size() < 20) {
                                boostEntry.rank = post.getBoostEntries().size() + 1;
                                post.getBoostEntries().add(boostEntry);
                            }
                        }else{
                            // If the entry already had a comment, that earlier comment is added to
                            // post.comments unless one with the same id is already there or its id
                            // is 0, and then it is replaced.
                            boolean hasFirstComment = false;
                            for (FeedComment c : postComment) {
                                if (c.getCommentId().equals(firstComment.getCommentId())) {
                                    hasFirstComment = true;
                                    break;
                                }
                            }
                            if (!hasFirstComment && firstComment.getCommentId() != 0) {
                                postComment.add(firstComment);
                            }
                            boostEntry.setComment(addComment);
                        }
                        // The new comment is appended to post.comments only if no comment with the
                        // same id is present.
                        boolean hasAddedComment = false;
                        for (FeedComment c : postComment) {
                            if (c.getCommentId().equals(addComment.getCommentId())) {
                                hasAddedComment = true;
                                break;
                            }
                        }
                        if (!hasAddedComment) {
                            postComment.add(addComment);
                        }
                        // Sends a boost of 1 for the entry. onFail, onCancel and completion all
                        // end the same way: loading is hidden, progress is saved,
                        // TutorialCommentActivity opens with the post id and the entry's comment
                        // id, and this activity finishes.
                        FeedBoostManager.getInstance().sendBoostRequest(
                                boostEntry, 1,
                                new BoostListener() {
                                    @Override
                                    public void onStatusChanged(BoostStatus status, HashMap<String, Object> data) {
                                        switch (status) {
                                            case onCallApiStart:
                                                break;

                                            case onFail:
                                            case onCancel:
                                                showLoading(false);

                                                saveTutorialProgress();
                                                Intent intent = new Intent(TutorialActivity.this, TutorialCommentActivity.class);
                                                intent.putExtra("postId", postId);
                                                intent.putExtra("commentId", boostEntry.comment.getCommentId());
                                                startActivity(intent);
                                                finish();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onBoostCompleted(int superstarCount) {
                                        showLoading(false);

                                        saveTutorialProgress();
                                        Intent intent = new Intent(TutorialActivity.this, TutorialCommentActivity.class);
                                        intent.putExtra("postId", postId);
                                        intent.putExtra("commentId", boostEntry.comment.getCommentId());
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                    // Caches the updated post on both the artist and non-artist paths; this runs
                    // before the boost request reports back.
                    SysApplication.getInstance().feedPostsViewModel.cachePost(post);
                }

                // Looks first at the field, then at the app cache, and otherwise builds an entry
                // from the post's count and stores it in the cache. For an existing entry, the two
                // counts are reconciled to the larger one: with a cached 3 and a post count of 5,
                // the entry becomes 5; with a cached 7 and a post count of 5, the post's me
                // section is set to 7 when it exists.
                private BoostEntry getMySuperstar(FeedComment addComment) {
                    new StringBuilder("getMySuperstar(): ").append(mySuperstar);
                    long postId = post.getPostId();
                    if (mySuperstar == null) {
                        mySuperstar = SysApplication.getInstance().getFeedCacheEntry(0, postId, SysApplication.userId);
                        new StringBuilder("getMySuperstar() - cache: ").append(mySuperstar);
                    }
                    if (mySuperstar == null) {
                        BoostEntry boostBuilder = new BoostEntry();
                        boostBuilder.postId = postId;
                        boostBuilder.userId = SysApplication.userId;
                        int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
                        boostBuilder.boostCount = currentCount;
                        mySuperstar = boostBuilder.build();
                        new StringBuilder("getMySuperstar() - create: ").append(mySuperstar);
                        SysApplication.getInstance().putFeedCacheEntry(0, postId, SysApplication.userId, mySuperstar);
                    } else {
                        // make sure superstar count is equal with post
                        int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
                        int superstarCount = mySuperstar.boostCount;
                        if (superstarCount < currentCount) {
                            mySuperstar.boostCount = currentCount;
                            new StringBuilder("getMySuperstar() - currentCount: ").append(currentCount).append(", superstarCount: ").append(superstarCount);
                        } else if (superstarCount > currentCount && post.getMe() != null) {
                            post.getMe().setBoosted(superstarCount);
                            new StringBuilder("getMySuperstar() - currentCount: ").append(currentCount).append(", superstarCount: ").append(superstarCount);
                        }
                    }
                    return mySuperstar;
                }

                @Override
                public void onError(String msg) {
                    // Hides loading, logs the failure and puts the sent text back with the cursor
                    // at the end, because the field was cleared right after the upload started.
                    showLoading(false);

                    Log.e("TutorialActivity", "onFailed: " + msg);
                    editText.setText(sentText);
                    editText.setSelection(editText.getText().length());
                }

                @Override
                public void onBlocked() {
                    // A blocked user gets a confirmation dialog with the block notice; the field
                    // stays cleared.
                    showLoading(false);

                    DialogUtil.showConfirmDialog(TutorialActivity.this, getString(R.string.feed_block_notify), getString(R.string.ok), null);
                }
            }).execute(comment);
        }
        // Tracks the send tap with the post id and the tag count, read before clearEntries resets
        // the tagging state.
        SysApplication.getInstance().analyticsClient.trackEvent("TutorialCommentInputSendTap",
                new Property()
                        .withPostId(post.getPostId())
                        .withTagCounts(F2FUtil.getInstance().getNumTags()));
        // The field is cleared as soon as the upload starts; onError fills it again.
        editText.setText("");
        F2FUtil.getInstance().clearEntries();
    }

    /**
     * Sends the FEED_TUTORIAL_COUNT preference with value 1 and a null callback, so the result is
     * never checked here. It is called before leaving through the back dialog and after the
     * comment's boost request ends.
     */
    static void saveTutorialProgress() {
        List<MemberAppProfilePreference> preference = new ArrayList<>();
        MemberAppProfilePreference tutorialNormal = new MemberAppProfilePreference();
        tutorialNormal.setPreferenceKey("FEED_TUTORIAL_COUNT");
        tutorialNormal.setPreferenceValue(1);
        preference.add(tutorialNormal);
        ApiCenter.getInstance().saveProfilePreferences(preference, null);
    }
}
