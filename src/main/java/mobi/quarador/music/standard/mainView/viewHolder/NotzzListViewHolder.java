/*
 * Binds one feed-post row in a RecyclerView: the author name and caption with an optional pin
 * marker and subscriber prefix, up to three top fans with avatars and star counts, fan comment
 * lines with optional stickers, the viewer's own star count and a translate toggle. ButterKnife
 * binds the views in the constructor, and the adapter then calls the public bind methods. Every
 * tap goes through onClick, which looks up the adapter's current item, caches it in the posts view
 * model and passes the action through requireLogin. requireLogin sends logged-out users to login
 * with a stored continuation, and sends free accounts to the subscribe screen on subscriber-only
 * posts instead of running the action.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evtelin.Property;
import com.evtelin.Property.FeedPostBar;

import quarador.android.a878.R;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.api.ApiCenter.EntryType;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.mainView.adapter.NotzzListAdapter;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.util.StickerAssets;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.TextFormatter;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.TwoStateCallback;
import mobi.quarador.music.standard.util.amplitude.events.SuperstarBoardEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import mobi.quarador.music.standard.util.task.RedirectResolveTask;
import mobi.quarador.music.standard.util.frequency.FreqUtil;
import mobi.quarador.music.standard.video.VideoHost;

/**
 * Main holder for notzz item
 */
