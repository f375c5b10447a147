/*
 * Binds one fan-feed post into a RecyclerView row and handles everything the row can do
 * afterwards: taps, double taps, long presses, the more-menu and the dialogs and server replies
 * that follow. The adapter fills the row through the public bind methods, while click handlers
 * look the post up again by adapter position, so an action follows whatever post the row shows
 * when it is tapped. Several actions, when the user is logged out, store a lambda in the
 * fragment's loginCallback before asking for login. Static nested listeners and callbacks carry
 * the holder and post into image loads, dialog buttons and API results. The translation callback
 * checks the bound post id again before touching views, because the row may have been recycled
 * meanwhile.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.evtelin.Property;
import com.wang.avi.AVLoadingIndicatorView;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FanFeedEvent;
import mobi.quarador.music.standard.mainView.adapter.FanFeedAdapter;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.task.DelayTask;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.video.VideoHost;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.gesture.zoom.ZoomListener;
import android.graphics.drawable.Animatable;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.gesture.zoom.DoubleTapListener;
import com.gesture.zoom.LongPressListener;
import com.gesture.zoom.TapListener;
import com.gesture.zoom.ZoomBuilder;
import mobi.quarador.music.api.ApiCallback;
import com.google.gson.reflect.TypeToken;
import java.util.HashMap;
import mobi.quarador.music.standard.util.TwoButtonListener;
/**
 * Implements VideoHost by handing out its video frame, thumbnail and progress bar, so playback
 * code can drive this row's video views through that interface.
 */
