/*
 * Binds a FanFeedHolder to its item layout with Butter Knife. The constructor looks up every view
 * by id, stores it in the holder's fields and sends the clickable ones to the holder's single
 * onClick, and unbind undoes all of it. Each binding must be unbound exactly once, since unbind
 * drops every reference and fails on a second call.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;

import quarador.android.a878.R;

public class FanFeedHolder_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private FanFeedHolder target;

    /**
     * Each clickable view is also kept here, so unbind can remove its listener even where the
     * holder has no field for it, as with the caption.
     */
    private View view_video_layout;
    private View view_image_group_view;
    private View view_tvViewComments;
    private View view_caption;
    private View view_notzz_comment_layout;
    private View view_notzz_edit_comment_layout;
    private View view_artist_repost_image;
    private View view_feed_share_social_image;
    private View view_more_image;
    private View view_fan_layout_1;
    private View view_fan_layout_2;
    private View view_fan_layout_3;
    private View view_notzz_artist_icon;
    private View view_my_star_layout;
    private View view_notzz_like_layout;
    private View view_see_more_fans_button;

    /**
     * If a required view is missing from source or has the wrong class, IllegalStateException is
     * thrown with the field or method from the description string. The lookups stop there, leaving
     * the holder partly filled.
     */
    public FanFeedHolder_ViewBinding(final FanFeedHolder target, View source) {
        this.target = target;

        // One local is reused for every clickable view; each block finds, casts and stores the
        // view, then attaches a listener.
        View view;
        // videoLayout is an AspectRatioFrameLayout, and castView checks the class before the
        // assignment.
        view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
        target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        view_video_layout = view;
        // Debounced against repeated taps. The listener keeps a reference to target, which is why
        // unbind clears it. All sixteen clickable views share the holder's onClick, which must
        // tell them apart by the id of the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The image group is both a holder field and a click source, like the video layout.
        view = Utils.findRequiredView(source, R.id.image_group_view, "field 'vImageGroup' and method 'onClick'");
        target.vImageGroup = Utils.castView(view, R.id.image_group_view, "field 'vImageGroup'", RelativeLayout.class);
        view_image_group_view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The comments link is clickable and is kept as tvViewComments.
        view = Utils.findRequiredView(source, R.id.tvViewComments, "field 'tvViewComments' and method 'onClick'");
        target.tvViewComments = Utils.castView(view, R.id.tvViewComments, "field 'tvViewComments'", TextView.class);
        view_tvViewComments = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The caption, comment layout, edit comment layout and artist icon are bound only for
        // clicks; the holder has no field for them.
        view = Utils.findRequiredView(source, R.id.caption, "method 'onClick'");
        view_caption = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Click-only, like the caption.
        view = Utils.findRequiredView(source, R.id.notzz_comment_layout, "method 'onClick'");
        view_notzz_comment_layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.notzz_edit_comment_layout, "method 'onClick'");
        view_notzz_edit_comment_layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.artist_repost_image, "field 'ivRepostButton' and method 'onClick'");
        target.ivRepostButton = Utils.castView(view, R.id.artist_repost_image, "field 'ivRepostButton'", ImageView.class);
        view_artist_repost_image = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivShare and ivMoreButton must be ImageViews; changing the layout to another class makes
        // castView throw.
        view = Utils.findRequiredView(source, R.id.feed_share_social_image, "field 'ivShare' and method 'onClick'");
        target.ivShare = Utils.castView(view, R.id.feed_share_social_image, "field 'ivShare'", ImageView.class);
        view_feed_share_social_image = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_image, "field 'ivMoreButton' and method 'onClick'");
        target.ivMoreButton = Utils.castView(view, R.id.more_image, "field 'ivMoreButton'", ImageView.class);
        view_more_image = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The three fan rows are stored as plain Views with no cast, so any layout type passes.
        view = Utils.findRequiredView(source, R.id.fan_layout_1, "field 'vFan1' and method 'onClick'");
        target.vFan1 = view;
        view_fan_layout_1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_2, "field 'vFan2' and method 'onClick'");
        target.vFan2 = view;
        view_fan_layout_2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_3, "field 'vFan3' and method 'onClick'");
        target.vFan3 = view;
        view_fan_layout_3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Click-only, with no holder field.
        view = Utils.findRequiredView(source, R.id.notzz_artist_icon, "method 'onClick'");
        view_notzz_artist_icon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // vMyLayout and vLikeLayout are plain Views, like the fan rows.
        view = Utils.findRequiredView(source, R.id.my_star_layout, "field 'vMyLayout' and method 'onClick'");
        target.vMyLayout = view;
        view_my_star_layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.notzz_like_layout, "field 'vLikeLayout' and method 'onClick'");
        target.vLikeLayout = view;
        view_notzz_like_layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // This is the last clickable view. The field name ivSeeStarBoard differs from the id
        // see_more_fans_button, so search by id when tracing its clicks.
        view = Utils.findRequiredView(source, R.id.see_more_fans_button, "field 'ivSeeStarBoard' and method 'onClick'");
        target.ivSeeStarBoard = Utils.castView(view, R.id.see_more_fans_button, "field 'ivSeeStarBoard'", ImageView.class);
        view_see_more_fans_button = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here on the views are display-only: findRequiredViewAsType finds and casts in one
        // call, and no listener is set.
        target.ivSubscribeBadge = Utils.findRequiredViewAsType(source, R.id.subscribe_badge, "field 'ivSubscribeBadge'", ImageView.class);
        // ivMainImage is bound to id im_group and is an EscapeImageView, as is ivVideoThumbnail.
        target.ivMainImage = Utils.findRequiredViewAsType(source, R.id.im_group, "field 'ivMainImage'", EscapeImageView.class);
        target.tvStarCount = Utils.findRequiredViewAsType(source, R.id.star_cout_txt, "field 'tvStarCount'", TextView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.comment_cout_txt, "field 'tvCommentCount'", TextView.class);
        target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.art_post_time, "field 'tvPostTime'", TextView.class);
        target.vVideoGroup = Utils.findRequiredViewAsType(source, R.id.video_group_view, "field 'vVideoGroup'", RelativeLayout.class);
        target.ivVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.notzz_video_thumbnail, "field 'ivVideoThumbnail'", EscapeImageView.class);
        // The video and image progress bars must be ProgressBars, or the lookup throws.
        target.pbVideo = Utils.findRequiredViewAsType(source, R.id.notzz_pb_video, "field 'pbVideo'", ProgressBar.class);
        // TextureFull and vImageLock are taken as plain Views, with no type check.
        target.TextureFull = Utils.findRequiredView(source, R.id.blur_video, "field 'TextureFull'");
        target.pbImage = Utils.findRequiredViewAsType(source, R.id.notzz_pb_image, "field 'pbImage'", ProgressBar.class);
        // Fan avatars, badges and star counts come in threes, numbered like the three fan rows
        // above.
        target.ivFanAvatar1 = Utils.findRequiredViewAsType(source, R.id.fan_avatar_1, "field 'ivFanAvatar1'", ImageView.class);
        target.ivFanAvatar2 = Utils.findRequiredViewAsType(source, R.id.fan_avatar_2, "field 'ivFanAvatar2'", ImageView.class);
        target.ivFanAvatar3 = Utils.findRequiredViewAsType(source, R.id.fan_avatar_3, "field 'ivFanAvatar3'", ImageView.class);
        target.ivFanBadge1 = Utils.findRequiredViewAsType(source, R.id.fan_badge_1, "field 'ivFanBadge1'", ImageView.class);
        target.ivFanBadge2 = Utils.findRequiredViewAsType(source, R.id.fan_badge_2, "field 'ivFanBadge2'", ImageView.class);
        target.ivFanBadge3 = Utils.findRequiredViewAsType(source, R.id.fan_badge_3, "field 'ivFanBadge3'", ImageView.class);
        target.tvFanStar1 = Utils.findRequiredViewAsType(source, R.id.star_board_1, "field 'tvFanStar1'", TextView.class);
        target.tvFanStar2 = Utils.findRequiredViewAsType(source, R.id.star_board_2, "field 'tvFanStar2'", TextView.class);
        target.tvFanStar3 = Utils.findRequiredViewAsType(source, R.id.star_board_3, "field 'tvFanStar3'", TextView.class);
        // Comment texts one to three; their sticker ImageViews are bound last.
        target.tvComment1 = Utils.findRequiredViewAsType(source, R.id.notzz_tv_comments1, "field 'tvComment1'", TextView.class);
        target.tvComment2 = Utils.findRequiredViewAsType(source, R.id.notzz_tv_comments2, "field 'tvComment2'", TextView.class);
        target.tvComment3 = Utils.findRequiredViewAsType(source, R.id.notzz_tv_comments3, "field 'tvComment3'", TextView.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tvId'", TextView.class);
        target.tvPostType = Utils.findRequiredViewAsType(source, R.id.notzz_type, "field 'tvPostType'", TextView.class);
        target.tvArticle = Utils.findRequiredViewAsType(source, R.id.notzz_caption_tv, "field 'tvArticle'", TextView.class);
        target.tvTranslate = Utils.findRequiredViewAsType(source, R.id.notzz_translate_view, "field 'tvTranslate'", TextView.class);
        target.pbTranslate = Utils.findRequiredViewAsType(source, R.id.notzz_progress_translate, "field 'pbTranslate'", ProgressBar.class);
        target.vImageLock = Utils.findRequiredView(source, R.id.notzz_lock_icon, "field 'vImageLock'");
        target.ivMyAvatar = Utils.findRequiredViewAsType(source, R.id.notzz_my_avatar_iv, "field 'ivMyAvatar'", ImageView.class);
        target.ivMyBadge = Utils.findRequiredViewAsType(source, R.id.my_badge, "field 'ivMyBadge'", ImageView.class);
        target.tvMyStar = Utils.findRequiredViewAsType(source, R.id.notzz_my_like_tv, "field 'tvMyStar'", TextView.class);
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.ivStar, "field 'ivStar'", ImageView.class);
        target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvAuthorName'", TextView.class);
        // ivAuthorAvatar is bound to id artist_pic_layout and must be an ImageView there.
        target.ivAuthorAvatar = Utils.findRequiredViewAsType(source, R.id.artist_pic_layout, "field 'ivAuthorAvatar'", ImageView.class);
        target.ivImageShiningStar = Utils.findRequiredViewAsType(source, R.id.ivImageShiningStar, "field 'ivImageShiningStar'", ImageView.class);
        target.ivVideoShiningStar = Utils.findRequiredViewAsType(source, R.id.ivVideoShiningStar, "field 'ivVideoShiningStar'", ImageView.class);
        // pbLoadStarBoard is an AVLoadingIndicatorView bound to id fan_error_view.
        target.pbLoadStarBoard = Utils.findRequiredViewAsType(source, R.id.fan_error_view, "field 'pbLoadStarBoard'", AVLoadingIndicatorView.class);
        // The three sticker lookups are the last ones; a missing sticker view still aborts the
        // whole constructor.
        target.ivSticker1 = Utils.findRequiredViewAsType(source, R.id.notzz_iv_comment_sticker1, "field 'ivSticker1'", ImageView.class);
        target.ivSticker2 = Utils.findRequiredViewAsType(source, R.id.notzz_iv_comment_sticker2, "field 'ivSticker2'", ImageView.class);
        target.ivSticker3 = Utils.findRequiredViewAsType(source, R.id.notzz_iv_comment_sticker3, "field 'ivSticker3'", ImageView.class);
    }

    /**
     * Must run once, before the holder's views are thrown away; it removes the holder's view
     * references and the listeners that point back at it.
     */
    @Override
    public void unbind() {
        FanFeedHolder target = this.target;
        // A second call fails fast rather than acting on cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding counts as released even if a later step throws.
        this.target = null;

        // Every field the constructor set on the holder is nulled, including the clickable ones,
        // so the holder no longer keeps the item's views.
        target.ivSubscribeBadge = null;
        target.ivMainImage = null;
        target.tvStarCount = null;
        target.tvCommentCount = null;
        target.tvPostTime = null;
        target.vVideoGroup = null;
        target.vImageGroup = null;
        target.videoLayout = null;
        target.ivVideoThumbnail = null;
        target.pbVideo = null;
        target.TextureFull = null;
        target.pbImage = null;
        target.ivFanAvatar1 = null;
        target.ivFanAvatar2 = null;
        target.ivFanAvatar3 = null;
        target.ivFanBadge1 = null;
        target.ivFanBadge2 = null;
        target.ivFanBadge3 = null;
        target.tvFanStar1 = null;
        target.tvFanStar2 = null;
        target.tvFanStar3 = null;
        target.tvComment1 = null;
        target.tvComment2 = null;
        target.tvComment3 = null;
        target.tvId = null;
        target.tvPostType = null;
        target.tvArticle = null;
        target.tvTranslate = null;
        target.tvViewComments = null;
        target.ivRepostButton = null;
        target.pbTranslate = null;
        target.vFan1 = null;
        target.vFan2 = null;
        target.vFan3 = null;
        target.vLikeLayout = null;
        target.vImageLock = null;
        target.ivMyAvatar = null;
        target.vMyLayout = null;
        target.ivMyBadge = null;
        target.tvMyStar = null;
        target.ivStar = null;
        target.ivShare = null;
        target.ivMoreButton = null;
        target.tvAuthorName = null;
        target.ivAuthorAvatar = null;
        target.ivImageShiningStar = null;
        target.ivVideoShiningStar = null;
        target.pbLoadStarBoard = null;
        target.ivSeeStarBoard = null;
        target.ivSticker1 = null;
        target.ivSticker2 = null;
        target.ivSticker3 = null;

        // Listeners are removed after the fields; each one holds the holder, so leaving them on
        // would keep it reachable from the views.
        view_video_layout.setOnClickListener(null);
        view_video_layout = null;

        view_image_group_view.setOnClickListener(null);
        view_image_group_view = null;

        view_tvViewComments.setOnClickListener(null);
        view_tvViewComments = null;

        // The caption has no holder field, so this is the only reference to it that unbind must
        // clear.
        view_caption.setOnClickListener(null);
        view_caption = null;

        view_notzz_comment_layout.setOnClickListener(null);
        view_notzz_comment_layout = null;

        view_notzz_edit_comment_layout.setOnClickListener(null);
        view_notzz_edit_comment_layout = null;

        view_artist_repost_image.setOnClickListener(null);
        view_artist_repost_image = null;

        view_feed_share_social_image.setOnClickListener(null);
        view_feed_share_social_image = null;

        view_more_image.setOnClickListener(null);
        view_more_image = null;

        view_fan_layout_1.setOnClickListener(null);
        view_fan_layout_1 = null;

        view_fan_layout_2.setOnClickListener(null);
        view_fan_layout_2 = null;

        view_fan_layout_3.setOnClickListener(null);
        view_fan_layout_3 = null;

        view_notzz_artist_icon.setOnClickListener(null);
        view_notzz_artist_icon = null;

        view_my_star_layout.setOnClickListener(null);
        view_my_star_layout = null;

        view_notzz_like_layout.setOnClickListener(null);
        view_notzz_like_layout = null;

        // Last of the sixteen clickable views set in the constructor; a new clickable view needs
        // an entry in both places.
        view_see_more_fans_button.setOnClickListener(null);
        view_see_more_fans_button = null;
    }
}