public class NotzzListViewHolder extends RecyclerView.ViewHolder
        implements VideoHost {

    /**
     * Shared image loader singleton, used for every avatar and sticker this holder displays.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Ids of users whose comments are shown hidden; read once when the holder is created and
     * checked by bindFanComment for each comment author.
     */
    private Set<Long> fanUserIds = SysApplication.getInstance().hideFansViewModel.getHiddenFans();
    public View itemView;
    public Context context;
    private NotzzListAdapter adapter;
    /**
     * Options used for comment stickers: disk cache only, RGB_565 bitmaps, no placeholder or
     * failure image.
     */
    private DisplayImageOptions fanAvatarOptions;
    /**
     * Options for round avatars: same caching as the sticker options, plus a circle displayer and
     * the default avatar when loading fails.
     */
    public DisplayImageOptions avatarOptions;

    @BindView(R.id.notzz_image)
    public EscapeImageView mainImage;
    @BindView(R.id.tvTapHere)
    public TextView tvTapHere;
    @BindView(R.id.notzz_image_progress_bar)
    public ProgressBar imageProgressBar;
    @BindView(R.id.notzz_image_layout)
    public RelativeLayout mainImageLayout;
    @BindView(R.id.notzz_like_shining_image)
    public View vImageShining;
    @BindView(R.id.video_notzz_like_shining_image)
    public View vVideoShining;
    @BindView(R.id.feed_lock_layout)
    public View lockLayout;
    @BindView(R.id.tvGo)
    public TextView tvGo;

    /**
     * Shared by two features: bindViewAllComments and bindTranslation both set this view's text
     * and click listener, so whichever of them runs last decides what a tap does.
     */
    @BindView(R.id.feed_translate)
    public TextView translateTextView;
    @BindView(R.id.pbTranslate)
    ProgressBar pbTranslate;

    @BindView(R.id.feed_share_social_image)
    public ImageView ivShare;

    @BindView(R.id.my_icon)
    public ImageView ivMyAvatar;
    @BindView(R.id.my_sub_icon)
    public ImageView ivMyBadge;
    @BindView(R.id.ivFanFeedBadge)
    public ImageView ivFanFeedBadge;

    @BindView(R.id.notzz_artist_icon)
    public ImageView ivArtistAvatar;
    @BindView(R.id.artist_badge)
    public ImageView ivArtistBadge;

    @BindView(R.id.video_layout)
    public AspectRatioFrameLayout videoLayout;
    @BindView(R.id.video_thumbnail)
    public EscapeImageView videoThumbnail;
    @BindView(R.id.video_progress_bar)
    public ProgressBar videoProgressBar;
    @BindView(R.id.blur_video)
    public View blurVideoView;
    @BindView(R.id.my_star_layout)
    public ConstraintLayout vMyLayout;
    @BindView(R.id.notzz_like_layout)
    public LinearLayout vLikeLayout;
    @BindView(R.id.tvAuthorName)
    TextView tvAuthorName;
    @BindView(R.id.caption)
    TextView tvArticle;

    @BindView(R.id.fan_layout_1)
    ConstraintLayout vFan1;
    @BindView(R.id.fan_icon_1)
    ImageView ivFanAvatar1;
    @BindView(R.id.sub_icon_1)
    ImageView ivFanBadge1;
    @BindView(R.id.fan_star_count_1)
    TextView tvFanStar1;
    @BindView(R.id.notzz_comment_articon_1)
    public ImageView ivSticker1;
    @BindView(R.id.notzz_comment_1)
    public TextView tvComment1;

    @BindView(R.id.fan_layout_2)
    ConstraintLayout vFan2;
    @BindView(R.id.fan_icon_2)
    ImageView ivFanAvatar2;
    @BindView(R.id.sub_icon_2)
    ImageView ivFanBadge2;
    @BindView(R.id.fan_star_count_2)
    TextView tvFanStar2;
    @BindView(R.id.notzz_comment_articon_2)
    public ImageView ivSticker2;
    @BindView(R.id.notzz_comment_2)
    public TextView tvComment2;

    @BindView(R.id.fan_layout_3)
    ConstraintLayout vFan3;
    @BindView(R.id.fan_icon_3)
    ImageView ivFanAvatar3;
    @BindView(R.id.sub_icon_3)
    ImageView ivFanBadge3;
    @BindView(R.id.fan_star_count_3)
    TextView tvFanStar3;
    @BindView(R.id.notzz_comment_articon_3)
    public ImageView ivSticker3;
    @BindView(R.id.notzz_comment_3)
    public TextView tvComment3;

    @BindView(R.id.notzz_like_image)
    ImageView ivStar;
    @BindView(R.id.my_star_count)
    TextView tvMyStar;
    @BindView(R.id.ivSeeStarBoard)
    ImageView ivSeeStarBoard;
    @BindView(R.id.notzz_id)
    TextView tvId;
    @BindView(R.id.tvPostType)
    TextView tvPostType;
    @BindView(R.id.notzz_comment_count)
    public TextView tvCommentCount;
    @BindView(R.id.notzz_like_count)
    public TextView tvStarCount;
    @BindView(R.id.notzz_share_time)
    public TextView tvPostTime;

    /**
     * Builds the image options, applies config-driven visibility and loads the viewer's avatar
     * once; per-post state is set later by the bind methods.
     */
    public NotzzListViewHolder(NotzzListAdapter adapter, View itemView) {
        super(itemView);
        // Must run before any @BindView field is read, because blurVideoView and the fan star
        // views are used just below.
        ButterKnife.bind(this, itemView);
        if (fanAvatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            // Clearing the view before loading keeps a recycled row from briefly showing the
            // previous post's image.
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            fanAvatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        if (avatarOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(R.drawable.default_avatar);
            builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.resetViewBeforeLoading(true);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            builder.considerExifParams(true);
            avatarOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        this.adapter = adapter;
        this.itemView = itemView;
        this.context = itemView.getContext();

        try {
            // Devices below API 21 get their own blur drawable; if setting either drawable throws,
            // the view falls back to a flat blur color so the row still renders.
            if (Build.VERSION.SDK_INT < 21) {
                blurVideoView.setBackgroundResource(R.drawable.feed_blur_view_sdk19);
            } else {
                blurVideoView.setBackgroundResource(R.drawable.feed_blur_view);
            }
        } catch (Exception e) {
            blurVideoView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_blur_square));
        }

        // Applied once per holder: the star icons and counts of all three fan slots stay GONE,
        // even though bindFanSlot still writes the counts on every bind.
        if (ConfigManager.config.feed.isHideOtherFansSuperstarNumber) {
            itemView.findViewById(R.id.star_1).setVisibility(View.GONE);
            itemView.findViewById(R.id.star_2).setVisibility(View.GONE);
            itemView.findViewById(R.id.star_3).setVisibility(View.GONE);
            tvFanStar1.setVisibility(View.GONE);
            tvFanStar2.setVisibility(View.GONE);
            tvFanStar3.setVisibility(View.GONE);
        }

        // The viewer's avatar is loaded only here, so a recycled holder keeps the icon URL it had
        // when it was created.
        imageLoader.displayImage(SysApplication.getInstance().getMyIconUrl(), ivMyAvatar, avatarOptions);
        imageLoader.displayImage("drawable://2131231204", ivArtistAvatar, avatarOptions);
    }

    /**
     * Shows the post id and type only in debug mode; with a non-empty label, tapping the type
     * shows that label as a long toast.
     */
    public final void bindPost(FeedPost2 post) {
        if (SysApplication.getInstance().isDebugMode()) {
            tvId.setText(String.valueOf(post.getPostId()));
            tvId.setVisibility(View.VISIBLE);
            tvPostType.setText(String.valueOf(post.getPostType()));
            tvPostType.setVisibility(View.VISIBLE);
            final String label = post.getLabel();
            if (!TextUtils.isEmpty(label)) {
                tvPostType.setOnClickListener((v -> showToast(label, v)));
            }
        }
    }

    private static void showToast(String message, View v) {
        ToastUtil.makeToast(SysApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the listeners as well as hiding the layout, so a recycled row cannot react to taps
     * bound for an earlier post.
     */
    public final void hideMainImage() {
        mainImageLayout.setVisibility(View.GONE);
        mainImageLayout.setOnClickListener(null);
        mainImageLayout.setOnLongClickListener(null);
    }

    /**
     * Puts the plain name in the author field, then builds the caption through F2FUtil from the
     * name, the text and its macro arguments.
     */
    public final void bindArticle(String text, Map<String, Object> macroArguments,
                                  boolean lock, boolean pin) {
        // name
        String name = context.getString(R.string.notzz_name);
        tvAuthorName.setText(name);

        // subscriber-only prefix
        if (lock) {
            // The subscriber prefix reaches only the caption, since the author field was already
            // set to the bare name.
            name += " " + context.getString(R.string.FeedSuperArticlePrefix);
        }

        // pin
        if (pin) {
            // A pinned post gets the pin symbol in front of its text; null or empty text leaves
            // the symbol alone, e.g. pin with text null gives just the symbol.
            text = "\uD83D\uDCCC" + (TextUtils.isEmpty(text) ? "" : text);
        }
        tvArticle.setText(F2FUtil.getInstance().buildMacroMessage(name, text, macroArguments, null));
    }

    /**
     * Fills the three fan slots in list order; a null list counts as empty. Example: two entries
     * show slots 1 and 2, hide slot 3 and show the board icon; zero entries hide all three slots
     * and the icon.
     */
    public final void bindFans(List<BoostEntry> topFans) {
        int count = topFans == null ? 0 : topFans.size();
        // board
        ivSeeStarBoard.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // fan 1
        bindFanSlot(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1,
                count > 0 ? topFans.get(0) : null);
        // fan 2
        bindFanSlot(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2,
                count > 1 ? topFans.get(1) : null);
        // fan 3
        bindFanSlot(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3,
                count > 2 ? topFans.get(2) : null);
    }

    /**
     * Has three outcomes: hidden (no comment or no author), a hidden user shown by name with a
     * blocked mark, or a normal line that shows either a sticker or the formatted message.
     */
    public final void bindFanComment(TextView tvComment, ImageView ivSticker,
                               FeedComment comment) {
        if (comment == null || comment.getAuthor() == null) {
            tvComment.setVisibility(View.GONE);
            ivSticker.setVisibility(View.GONE);
            return;
        }

        final long userId = comment.getAuthor().getUserId();

        // hidden user: only the name with a blocked mark
        if (fanUserIds.contains(userId)) {
            ivSticker.setVisibility(View.GONE);
            // A hidden user's message and sticker are not shown; only the display name with the
            // mark remains.
            final String name = BoostUtils.formatMessage(comment.getAuthor().getDisplayName(), "🚫").toString();
            tvComment.setText(name);
            tvComment.setVisibility(View.VISIBLE);
            return;
        }

        Map<String, Object> macroArguments = null;
        if (comment.getContext() != null) {
            macroArguments = comment.getContext().getMacroArguments();
        }

        String stickerUrl = "";
        if (macroArguments != null) {
            // Each macro argument value is cast to a map of its own; String.valueOf turns a
            // missing type into the text "null", so it never equals STICKER. If several arguments
            // are stickers, the last one iterated wins.
            for (Map.Entry<String, Object> entry : macroArguments.entrySet()) {
                Map<String, Object> argument = (Map<String, Object>) entry.getValue();
                if (argument == null) continue;
                if (String.valueOf(argument.get("type")).equals("STICKER")) {
                    stickerUrl = String.valueOf(argument.get("value"));
                }
            }
        }

        // The shown name comes from BoostUtils, which receives the artist object, the user id and
        // the raw display name.
        String name = BoostUtils.getDisplayName(comment.getAuthor().getArtist(),
                userId,
                comment.getAuthor().getDisplayName());

        // With a sticker URL only the formatted name is written and the image carries the content;
        // otherwise the sticker view is hidden and the message text is built with the same macro
        // arguments.
        if (StickerAssets.isStickerUri(stickerUrl)) {
            ivSticker.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StickerAssets.resolveStickerUrl(stickerUrl), ivSticker, fanAvatarOptions);
            name = BoostUtils.formatMessage(name, null).toString();
            tvComment.setText(name);
        } else {
            ivSticker.setVisibility(View.GONE);

            String message = "";
            if (comment.getContext() != null) {
                message = comment.getContext().getMessage();
            }
            tvComment.setText(F2FUtil.getInstance().buildMacroMessage(name, message, macroArguments,
                    null));
        }
        tvComment.setVisibility(View.VISIBLE);
    }

    /**
     * Binds one fan slot or hides it when the entry is null; the parameter named ivStar receives
     * the avatar view.
     */
    private void bindFanSlot(ConstraintLayout vFan,
                             ImageView ivStar,
                             ImageView ivBadge,
                             TextView tvStarCount,
                             BoostEntry fan) {
        if (fan == null) {
            vFan.setVisibility(View.GONE);
            return;
        }
        String avatarUrl = fan.portraitUrl;
        // For the viewer's own entry the locally known icon URL is used instead of the entry's
        // portrait URL.
        if (fan.userId == SysApplication.userId) {
            avatarUrl = SysApplication.getInstance().getMyIconUrl();
        }

        imageLoader.displayImage(avatarUrl, ivStar, avatarOptions);
        tvStarCount.setText(TextFormatter.formatCount(fan.boostCount));

        // Badge visibility is decided from the fan's artist value and user id on each bind, so a
        // recycled slot never keeps a stale badge.
        ivBadge.setVisibility(BoostUtils.isBadgeVisible(fan.artist, fan.userId)
                ? View.VISIBLE
                : View.GONE);

        vFan.setVisibility(View.VISIBLE);
    }

    /**
     * Negative counts are clamped to zero before display: -3 shows "0" with the unliked icon,
     * while 5 shows the formatted 5 with the superstar icon.
     */
    public final void setMyStarCount(int starCount) {
        if (starCount < 0) {
            starCount = 0;
        }
        tvMyStar.setText(TextFormatter.formatCount(starCount));
        ivStar.setImageResource(starCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike);
    }

    /**
     * Gate for every tap action: a logged-in user goes straight to the subscriber check; otherwise
     * the continuation is stored and the login screen opens.
     */
    private void requireLogin(boolean subscriberOnly, LoginCallback callback) {
        if (SysApplication.loggedIn) {
            handleSubscriberGate(subscriberOnly, callback);
        } else {
            FreqUtil.getInstance().browseTimes.put(1, 1);
            // The continuation is stored on the adapter's fragment and is not called from this
            // class. When it runs, it applies the subscriber check again, so a free account that
            // logs in for a locked post still ends up on the subscribe screen.
            adapter.fragment.loginCache = () -> {
                continueAfterLogin(subscriberOnly, callback);
            };
            Navigator.requireLogin(context, EntryType.TYPE_FEED_CONTENT, null);
        }
    }

    private void continueAfterLogin(boolean subscriberOnly, LoginCallback callback) {
        handleSubscriberGate(subscriberOnly, callback);
    }

    /**
     * Runs the callback unless the post is subscriber-only and the account is free; a null
     * callback is skipped.
     */
    private void handleSubscriberGate(boolean subscriberOnly, LoginCallback callback) {
        if (subscriberOnly && SysApplication.getInstance().isFreeAccount()) {
            Navigator.startActivityFor(context, SubscribeActivity.class, null);
        } else {
            if (callback != null)
                callback.loginSuccess();
        }
    }

    /**
     * Single handler for all listed views; the post comes from the adapter position at tap time
     * rather than from a field, so recycled rows act on their current item.
     */
    @OnClick({
            R.id.feed_share_social_image,
            R.id.caption,
            R.id.notzz_edit_comment_layout,
            R.id.notzz_comment_layout,
            R.id.fan_layout_1,
            R.id.fan_layout_2,
            R.id.fan_layout_3,
            R.id.more_image,
            R.id.ivSeeStarBoard,
            R.id.tvGo
    })
    public void onClick(View view) {
        final int position = getAdapterPosition();
        Object entry = adapter.getItem(position);

        // Any item that is not a FeedPost2, including null, makes the tap do nothing.
        if (!(entry instanceof FeedPost2))
            return;

        final FeedPost2 feedPost = (FeedPost2) entry;
        // The post is cached before dispatch, even when the tap ends at login or the subscribe
        // screen.
        SysApplication.getInstance().feedPostsViewModel.cachePost(feedPost);
        final long postId = feedPost.getPostId();
        final boolean subscriberOnly = feedPost.getSubscriberOnly();
        // Where there is analytics tracking, it runs before the login gate, so taps by logged-out
        // or free users are still counted.
        switch (view.getId()) {
            case R.id.more_image:
                requireLogin(subscriberOnly, () -> showMoreMenu(feedPost));
                break;
            case R.id.notzz_edit_comment_layout:
                SysApplication.getInstance().analyticsClient.track("FeedPostBubbleTap",
                        new Property().withPostId(postId).withLock(subscriberOnly));
                requireLogin(subscriberOnly, () -> openCommentEditor(feedPost));
                break;
            case R.id.notzz_comment_layout:
            case R.id.caption:
                requireLogin(subscriberOnly, () -> openAllComments(feedPost));
                break;
            case R.id.feed_share_social_image:
                Property property = new Property()
                        .withLock(feedPost.getSubscriberOnly())
                        .withPostId(postId);
                AmplitudeTracker.getInstance();
                SysApplication.getInstance().analyticsClient.trackEvent("FeedPostShareTap",
                        property.addProperty("type", feedPost.getTypeName()));
                requireLogin(subscriberOnly, () -> shareFeedUrl(feedPost));
                break;
            case R.id.tvGo:
                requireLogin(subscriberOnly, () -> openDeepLink(feedPost, postId, subscriberOnly));
                break;
            case R.id.fan_layout_1:
                SysApplication.getInstance().analyticsClient.track("FeedPostBarTap",
                        new Property().withFeedPostBar(postId, subscriberOnly, FeedPostBar.FAN1));
                requireLogin(subscriberOnly, () -> mentionFirstFan(feedPost));
                break;
            case R.id.fan_layout_2:
                SysApplication.getInstance().analyticsClient.track("FeedPostBarTap",
                        new Property().withFeedPostBar(postId, subscriberOnly, FeedPostBar.FAN2));
                requireLogin(subscriberOnly, () -> mentionSecondFan(feedPost));
                break;
            case R.id.fan_layout_3:
                SysApplication.getInstance().analyticsClient.track("FeedPostBarTap",
                        new Property().withFeedPostBar(postId, subscriberOnly, FeedPostBar.FAN3));
                requireLogin(subscriberOnly, () -> mentionThirdFan(feedPost));
                break;
            case R.id.ivSeeStarBoard:
                SysApplication.getInstance().analyticsClient.track("FeedPostBarTap",
                        new Property().withFeedPostBar(postId, subscriberOnly, FeedPostBar.MORE));
                requireLogin(subscriberOnly, () -> showStarBoard(feedPost));
                break;
        }
    }

    /**
     * Opens the comments screen set to mention the first boost entry's user; get(0) throws if the
     * post's entry list is empty.
     */
    private void mentionFirstFan(FeedPost2 feed) {
        BoostEntry fan = feed.getBoostEntries().get(0);
        Navigator.openFeedCommentsItem(context, feed,
                new ExtraMap()
                        .add("mentionUserId", fan.userId)
                        .add("mentionName", fan.displayName));
    }

    /**
     * Same as the first-fan mention but for index 1, which needs at least two boost entries.
     */
    private void mentionSecondFan(FeedPost2 feed) {
        BoostEntry fan = feed.getBoostEntries().get(1);
        Navigator.openFeedCommentsItem(context, feed,
                new ExtraMap()
                        .add("mentionUserId", fan.userId)
                        .add("mentionName", fan.displayName));
    }

    /**
     * Same again for index 2, which needs at least three boost entries.
     */
    private void mentionThirdFan(FeedPost2 feed) {
        BoostEntry fan = feed.getBoostEntries().get(2);
        Navigator.openFeedCommentsItem(context, feed,
                new ExtraMap()
                        .add("mentionUserId", fan.userId)
                        .add("mentionName", fan.displayName));
    }

    /**
     * Logs the board events, then opens the superstar board for this post.
     */
    private void showStarBoard(FeedPost2 feedPost) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("SUPERSTAR_FANBOARD", "1");
        SuperstarBoardEvent.getInstance().send();

        Navigator.openStarBoardFeedItem(context, feedPost);
    }

    /**
     * Opens the same comments screen as openAllComments with video shrunk; only the logged event
     * name differs.
     */
    private void openCommentEditor(FeedPost2 feedPost) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("CommentButton");
        Navigator.openFeedCommentsItem(context, feedPost, new ExtraMap()
                .add("zoomVideoToSmall", true));
    }

    private void openAllComments(FeedPost2 feedPost) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("ViewAllComments");
        Navigator.openFeedCommentsItem(context, feedPost, new ExtraMap()
                .add("zoomVideoToSmall", true));
    }

    /**
     * Flushes pending analytics, then handles the link: a redirect link is resolved in a
     * background task owned by the adapter, and an app deep link is dispatched with organic
     * source. A link of neither kind only produces the tracking event.
     */
    private void openDeepLink(FeedPost2 feedPost, long postId, boolean lock) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("goTimes");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
        String deeplink = feedPost.getDeepLink();
        SysApplication.getInstance().analyticsClient.track("FeedPostCTATap",
                new Property().withPostId(postId).withLock(lock).withUrl(deeplink));
        if (BoostUtils.isRedirectLink(deeplink)) {
            RedirectResolveTask task = new RedirectResolveTask(adapter);

            String url = feedPost.getDeepLink();
            if (!TextUtils.isEmpty(url) && url.startsWith("Http")) {
                url = url.replaceFirst("Http", "http");
            }
            task.execute(url);
        } else if (BoostUtils.isAppDeepLink(deeplink)) {
            DeepLinkUtil.dispatchPageWithSource(context, DeepLinkUtil.parseLink(deeplink),
                    Property.PVSource.organic);
        }
    }

    /**
     * Nothing is shared when the post has no shared URL.
     */
    private void shareFeedUrl(FeedPost2 feedPost) {
        String url = feedPost.getSharedUrl();
        String content = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BoostUtils.shareUrl(context, content);
    }

    /**
     * Keeps titles and actions parallel by index, and uses the string resource id itself as the
     * action code.
     */
    private void addMenuItem(List<Integer> actions, List<String> titles, int item) {
        titles.add(context.getString(item));
        actions.add(item);
    }

    /**
     * Builds the menu in order: copy link only when a shared URL exists, then delete for artists
     * or report for everyone else. Example: an artist on a post with a URL sees Copy then Delete;
     * a fan on a post without one sees only Report.
     */
    private void showMoreMenu(FeedPost2 feedPost) {
        List<String> titles = new ArrayList<>();
        List<Integer> actions = new ArrayList<>();
        if (!TextUtils.isEmpty(feedPost.getSharedUrl())) {
            addMenuItem(actions, titles, R.string.CopyPostLink);
        }
        if (SysApplication.getInstance().isArtist()) {
            addMenuItem(actions, titles, R.string.PostActionMoreDeletePost);
        } else {
            addMenuItem(actions, titles, R.string.PostActionMoreReportPost);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(null)
                .setItems(titles.toArray(new CharSequence[titles.size()]),
                        (dialog, which) -> onMoreItemSelected(actions, feedPost, titles, dialog, which));
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * which indexes both parallel lists built by showMoreMenu, so the title and action always
     * refer to the same entry.
     */
    private void onMoreItemSelected(List actions, FeedPost2 post, List titles,
                                    DialogInterface dialog, int which) {
        String title = (String) titles.get(which);
        new StringBuilder("item: ").append(title);
        Property property = new Property()
                .withPostId(post.getPostId())
                .withType(post.getTypeName());
        // The boxed resource id is unboxed and matched against the same string ids used when the
        // menu was built.
        switch ((int) actions.get(which)) {
            case R.string.CopyPostLink:
                SysApplication.getInstance().analyticsClient.track("FeedPostMoreSheetTap", property.withOption("copy"));
                Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard is written only when the system service really is a
                // ClipboardManager; otherwise the copy and its toast are skipped.
                if (clipboard instanceof ClipboardManager) {
                    ClipboardManager manager = (ClipboardManager) clipboard;
                    ClipData data = ClipData.newPlainText("Copy link", post.getSharedUrl());
                    manager.setPrimaryClip(data);
                    ToastUtil.makeToast(context, R.string.CopyPostLinkToast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.PostActionMoreDeletePost:
                SysApplication.getInstance().analyticsClient.track("FeedPostMoreSheetTap", property.withOption("delete"));
                adapter.confirmDeletePost(post);
                break;
            case R.string.PostActionMoreReportPost:
                DialogUtil.showBlockDialog(context, "FeedPostMoreSheetTap", property.withOption("report"));
                break;
        }
        // The dialog is dismissed after every choice, including report, which opens its own dialog
        // first.
        dialog.dismiss();
    }

    /**
     * Turns the shared text view into a separator that opens the post detail through the login
     * gate.
     */
    public final void bindViewAllComments(FeedPost2 post) {
        new StringBuilder("setupViewAllComments - postId: ").append(post.getPostId());
        translateTextView.setVisibility(View.VISIBLE);
        translateTextView.setText(R.string.PostSeparatorText);
        translateTextView.setOnClickListener((v) -> {
            onViewAllClick(post, v);
        });
    }

    private void onViewAllClick(FeedPost2 post, View v) {
        requireLogin(post.getSubscriberOnly(), () -> openPostDetail(post));
    }

    private void openPostDetail(FeedPost2 post) {
        Navigator.openFeedCommentsItem(context, post, new ExtraMap()
                .add("zoomVideoToSmall", true));
    }

    /**
     * Draws the current text and label, then sets the shared text view to act as the translate
     * toggle.
     */
    public final void bindTranslation(FeedPost2 item) {
        refreshPostText(item);
        TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
        translateTextView.setOnClickListener((v) -> {
            toggleTranslation(item, translationUtil, v);
        });
    }

    /**
     * Three paths: the first translation starts an async request with a spinner, a cached
     * translation toggles at once, and an active translation switches back to the original.
     * Tracking records the chosen direction right away, before any async result arrives.
     */
    private void toggleTranslation(FeedPost2 item, TranslationUtil translationUtil, View v) {
        FeedMessageContext context = item.getContext();
        Property property = new Property();
        if (!context.getTranslationToggle()) {
            if (context.getTranslatedMessage() == null) {
                setTranslateLoading(true);
                // onStart switches to the translation only when one arrived; an empty result just
                // stops the spinner and leaves the original. onStop redraws the text and label,
                // which also hides the spinner.
                translationUtil.translatePost(item, new TwoStateCallback() {
                    @Override
                    public void onStart() {
                        if (TextUtils.isEmpty(context.getTranslatedMessage())) {
                            setTranslateLoading(false);
                            return;
                        }
                        context.setTranslationToggle(true);
                        refreshPostText(item);
                    }

                    @Override
                    public void onStop() {
                        refreshPostText(item);
                    }
                });
            } else {
                context.setTranslationToggle(true);
                refreshPostText(item);
            }
            property.withStatus("Translation");
        } else {
            context.setTranslationToggle(false);
            refreshPostText(item);
            property.withStatus("Original");
        }
        // The language property is added only when the message context has a non-empty locale.
        String locale = context.getLocale();
        if (!TextUtils.isEmpty(locale)) {
            property.withLanguage(locale);
        }
        property.withPostIdValue(item.getPostId());
        SysApplication.getInstance().analyticsClient.track("FeedPostTranslateTap", property);
    }

    /**
     * Redraws the caption for the current toggle, ends any loading state and sets the label to the
     * other option: "original" while translated, "translation" otherwise.
     */
    final void refreshPostText(FeedPost2 item) {
        bindPostText(item);
        setTranslateLoading(false);
        String text;
        if (item.getContext().getTranslationToggle()) {
            text = context.getString(R.string.OriginalTap);
        } else {
            text = context.getString(R.string.TranslationTap);
        }
        setTranslateText(text);
    }

    private void bindPostText(FeedPost2 item) {
        String message;
        FeedMessageContext context = item.getContext();
        // The local context here is the post's message context, shadowing the holder's Android
        // context field.
        if (context.getTranslationToggle()) {
            message = context.getTranslatedMessage();
        } else {
            message = context.getMessage();
        }
        bindArticle(message,
                item.getContext().getMacroArguments(),
                item.getSubscriberOnly(),
                item.getPinned());
    }

    /**
     * INVISIBLE rather than GONE keeps the text's space while the spinner shows, so the row does
     * not shift.
     */
    private void setTranslateLoading(boolean loading) {
        if (loading) {
            pbTranslate.setVisibility(View.VISIBLE);
            translateTextView.setVisibility(View.INVISIBLE);
        } else {
            pbTranslate.setVisibility(View.GONE);
            translateTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setTranslateText(String text) {
        this.translateTextView.setText(text);
    }

    /**
     * Used through VideoHost to reach this row's video container.
     */
    @Override
    public final AspectRatioFrameLayout getVideoLayout() {
        return videoLayout;
    }

    /**
     * Used through VideoHost to reach the thumbnail shown over the video.
     */
    @Override
    public final EscapeImageView getVideoThumbnail() {
        return videoThumbnail;
    }

    /**
     * Used through VideoHost to reach the video's loading indicator.
     */
    @Override
    public final ProgressBar getVideoProgressBar() {
        return videoProgressBar;
    }
}