public class FanFeedHolder extends RecyclerView.ViewHolder implements VideoHost {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    @BindView(R.id.subscribe_badge)
    public ImageView ivSubscribeBadge;
    @BindView(R.id.im_group)
    public EscapeImageView ivMainImage;
    @BindView(R.id.star_cout_txt)
    public TextView tvStarCount;
    @BindView(R.id.comment_cout_txt)
    public TextView tvCommentCount;
    @BindView(R.id.art_post_time)
    public TextView tvPostTime;
    @BindView(R.id.video_group_view)
    public RelativeLayout vVideoGroup;
    @BindView(R.id.image_group_view)
    public RelativeLayout vImageGroup;
    @BindView(R.id.video_layout)
    public AspectRatioFrameLayout videoLayout;
    @BindView(R.id.notzz_video_thumbnail)
    public EscapeImageView ivVideoThumbnail;
    @BindView(R.id.notzz_pb_video)
    public ProgressBar pbVideo;
    /**
     * Overlay over the video thumbnail until the thumbnail has loaded.
     */
    @BindView(R.id.blur_video)
    public View TextureFull;
    @BindView(R.id.notzz_pb_image)
    public ProgressBar pbImage;
    @BindView(R.id.fan_avatar_1)
    ImageView ivFanAvatar1;
    @BindView(R.id.fan_avatar_2)
    ImageView ivFanAvatar2;
    @BindView(R.id.fan_avatar_3)
    ImageView ivFanAvatar3;
    @BindView(R.id.fan_badge_1)
    ImageView ivFanBadge1;
    @BindView(R.id.fan_badge_2)
    ImageView ivFanBadge2;
    @BindView(R.id.fan_badge_3)
    ImageView ivFanBadge3;
    @BindView(R.id.star_board_1)
    TextView tvFanStar1;
    @BindView(R.id.star_board_2)
    TextView tvFanStar2;
    @BindView(R.id.star_board_3)
    TextView tvFanStar3;
    @BindView(R.id.notzz_tv_comments1)
    TextView tvComment1;
    @BindView(R.id.notzz_tv_comments2)
    TextView tvComment2;
    @BindView(R.id.notzz_tv_comments3)
    TextView tvComment3;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.notzz_type)
    TextView tvPostType;
    @BindView(R.id.notzz_caption_tv)
    TextView tvArticle;
    @BindView(R.id.notzz_translate_view)
    TextView tvTranslate;
    @BindView(R.id.tvViewComments)
    TextView tvViewComments;
    @BindView(R.id.artist_repost_image)
    ImageView ivRepostButton;
    @BindView(R.id.notzz_progress_translate)
    ProgressBar pbTranslate;
    @BindView(R.id.fan_layout_1)
    View vFan1;
    @BindView(R.id.fan_layout_2)
    View vFan2;
    @BindView(R.id.fan_layout_3)
    View vFan3;
    @BindView(R.id.notzz_like_layout)
    View vLikeLayout;
    @BindView(R.id.notzz_lock_icon)
    View vImageLock;
    @BindView(R.id.notzz_my_avatar_iv)
    ImageView ivMyAvatar;
    @BindView(R.id.my_star_layout)
    View vMyLayout;
    @BindView(R.id.my_badge)
    ImageView ivMyBadge;
    @BindView(R.id.notzz_my_like_tv)
    TextView tvMyStar;
    @BindView(R.id.ivStar)
    ImageView ivStar;
    public View rootView;
    @BindView(R.id.feed_share_social_image)
    ImageView ivShare;
    @BindView(R.id.more_image)
    ImageView ivMoreButton;
    @BindView(R.id.tv_artist_name)
    TextView tvAuthorName;
    @BindView(R.id.artist_pic_layout)
    public ImageView ivAuthorAvatar;
    @BindView(R.id.ivImageShiningStar)
    ImageView ivImageShiningStar;
    @BindView(R.id.ivVideoShiningStar)
    ImageView ivVideoShiningStar;
    @BindView(R.id.fan_error_view)
    AVLoadingIndicatorView pbLoadStarBoard;
    @BindView(R.id.see_more_fans_button)
    ImageView ivSeeStarBoard;
    @BindView(R.id.notzz_iv_comment_sticker1)
    ImageView ivSticker1;
    @BindView(R.id.notzz_iv_comment_sticker2)
    ImageView ivSticker2;
    @BindView(R.id.notzz_iv_comment_sticker3)
    ImageView ivSticker3;
    /**
     * Id of the post whose media got a first tap and is waiting to see whether a second tap
     * follows; 0 means no tap is pending. onClick sets and clears it, and openPost clears it after
     * its delay.
     */
    private long lastTappedPostId;

    private DisplayImageOptions commentImageOptions;

    /**
     * Read once, when the holder is created, from the hide-fans view model; bindComment checks
     * each comment author's profile id against it.
     */
    private Set<Long> blockedUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    Context context;

    FanFeedAdapter feedAdapter;
    public DisplayImageOptions avatarOptions;

    public FanFeedHolder(FanFeedAdapter parent, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Avatars are cached on disk but not in memory, decoded as RGB_565 and drawn as circles,
        // with the default avatar for an empty or failing URL.
        if (avatarOptions == null) {
            DisplayImageOptions.Builder avatarBuilder = new DisplayImageOptions.Builder();
            avatarBuilder.showImageForEmptyUri(R.drawable.default_avatar);
            avatarBuilder.showImageOnFail(R.drawable.default_avatar);
            avatarBuilder.cacheInMemory(false);
            avatarBuilder.cacheOnDisk(true);
            avatarBuilder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            avatarBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            avatarOptions = avatarBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        // Comment stickers reset the view before each load, so a recycled row does not keep the
        // previous sticker while the new one loads, and they honour EXIF orientation.
        if (commentImageOptions == null) {
            DisplayImageOptions.Builder commentBuilder = new DisplayImageOptions.Builder();
            commentBuilder.cacheInMemory(false);
            commentBuilder.cacheOnDisk(true);
            commentBuilder.resetViewBeforeLoading(true);
            commentBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            commentBuilder.considerExifParams(true);
            commentImageOptions = commentBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        feedAdapter = parent;
        rootView = itemView;
        context = itemView.getContext();
        // Loads the viewer's own avatar once at construction; refreshMyHeader loads it again and
        // also updates the subscriber badge.
        imageLoader.displayImage(SysApplication.getInstance().getMyIconUrl(), ivMyAvatar, avatarOptions);

        // When the config hides other fans' star counts, the three star icons and count labels are
        // hidden once for the life of the holder; bindFanStar still writes the count text into the
        // hidden labels.
        if (ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            itemView.findViewById(R.id.star_1).setVisibility(View.GONE);
            itemView.findViewById(R.id.star_2).setVisibility(View.GONE);
            itemView.findViewById(R.id.star_3).setVisibility(View.GONE);
            tvFanStar1.setVisibility(View.GONE);
            tvFanStar2.setVisibility(View.GONE);
            tvFanStar3.setVisibility(View.GONE);
        }
    }

    /**
     * Does something only in debug mode: it shows the post id and type name, and when the post has
     * debug text, tapping the type label shows that text as a long toast. Outside debug mode the
     * views keep whatever visibility they had.
     */
    public final void bindPostDebugInfo(final FanFeedBean post) {
        if (SysApplication.getInstance().isDebugMode()) {
            tvId.setText(String.valueOf(post.id));
            tvId.setVisibility(View.VISIBLE);
            tvPostType.setText(post.getTypeName());
            tvPostType.setVisibility(View.VISIBLE);
            final String debugText = post.getDebugInfo();
            if (!TextUtils.isEmpty(debugText)) {
                tvPostType.setOnClickListener(v -> showToast(debugText, v));
            }
        }
    }

    @Override
    public final AspectRatioFrameLayout getVideoLayout() {
        return videoLayout;
    }

    @Override
    public final EscapeImageView getVideoThumbnail() {
        return ivVideoThumbnail;
    }

    @Override
    public final ProgressBar getVideoProgressBar() {
        return pbVideo;
    }

    private void loadMyAvatar(String fileName) {
        imageLoader.displayImage(fileName, ivMyAvatar, avatarOptions);
        ivMyBadge.setVisibility(SysApplication.getInstance().isSubscribed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clamps negative counts to 0 before formatting, and the icon depends on the clamped value: -3
     * shows 0 with the unlike icon, 0 also shows the unlike icon, and 5 shows the formatted 5 with
     * the superstar icon.
     */
    public final void setStarCount(int count) {
        if(count < 0){
            count = 0;
        }
        tvMyStar.setText(TextFormatter.formatCount(count));
        ivStar.setImageResource(count > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);
    }

    /**
     * Refreshes the viewer's own header: the avatar from the current icon URL, the badge from the
     * subscription state and the star count through setStarCount.
     */
    public final void refreshMyHeader(int count) {
        loadMyAvatar(SysApplication.getInstance().getMyIconUrl());
        setStarCount(count);
    }

    /**
     * A null list means the star board is still loading: the spinner shows, the see-more button
     * hides and all three slots hide. An empty list hides the spinner, the button and all slots.
     * With two entries, slots 1 and 2 are filled, slot 3 is hidden and the button shows.
     */
    public final void bindFanStars(List<BoostEntry> fanStars) {
        int size = fanStars == null ? 0 : fanStars.size();
        pbLoadStarBoard.setVisibility(fanStars == null ? View.VISIBLE : View.GONE);
        ivSeeStarBoard.setVisibility(size > 0 ? View.VISIBLE : View.GONE);

        bindFanStar(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1, size > 0 ? fanStars.get(0) : null);
        bindFanStar(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2, size > 1 ? fanStars.get(1) : null);
        bindFanStar(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3, size > 2 ? fanStars.get(2) : null);
    }

    /**
     * The placeholder removal changes the caller's list in place. Up to three of the remaining
     * comments fill the three lines in order; lines with no comment are hidden by bindComment.
     */
    public final void bindComments(List<FanFeedComment> commentList) {
        // a leading comment with id 0 is not a real comment and is skipped
        if (commentList != null && commentList.size() > 0 && commentList.get(0).getCommentId() == 0) {
            commentList.remove(0);
        }

        int size = commentList == null ? 0 : commentList.size();
        bindComment(tvComment1, ivSticker1, size > 0 ? commentList.get(0) : null);
        bindComment(tvComment2, ivSticker2, size > 1 ? commentList.get(1) : null);
        bindComment(tvComment3, ivSticker3, size > 2 ? commentList.get(2) : null);
    }

    /**
     * Chooses one of three outcomes. No comment, or a comment without a user, hides both the text
     * and the sticker. An author in blockedUserIds gets only the display name followed by a fixed
     * marker character, with no sticker and no content. Any other author is rendered by content
     * type, where 0 is text and 4 is a sticker.
     */
    private void bindComment(TextView tvComment, ImageView ivSticker, FanFeedComment comment) {
        FanFeedUser user;
        // The user is assigned inside the condition, so the later branches can use it without
        // reading it again.
        if (comment == null || (user = comment.getUser()) == null) {
            tvComment.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
        } else if (blockedUserIds.contains(user.getMemberAppProfileId())) {
            ivSticker.setVisibility(View.GONE);
            tvComment.setText(BoostUtils.formatMessage(user.getDisplayName(), "\uD83D\uDEAB"));
            tvComment.setVisibility(View.VISIBLE);
        } else {
            // Builds the name shown before the comment from the artist flag, the profile id and
            // the display name, so artist and fan comments can be labelled differently.
            String userName = BoostUtils.getDisplayName(user.getIsArtist(), user.getMemberAppProfileId(), user.getDisplayName());
            FanFeedContent content = comment.getContent();
            switch (content.getType()) {
                // Text comments hide the sticker and build the line from the name and the article.
                case 0:
                    ivSticker.setVisibility(View.GONE);
                    tvComment.setText(F2FUtil.getInstance().buildMessage(userName, content.getArticle(), (EditText) null));
                    break;
                // Sticker comments show only the name as text, and the picture comes from the
                // "photo" field of the content's metadata JSON, turned into a URL by
                // StickerAssets.
                case 4:
                    tvComment.setText(BoostUtils.formatMessage(userName, null));

                    // If the metadata fails to parse, the image load is skipped and the sticker
                    // view keeps the visibility it had before.
                    try {
                        JSONObject objects = new JSONObject(content.getMetadata());
                        String url = StickerAssets.resolveStickerUrl(objects.optString("photo"));
                        imageLoader.displayImage(url, ivSticker, commentImageOptions);
                        ivSticker.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        new StringBuilder("setComment - JSONException: ").append(e);
                    }
                    break;
            }
            tvComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null entry hides the whole slot. For the viewer's own entry, meaning a positive userId
     * equal to the logged-in id, the avatar comes from getMyIconUrl instead of portraitUrl: userId
     * 42 with SysApplication.userId 42 loads the local icon URL, and userId 0 always uses
     * portraitUrl. The badge shows only when BoostUtils says so for that fan.
     */
    private void bindFanStar(View root, ImageView ivAvatar, ImageView ivBadge, TextView tvStar, BoostEntry entry) {
        if (entry == null) {
            root.setVisibility(View.GONE);
            return;
        }

        String iconUrl = entry.portraitUrl;
        long userId = entry.userId;
        String renderUrl = (userId > 0 && userId == SysApplication.userId) ? SysApplication.getInstance().getMyIconUrl() : iconUrl;
        imageLoader.displayImage(renderUrl, ivAvatar, avatarOptions);
        tvStar.setText(TextFormatter.formatCount(entry.boostCount));
        ivBadge.setVisibility(BoostUtils.isBadgeVisible(entry.superFan, entry.userId) ? View.VISIBLE : View.GONE);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses how the caption renders and hides the translation spinner first, so a recycled row
     * never keeps a spinner from an earlier post. The view-comments link shows only when no
     * translation is offered and the post has comments.
     */
    public final void bindPost(final FanFeedBean post) {
        pbTranslate.setVisibility(View.GONE);

        final FanFeedContent content = post.content;
        final String userName = post.authorName;
        tvAuthorName.setText(userName);

        final long postId = post.id;
        new StringBuilder().append(postId).append(", content: ").append(content);
        // A null content becomes an empty message, so the emptiness test and the later string
        // checks need no separate null guard on the message.
        final String message = content == null ? "" : content.getArticle();
        // Counts as having no caption: no content, an empty article, "[]", or a single entry whose
        // w field is empty. In each case only the author name is shown and no translation link
        // appears.
        if (content == null || TextUtils.isEmpty(message) || message.equals("[]") || message.equals("[{\"t\":0,\"w\":\"\"}]")) {
            tvArticle.setText(BoostUtils.formatMessage(userName, ""));
            tvTranslate.setVisibility(View.GONE);
            tvViewComments.setVisibility(post.getComments().size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
            String sourceLocale = content.getLocale();
            boolean shouldTranslate = translationUtil.shouldTranslate(post.authorId, false, sourceLocale, TranslationUtil
                    .TranslationType.FANFEED_POST);
            // Translation is offered only when TranslationUtil asks for it for this author and
            // locale, and never for one specific single-entry message, which is shown as it is.
            if (shouldTranslate && !message.equals("[{\"t\":0,\"w\":\"\u2b50\"}]")) {
                tvViewComments.setVisibility(View.GONE);

                // An article wrapped in braces is read as a JSON macro object by showMacroMessage.
                // Its link flips between the stored original and translated text locally through
                // toggleTranslation, with no server call.
                if (message.startsWith("{") && message.endsWith("}")) {
                    // macro message
                    showMacroMessage(content, userName);
                    tvTranslate.setVisibility(View.VISIBLE);
                    tvTranslate.setOnClickListener(v -> {
                        onTranslateClick(postId, content, userName, v);
                    });
                } else {
                    // A plain article shows untranslated first; tapping the link asks the server
                    // for a translation through requestTranslation.
                    tvArticle.setText(F2FUtil.getInstance().buildMessage(userName, message));
                    tvTranslate.setText(R.string.TranslationTap);
                    tvTranslate.setVisibility(View.VISIBLE);
                    tvTranslate.setOnClickListener(v -> {
                        requestTranslation(post, content, postId, userName, v);
                    });
                }
            } else {
                tvArticle.setText(F2FUtil.getInstance().buildMessage(userName, message));
                tvTranslate.setVisibility(View.GONE);
                tvViewComments.setVisibility(post.getComments().size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void onTranslateClick(long postId, FanFeedContent content, String userName, View v) {
        toggleTranslation(postId, content, userName);
    }

    /**
     * Swaps the translate link for a spinner until the call returns. PostTranslationCallback restores both
     * on success or error.
     */
    private void requestTranslation(FanFeedBean post, FanFeedContent content, long postId, String userName, View v) {
        tvTranslate.setVisibility(View.GONE);
        pbTranslate.setVisibility(View.VISIBLE);
        // The callback captures this holder and the post id, so on reply it can tell whether the
        // row still shows the same post.
        EscapexApi.translatePost(post.id, new PostTranslationCallback(this, content, postId, userName));
    }

    /**
     * Reads translationToggle from the article JSON, treating a missing flag as false. It logs the
     * state as it was before flipping, so false logs "Original" and then stores true. It writes
     * the JSON back into content, so the state stays with the FanFeedContent object for later
     * binds, and then renders it again. An article that is not JSON is logged and left unchanged.
     */
    void toggleTranslation(long postId, FanFeedContent content, String userName) {
        try {
            JSONObject translateObject = new JSONObject(content.getArticle());
            boolean toggled = translateObject.optBoolean("translationToggle");
            SysApplication.getInstance().analyticsClient.track("FanPostTranslateTap", new Property()
                    .withPostIdValue(postId)
                    .withStatus(toggled ? "Translation" : "Original")
                    .withLanguage(content.getLocale()));
            toggled = !toggled;
            translateObject.put("translationToggle", toggled);
            content.setArticle(translateObject.toString());

            showMacroMessage(content, userName);
        } catch (Exception e) {
            Log.e("FanFeedHolder", "switchTranslate - JSONException: ", e);
        }
    }

    /**
     * Parses macroArguments, a JSON string inside the article, into a map with Gson, and passes
     * either translatedMessage or message to buildMacroMessage together with that map. The link
     * then offers the other side: with translationToggle true it shows the translation and says
     * "original". Any parse error is logged and the views stay as they were.
     */
    private void showMacroMessage(FanFeedContent content, String userName) {
        try {
            JSONObject translateObject = new JSONObject(content.getArticle());
            String arguments = translateObject.optString("macroArguments");
            Map<String, Object> macroMap = new Gson().fromJson(arguments, new MacroArgumentsType(this).getType());
            boolean toggled = translateObject.optBoolean("translationToggle");
            if (toggled) {
                tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(userName, translateObject.optString
                        ("translatedMessage"), macroMap));
                tvTranslate.setText(R.string.OriginalTap);
            } else {
                tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(userName, translateObject.optString
                ("message"), macroMap));
                tvTranslate.setText(R.string.TranslationTap);
            }
        } catch (Exception e) {
            Log.e("FanFeedHolder", "showMacroMessage - JSONException: ", e);
        }
    }

    /**
     * Repost and share never show together. With repost enabled only the repost button shows;
     * otherwise the share button shows only when there is a share URL.
     */
    public final void updateShareButtons(final boolean reposterEnable, String shareUrl) {
        if (reposterEnable) {
            ivRepostButton.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
        } else {
            ivRepostButton.setVisibility(View.GONE);
            ivShare.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick({R.id.video_layout, R.id.image_group_view, R.id.tvViewComments, R.id.caption, R.id.notzz_comment_layout,
            R.id.notzz_edit_comment_layout, R.id.artist_repost_image, R.id.feed_share_social_image, R.id.more_image,
            R.id.fan_layout_1, R.id.fan_layout_2, R.id.fan_layout_3, R.id.notzz_artist_icon, R.id.my_star_layout,
            R.id.notzz_like_layout, R.id.see_more_fans_button})
    public void onClick(View view) {
        // The post is looked up by the current adapter position instead of being captured at bind
        // time, so the click acts on what the row shows now. A null result ends the click with
        // nothing done.
        int position = getAdapterPosition();
        final FanFeedBean post = feedAdapter.getPostAt(position);
        if (post == null) {
            return;
        }
        final long postId = post.id;
        switch (view.getId()) {
            case R.id.video_layout:
            case R.id.image_group_view:
                boolean isVideo = (view.getId() == R.id.video_layout);
                // a second tap on the same post counts as a double tap
                if(lastTappedPostId == postId) {
                    // Clearing the id cancels the pending openPost, which navigates only while the
                    // id still matches.
                    lastTappedPostId = 0;
                    if(SysApplication.loggedIn) {
                        flashShiningStar(postId, isVideo);
                    } else {
                        // When logged out, the star flash is stored as the fragment's
                        // loginCallback, and requireLogin gets no action of its own.
                        feedAdapter.fragment.loginCallback = () -> playPost(postId, isVideo);
                        Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_FANFEED, null);
                    }
                } else {
                    // A first tap records the post id and schedules openPost through DelayTask
                    // with 250. If a second tap on the same post arrives before then, it clears
                    // the id, so the scheduled open does nothing.
                    lastTappedPostId = postId;
                    new DelayTask(() -> openPost(postId, post)).execute(new Integer[]{Integer.valueOf(250)});
                }
                break;
            case R.id.tvViewComments:
            case R.id.caption:
            case R.id.notzz_comment_layout:
            case R.id.notzz_edit_comment_layout:
                // Every caption and comment target opens the detail screen with zoomVideoToSmall
                // set.
                Navigator.openFanFeedItem(context, post, new ExtraMap().add("zoomVideoToSmall", true));
                break;
            case R.id.artist_repost_image:
                SysApplication.getInstance().analyticsClient.track("FanPostRepostTap", new Property().withPostId(postId)
                        .addProperty("type", post.getTypeName()));
                // Repost gives its action directly to requireLogin instead of going through the
                // fragment's loginCallback.
                Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_FANFEED, () -> sharePost(postId, post));
                break;
            case R.id.feed_share_social_image:
                // Share is a no-op without a URL, even though updateShareButtons already hides the
                // button in that case.
                String shareUrl = post.shareUrl;
                if (!TextUtils.isEmpty(shareUrl)) {
                    BoostUtils.shareUrl(context, shareUrl);
                }
                break;
            case R.id.more_image:
                // The more-menu needs login. A logged-out tap stores the menu as the login
                // callback, so it opens for the same post afterwards.
                if(SysApplication.loggedIn) {
                    showPostMenu(post);
                } else {
                    feedAdapter.fragment.loginCallback = () -> openPostMenu(post);
                    Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_FANFEED, null);
                }
                break;
            case R.id.fan_layout_1:
                // Each fan slot opens the post with that fan preset as a mention, using the userId
                // and displayName of the boost entry at the slot's index: slot 1 reads index 0,
                // and so on.
                BoostEntry star1 = (BoostEntry) post.getBoostEntries().get(0);
                ExtraMap extra1 = new ExtraMap().add("mentionUserId", star1.userId).add("mentionName", star1.displayName);
                Navigator.openFanFeedItem(context, post, extra1);
                break;
            case R.id.fan_layout_2:
                BoostEntry star2 = (BoostEntry) post.getBoostEntries().get(1);
                ExtraMap extra2 = new ExtraMap().add("mentionUserId", star2.userId).add("mentionName", star2.displayName);
                Navigator.openFanFeedItem(context, post, extra2);
                break;
            case R.id.fan_layout_3:
                BoostEntry star3 = (BoostEntry) post.getBoostEntries().get(2);
                ExtraMap extra3 = new ExtraMap().add("mentionUserId", star3.userId).add("mentionName", star3.displayName);
                Navigator.openFanFeedItem(context, post, extra3);
                break;
            case R.id.notzz_artist_icon:
            case R.id.my_star_layout:
            case R.id.notzz_like_layout:
                // The artist icon, the viewer's own star area and the like area all open the boost
                // popup through postPopupEvent. Logged-out users get the same popup after login.
                if(SysApplication.loggedIn) {
                    postPopupEvent(postId);
                } else {
                    feedAdapter.fragment.loginCallback = () -> postPopupEvent(postId);
                    Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_FANFEED, null);
                }
                break;
            case R.id.see_more_fans_button:
                // Opens the post's star board screen.
                Navigator.openStarBoardFanFeedItem(context, post);
                break;
        }
    }

    /**
     * The subscriber to popupBoostWindow gets the post id in the event's startTime field and this
     * holder in its holder field.
     */
    private void postPopupEvent(long postId) {
        EventBus eventBus = EventBus.getDefault();
        FanFeedEvent event = new FanFeedEvent(EventType.popupBoostWindow);
        event.startTime = postId;
        event.holder = this;
        eventBus.post(event);
    }

    /**
     * Shows the toast from the application instance, so it does not depend on the tapped view's
     * context.
     */
    private static void showToast(String text, View v) {
        ToastUtil.makeToast(SysApplication.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    private void sharePost(long postId, FanFeedBean post) {
        BoostUtils.repost(context, postId, post.authorId, post.authorName);
    }

    private void openPostMenu(FanFeedBean post) {
        showPostMenu(post);
    }

    /**
     * Login retry for a double tap; it has the same effect as the logged-in path.
     */
    private void playPost(long postId, final boolean isVideo) {
        flashShiningStar(postId, isVideo);
    }

    /**
     * Runs after the delay and navigates only if no second tap cleared or replaced
     * lastTappedPostId in the meantime, clearing it so the next tap starts fresh. For example, tap
     * post A and then post B before A's delay ends: A's task sees B's id and does nothing, and B's
     * task opens B.
     */
    private void openPost(long postId, final FanFeedBean post) {
        if(lastTappedPostId == postId) {
            lastTappedPostId = 0;
            Navigator.openFanFeedItem(context, post, null);
        }
    }

    /**
     * Shows the star overlay for the video or the image, hides it again through DelayTask with
     * 1000, and opens the boost popup straight away without waiting for the overlay to hide.
     */
    void flashShiningStar(long postId, boolean isVideo) {
        View showView = isVideo ? ivVideoShiningStar : ivImageShiningStar;
        showView.setVisibility(View.VISIBLE);
        new DelayTask(() -> hideView(showView)).execute(new Integer[]{1000});
        postPopupEvent(postId);
    }

    private static void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Keeps the two lists parallel, so the label at index i belongs to the string id at index i.
     * The dialog maps a tapped index back to its action this way.
     */
    private void addMenuItem(List<Integer> menuIds, List<String> menuItems, int resId) {
        menuItems.add(context.getString(resId));
        menuIds.add(resId);
    }

    /**
     * Builds the menu by role. Copy link appears whenever a share URL exists. Artists also get
     * share (only with a URL), delete and block. A fan gets delete on their own posts, and hide
     * and report on anyone else's. For example, a fan viewing another fan's post that has a URL
     * sees copy link, hide and report.
     */
    private void showPostMenu(final FanFeedBean post) {
        final List<Integer> menuIds = new ArrayList<>();
        final List<String> menuItems = new ArrayList<>();

        if (!TextUtils.isEmpty(post.shareUrl)) {
            addMenuItem(menuIds, menuItems, R.string.CopyPostLink);
        }

        if (SysApplication.getInstance().isArtist()) {
            if (!TextUtils.isEmpty(post.shareUrl)) {
                addMenuItem(menuIds, menuItems, R.string.PostActionMoreSharePost);
            }
            addMenuItem(menuIds, menuItems, R.string.PostActionMoreDeletePost);
            addMenuItem(menuIds, menuItems, R.string.PostActionMoreBlockThisUser);
        } else {
            if (post.authorId == SysApplication.userId) {
                addMenuItem(menuIds, menuItems, R.string.PostActionMoreDeletePost);
            } else {
                addMenuItem(menuIds, menuItems, R.string.PostActionMoreHidePost);
                addMenuItem(menuIds, menuItems, R.string.PostActionMoreReportPost);
            }
        }

        final AlertDialog.Builder menuBuilder = new AlertDialog.Builder(context);
        // Actions switch on the string resource id stored next to each label, so the resource used
        // as the label also decides the action.
        menuBuilder.setTitle(null).setItems(menuItems.toArray(new CharSequence[menuItems.size()]), (dialog, item) -> {
            new StringBuilder("item: ").append(menuItems.get(item));
            Property property = new Property().withPostId(post.id).withType(post.getTypeName()).withUserId(post.authorId);
            switch (menuIds.get(item)) {
                case R.string.PostActionMoreReportPost:
                    // Report is handled by DialogUtil's block dialog, which gets the analytics
                    // event name and the property with the report option.
                    DialogUtil.showBlockDialog(context, "FanPostMoreSheetTap", property.withOption("report"));
                    break;
                case R.string.PostActionMoreHidePost:
                    SysApplication.getInstance().analyticsClient.track("FanPostMoreSheetTap", property.withOption("hide"));
                    DialogUtil.showTwoButtonDialog(context, context.getString(R.string.HidePostDBTitle), context
                            .getString(R.string.HidePostDBBody), context.getString(R.string.cancel), context
                            .getString(R.string.HidePostDBHide), new HideConfirmListener(this, post));
                    break;
                case R.string.PostActionMoreDeletePost:
                    SysApplication.getInstance().analyticsClient.track("FanPostMoreSheetTap", property.withOption("delete"));
                    confirmDeletePost(post);
                    break;
                case R.string.PostActionMoreBlockThisUser: {
                    SysApplication.getInstance().analyticsClient.track("FanPostMoreSheetTap", property.withOption("block"));
                    // Both buttons of this dialog block the author. Each button's label is also
                    // the reason sent to the server: the left one is spam and the right one is
                    // abusive.
                    final String blockMessage = context.getString(R.string.feed_block_spam);
                    final String unblockMessage = context.getString(R.string.feed_block_abusive);
                    DialogUtil.showTwoButtonDialog(context, context.getString(R.string.feed_block_message),
                            blockMessage, unblockMessage, new BlockReasonListener(this, post, blockMessage, unblockMessage));
                }
                break;
                case R.string.CopyPostLink: {
                    SysApplication.getInstance().analyticsClient.track("FanPostMoreSheetTap", property.withOption("copy"));
                    // The copy and its toast happen only when the clipboard service really is a
                    // ClipboardManager.
                    final Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (systemService instanceof ClipboardManager) {
                        ClipboardManager cm = (ClipboardManager) systemService;
                        cm.setPrimaryClip(ClipData.newPlainText("Copy link", post.shareUrl));
                        ToastUtil.makeToast(context, R.string.CopyPostLinkToast, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.string.PostActionMoreSharePost: {
                    SysApplication.getInstance().analyticsClient.track("FanPostMoreSheetTap", property.withOption("share"));
                    BoostUtils.shareUrl(context, post.shareUrl);
                }
                break;
            }
            // Every item dismisses the menu after its action starts, including the items that open
            // a follow-up dialog.
            dialog.dismiss();
        });
        AlertDialog menu = menuBuilder.create();
        menu.setCanceledOnTouchOutside(true);
        menu.show();
    }

    /**
     * The role check is repeated here because long presses reach this method without going through
     * the menu. Only artists and the post's author see the delete dialog; anyone else's request
     * does nothing.
     */
    final void confirmDeletePost(final FanFeedBean post) {
        if(SysApplication.getInstance().isArtist() || post.authorId == SysApplication.userId) {
            DialogUtil.showTwoButtonDialog(context, context.getString(R.string.DeletePostDBTitle), context
                            .getString(R.string.DeletePostDBBody), context.getString(R.string.cancel), context
                            .getString(R.string.DeletePostDBDelete),
                    new DeleteConfirmListener(this, post));
        }
    }

    /**
     * Only the aspect decides the height, not the image size. A landscape image gets 200dp, and a
     * portrait or square image gets a height equal to the screen width. For example, 1280x720
     * gives 200dp, while 720x1280 and 500x500 both give screenWidth pixels.
     */
    public static void fitImageHeight(EscapeImageView imageView, int width, int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (width > height) {
            int dp200 = SysApplication.getInstance().dpToPx(200);
            lp.height = dp200;
        } else {
            int fullWidth = SysApplication.getInstance().screenWidth;
            lp.height = fullWidth;
        }
        imageView.setLayoutParams(lp);
    }

    public final void bindLongClick(final View view, final FanFeedBean post) {
        // A long press on the given view asks to delete the post, going through login first when
        // needed.
        view.setOnLongClickListener(v -> onPostLongClick(post, v));
    }

    private boolean onPostLongClick(final FanFeedBean post, View v) {
        if(SysApplication.loggedIn) {
            confirmDeletePost(post);
        } else {
            feedAdapter.fragment.loginCallback = () -> retryDelete(post);
            Navigator.requireLogin(context, ApiCenter.EntryType.TYPE_FANFEED, null);
        }
        // Returns true so the long press is consumed and no click follows.
        return true;
    }

    private void retryDelete(FanFeedBean post) {
        confirmDeletePost(post);
    }

  /**
   * Pinch gesture hook for the main image. The start of a zoom is logged with the post's media
   * info; the end of a zoom does nothing.
   */
  static final class PinchZoomListener implements ZoomListener {
    final ImageLoadListener owner;

    PinchZoomListener(ImageLoadListener owner) {
      this.owner = owner;
    }

    @Override
    public final void onZoomStarted() {
      SysApplication.getInstance().analyticsClient.track("FanPostPinch", new Property()
              .withMediaInfo(owner.post));
    }

    @Override
    public final void onZoomEnded() {
    }
  }

  /**
   * Fresco listener for the main image. Once the final image is set it manages the loading spinner
   * and registers the gesture handlers on the image group. A failed load shows the spinner again.
   */
  static final class ImageLoadListener extends BaseControllerListener {
    final FanFeedHolder holder;
    final FanFeedBean post;

    public ImageLoadListener(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
      ImageInfo info = (ImageInfo) imageInfo;
      super.onFinalImageSet(id, info, anim);
      if (info != null) {
        // The spinner stays only for mediaType 1 with status 3; for every other post it hides once
        // the image is set.
        if (!(post.mediaType == 1 && post.status == 3)) {
          holder.pbImage.setVisibility(View.GONE);
        }
        // The gestures are registered only after a real image arrives. A single tap opens the
        // detail screen, a double tap flashes the image star and opens the boost popup, a long
        // press asks to delete, and a pinch is logged.
        ZoomBuilder gestureDetector = new ZoomBuilder(holder.feedAdapter.fragment.getActivity());
        gestureDetector.target = holder.vImageGroup;
        ZoomBuilder self = gestureDetector.withDefaults();
        ZoomBuilder withActions = self.tapListener((TapListener) v -> openPostDetail(post, v))
            .doubleTapListener((DoubleTapListener) v -> onImageTapped(post, v))
            .longPressListener((LongPressListener) v -> requestDelete(post, v))
            .zoomListener(new PinchZoomListener(this));
        withActions.register();
      }

    }

    @Override
    public final void onFailure(String id, Throwable throwable) {
      super.onFailure(id, throwable);
      new StringBuilder("throwable = ").append(throwable);
      // A failed load leaves the image spinner visible.
      holder.pbImage.setVisibility(View.VISIBLE);
    }

    private void openPostDetail(FanFeedBean post, View v) {
      Navigator.openFanFeedItem(holder.context, post, null);
    }

    private void onImageTapped(FanFeedBean post, View v) {
      holder.flashShiningStar(post.id, false);
    }

    private void requestDelete(FanFeedBean post, View v) {
      holder.confirmDeletePost(post);
    }
  }

  /**
   * Callback for a server translation. On a JSON result the article is replaced and toggled once,
   * and later taps only toggle locally. The link and spinner are reset either way while the holder
   * still shows the post.
   */
  static final class PostTranslationCallback implements ApiCallback {
    final FanFeedHolder holder;
    final FanFeedContent content;
    final long postId;
    final String authorName;

    PostTranslationCallback(FanFeedHolder holder, FanFeedContent content, long postId, String authorName) {
      this.holder = holder;
      this.content = content;
      this.postId = postId;
      this.authorName = authorName;
    }

    @Override
    public final void onSuccess(Object data) {
      // Only a JSONObject reply is used; any other data only resets the link and the spinner.
      if (data instanceof JSONObject) {
        // The article is stored before the bound check, so the fetched translation stays on the
        // content object even if the row now shows another post.
        content.setArticle(data.toString());
        if (!isStillBound()) {
          return;
        }
        // The reply usually has no translationToggle, so toggleTranslation reads false, stores
        // true and shows the translated side.
        holder.toggleTranslation(this.postId, content, authorName);
        holder.tvTranslate.setOnClickListener(v -> {
          onTranslateClick(this.postId, content, authorName, v);
        });
      }
      resetTranslateUi();
    }

    private void onTranslateClick(long postId, FanFeedContent content, String userName, View v) {
      holder.toggleTranslation(postId, content, userName);
    }

    @Override
    public final void onError(Object data) {
      resetTranslateUi();
    }

    /**
     * Compares the post now at the holder's position with the id captured when the request was
     * made. A recycled row, or one whose position lookup gives null, returns false.
     */
    private boolean isStillBound() {
      FanFeedBean current = holder.feedAdapter.getPostAt(holder.getAdapterPosition());
      return current != null && current.id == postId;
    }

    private void resetTranslateUi() {
      if (!isStillBound()) {
        return;
      }
      holder.tvTranslate.setVisibility(View.VISIBLE);
      holder.pbTranslate.setVisibility(View.GONE);
    }
  }

  /**
   * Sets the video thumbnail's height from the loaded image only while the layout height is 0 or
   * negative. That includes MATCH_PARENT (-1) and WRAP_CONTENT (-2), so an explicit positive
   * height is kept across rebinds.
   */
  static final class ThumbnailLoadListener extends BaseControllerListener {
    final FanFeedHolder holder;

    public ThumbnailLoadListener(FanFeedHolder holder) {
      this.holder = holder;
    }

    @Override
    public final void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
      ImageInfo info = (ImageInfo) imageInfo;
      super.onFinalImageSet(id, info, anim);
      if (info != null && holder.ivVideoThumbnail.getLayoutParams().height <= 0) {
        FanFeedHolder.fitImageHeight(holder.ivVideoThumbnail, info.getWidth(),
                info.getHeight());
      }
    }

    @Override
    public final void onRelease(String id) {
      super.onRelease(id);
    }

    @Override
    public final void onFailure(String id, Throwable throwable) {
      super.onFailure(id, throwable);
      new StringBuilder("showVideoThumbnail - onFailure - throwable: ").append(throwable);
    }
  }

  /**
   * Subclassing TypeToken keeps the HashMap<String, Object> type argument available at runtime,
   * which Gson needs to parse macroArguments into a map.
   */
  static final class MacroArgumentsType extends TypeToken<HashMap<String, Object>> {
    final FanFeedHolder holder;

    MacroArgumentsType(FanFeedHolder holder) {
      this.holder = holder;
    }
  }

  /**
   * Block-reason dialog. The left button blocks the author as spam and the right as abusive, using
   * strings read when the menu was built. Both report to BlockResultCallback.
   */
  static final class BlockReasonListener implements TwoButtonListener {
    final FanFeedHolder holder;
    final FanFeedBean post;
    final String spamReason;
    final String abusiveReason;

    BlockReasonListener(FanFeedHolder holder, FanFeedBean post, String blockMessage, String unblockMessage) {
      this.holder = holder;
      this.post = post;
      this.spamReason = blockMessage;
      this.abusiveReason = unblockMessage;
    }

    @Override
    public final void onLeftClick() {
      ApiCenter.getInstance().blockPostAuthor(post.id, spamReason, new BlockResultCallback(holder, post));
    }

    @Override
    public final void onRightClick() {
      ApiCenter.getInstance().blockPostAuthor(post.id, abusiveReason, new BlockResultCallback(holder, post));
    }
  }

  /**
   * Result of blocking a post's author. Success removes the post from the shared fan feed list;
   * failure shows the feed_block_notify toast and keeps the post.
   */
  static final class BlockResultCallback implements ApiCallback {
    final FanFeedHolder holder;
    final FanFeedBean post;

    BlockResultCallback(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onSuccess(Object data) {
      SysApplication.getInstance().fanFeedListViewModel.removeFanFeed(post);
    }

    @Override
    public final void onError(Object error) {
      ToastUtil.makeToast(holder.context, R.string.feed_block_notify, Toast
              .LENGTH_SHORT).show();
    }
  }

  /**
   * Delete confirmation. The left button cancels; the right button deletes on the server, and
   * DeleteResultCallback removes the row only on success.
   */
  static final class DeleteConfirmListener implements TwoButtonListener {
    final FanFeedHolder holder;
    final FanFeedBean post;

    DeleteConfirmListener(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onLeftClick() {
    }

    @Override
    public final void onRightClick() {
      ApiCenter.getInstance().deletePost(post.id, new DeleteResultCallback(holder, post));
    }
  }

  /**
   * Result of deleting a post. Success removes it from the fan feed list. An error shows a toast, using
   * the same string as block failures, and keeps the post.
   */
  static final class DeleteResultCallback implements ApiCallback {
    final FanFeedHolder holder;
    final FanFeedBean post;

    DeleteResultCallback(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onSuccess(Object data) {
      SysApplication.getInstance().fanFeedListViewModel.removeFanFeed(post);
    }

    @Override
    public final void onError(Object error) {
      ToastUtil.makeToast(holder.context, R.string.feed_block_notify, Toast
              .LENGTH_SHORT).show();
    }
  }

  /**
   * Hide confirmation. The left button cancels; the right button asks the server to hide the post,
   * and HideResultCallback handles the removal.
   */
  static final class HideConfirmListener implements TwoButtonListener {
    final FanFeedHolder holder;
    final FanFeedBean post;

    HideConfirmListener(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onLeftClick() {
    }

    @Override
    public final void onRightClick() {
      ApiCenter.getInstance().hidePost(post.id, new HideResultCallback(holder, post));
    }
  }

  /**
   * Result of hiding a post. On success it adds the post id to the app's hidden-post ids before
   * removing it from the fan feed list, which delete and block do not do. Failure shows the same
   * toast as block and delete failures.
   */
  static final class HideResultCallback implements ApiCallback {
    final FanFeedHolder holder;
    final FanFeedBean post;

    HideResultCallback(FanFeedHolder holder, FanFeedBean post) {
      this.holder = holder;
      this.post = post;
    }

    @Override
    public final void onSuccess(Object data) {
      SysApplication.getInstance().addFanFeedHideId(post.id);
      SysApplication.getInstance().fanFeedListViewModel.removeFanFeed(post);
    }

    @Override
    public final void onError(Object error) {
      ToastUtil.makeToast(holder.context, R.string.feed_block_notify, Toast
              .LENGTH_SHORT).show();
    }
  }
}
