/*
 * Connects the single-post screen's layout to NotzzSinglePageActivity. The constructor looks up 49
 * views from source into activity fields. It gives 15 views a debounced click listener that
 * forwards to the activity's one onClick method. The lookups throw as soon as an id is missing or
 * has an unexpected class, so the layout must contain every id listed here. unbind first nulls all
 * 49 activity fields. It then uses the 15 binder fields to detach each listener, including the
 * four click-only views that have no activity field.
 */
package mobi.quarador.music.standard;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;

public class NotzzSinglePageActivity_ViewBinding implements Unbinder {
    /**
     * Activity being filled; unbind nulls this field first, so a repeated unbind call is a no-op.
     */
    private NotzzSinglePageActivity target;
    /**
     * Binder-side references to the 15 clickable views, kept only so unbind can clear their
     * listeners.
     */
    private View viewVideoLayout;
    private View viewMainImageLayout;
    private View viewTvGo;
    private View viewFan1;
    private View viewFan2;
    private View viewFan3;
    private View viewIvSeeStarBoard;
    private View viewMyLayout;
    private View viewIvArtistAvatar;
    private View viewTvArticle;
    private View viewIvShare;
    private View viewCommentLayout;
    private View viewLikeLayout;
    private View viewEditCommentLayout;
    private View viewMoreImage;

    public NotzzSinglePageActivity_ViewBinding(final NotzzSinglePageActivity target, View source) {
        this.target = target;
        // videoLayout is both an activity field and a click source, so it is found once as a View,
        // then cast to AspectRatioFrameLayout and stored in the binder as well.
        View view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
        target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        this.viewVideoLayout = view;
        // The debouncing listener ignores clicks that arrive before the main thread re-enables
        // clicking after the previous one; the clicked view is passed through unchanged so onClick
        // can tell the sources apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        // findRequiredViewAsType finds the view and casts it in one step, so a view of another
        // class fails here, with the quoted field name in the message, rather than later inside
        // the activity.
        target.videoThumbnail = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'videoThumbnail'", EscapeImageView.class);
        target.videoProgressBar = Utils.findRequiredViewAsType(source, R.id.video_progress_bar, "field 'videoProgressBar'", ProgressBar.class);
        // blurVideoView is kept as a plain View, like lockLayout, vFan1 to vFan3 and vMyLayout, so
        // its class is not checked.
        target.blurVideoView = Utils.findRequiredView(source, R.id.blur_video, "field 'blurVideoView'");
        target.videoShiningImage = Utils.findRequiredViewAsType(source, R.id.video_notzz_like_shining_image, "field 'videoShiningImage'", ImageView.class);
        // The local view variable is reused for each clickable view. Each reuse overwrites the
        // previous reference, which survives only in its binder field.
        view = Utils.findRequiredView(source, R.id.notzz_image_layout, "field 'mainImageLayout' and method 'onClick'");
        target.mainImageLayout = Utils.castView(view, R.id.notzz_image_layout, "field 'mainImageLayout'", RelativeLayout.class);
        this.viewMainImageLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        target.mainImage = Utils.findRequiredViewAsType(source, R.id.notzz_image, "field 'mainImage'", EscapeImageView.class);
        target.lockLayout = Utils.findRequiredView(source, R.id.feed_lock_layout, "field 'lockLayout'");
        target.imageProgressBar = Utils.findRequiredViewAsType(source, R.id.notzz_image_progress_bar, "field 'imageProgressBar'", ProgressBar.class);
        target.ivImageShiningStar = Utils.findRequiredViewAsType(source, R.id.notzz_like_shining_image, "field 'ivImageShiningStar'", ImageView.class);
        // tvGo follows the same find, cast, store and listen sequence as videoLayout.
        view = Utils.findRequiredView(source, R.id.tvGo, "field 'tvGo' and method 'onClick'");
        target.tvGo = Utils.castView(view, R.id.tvGo, "field 'tvGo'", TextView.class);
        this.viewTvGo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The fan rows use ids fan_layout_1 to fan_layout_3 and are stored uncast. The suffix
        // digit pairs each row with the avatar, badge and star-count views bound just below.
        view = Utils.findRequiredView(source, R.id.fan_layout_1, "field 'vFan1' and method 'onClick'");
        target.vFan1 = view;
        this.viewFan1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_2, "field 'vFan2' and method 'onClick'");
        target.vFan2 = view;
        this.viewFan2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_3, "field 'vFan3' and method 'onClick'");
        target.vFan3 = view;
        this.viewFan3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These nine lookups attach no listeners; only the row layouts above respond to clicks.
        target.ivFanAvatar1 = Utils.findRequiredViewAsType(source, R.id.fan_icon_1, "field 'ivFanAvatar1'", ImageView.class);
        target.ivFanAvatar2 = Utils.findRequiredViewAsType(source, R.id.fan_icon_2, "field 'ivFanAvatar2'", ImageView.class);
        target.ivFanAvatar3 = Utils.findRequiredViewAsType(source, R.id.fan_icon_3, "field 'ivFanAvatar3'", ImageView.class);
        target.ivFanBadge1 = Utils.findRequiredViewAsType(source, R.id.sub_icon_1, "field 'ivFanBadge1'", ImageView.class);
        target.ivFanBadge2 = Utils.findRequiredViewAsType(source, R.id.sub_icon_2, "field 'ivFanBadge2'", ImageView.class);
        target.ivFanBadge3 = Utils.findRequiredViewAsType(source, R.id.sub_icon_3, "field 'ivFanBadge3'", ImageView.class);
        target.tvFanStar1 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_1, "field 'tvFanStar1'", TextView.class);
        target.tvFanStar2 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_2, "field 'tvFanStar2'", TextView.class);
        target.tvFanStar3 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_3, "field 'tvFanStar3'", TextView.class);
        // ivSeeStarBoard is clickable and is cast to ImageView before it is stored.
        view = Utils.findRequiredView(source, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard' and method 'onClick'");
        target.ivSeeStarBoard = Utils.castView(view, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard'", ImageView.class);
        this.viewIvSeeStarBoard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // my_star_layout is stored as a plain View in vMyLayout. Its avatar, badge and star count
        // follow without listeners.
        view = Utils.findRequiredView(source, R.id.my_star_layout, "field 'vMyLayout' and method 'onClick'");
        target.vMyLayout = view;
        this.viewMyLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivMyAvatar = Utils.findRequiredViewAsType(source, R.id.my_icon, "field 'ivMyAvatar'", ImageView.class);
        target.ivMyBadge = Utils.findRequiredViewAsType(source, R.id.my_sub_icon, "field 'ivMyBadge'", ImageView.class);
        target.tvMyStar = Utils.findRequiredViewAsType(source, R.id.my_star_count, "field 'tvMyStar'", TextView.class);
        // The artist avatar is clickable, but the artist badge bound next to it is not.
        view = Utils.findRequiredView(source, R.id.notzz_artist_icon, "field 'ivArtistAvatar' and method 'onClick'");
        target.ivArtistAvatar = Utils.castView(view, R.id.notzz_artist_icon, "field 'ivArtistAvatar'", ImageView.class);
        this.viewIvArtistAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivArtistBadge = Utils.findRequiredViewAsType(source, R.id.artist_badge, "field 'ivArtistBadge'", ImageView.class);
        target.ivFanFeedBadge = Utils.findRequiredViewAsType(source, R.id.ivFanFeedBadge, "field 'ivFanFeedBadge'", ImageView.class);
        target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.notzz_share_time, "field 'tvPostTime'", TextView.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.notzz_id, "field 'tvId'", TextView.class);
        target.tvPostType = Utils.findRequiredViewAsType(source, R.id.tvPostType, "field 'tvPostType'", TextView.class);
        // The layout id caption is bound to the field tvArticle. A search that finds one name may
        // not show the link to the other.
        view = Utils.findRequiredView(source, R.id.caption, "field 'tvArticle' and method 'onClick'");
        target.tvArticle = Utils.castView(view, R.id.caption, "field 'tvArticle'", TextView.class);
        this.viewTvArticle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tvAuthorName, "field 'tvAuthorName'", TextView.class);
        target.translateTextView = Utils.findRequiredViewAsType(source, R.id.feed_translate, "field 'translateTextView'", TextView.class);
        target.pbTranslate = Utils.findRequiredViewAsType(source, R.id.pbTranslate, "field 'pbTranslate'", ProgressBar.class);
        // The comment text and sticker views are bound from 3 down to 1. Each lookup is
        // independent of the others, so a missing id stops the constructor at the first failure in
        // this order.
        target.tvComment3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_3, "field 'tvComment3'", TextView.class);
        target.tvComment2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_2, "field 'tvComment2'", TextView.class);
        target.tvComment1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_1, "field 'tvComment1'", TextView.class);
        target.ivSticker3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_3, "field 'ivSticker3'", ImageView.class);
        target.ivSticker2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_2, "field 'ivSticker2'", ImageView.class);
        target.ivSticker1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_1, "field 'ivSticker1'", ImageView.class);
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.notzz_like_image, "field 'ivStar'", ImageView.class);
        target.tvStarCount = Utils.findRequiredViewAsType(source, R.id.notzz_like_count, "field 'tvStarCount'", TextView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.notzz_comment_count, "field 'tvCommentCount'", TextView.class);
        // The share image is the last view that gets both a field and a listener.
        view = Utils.findRequiredView(source, R.id.feed_share_social_image, "field 'ivShare' and method 'onClick'");
        target.ivShare = Utils.castView(view, R.id.feed_share_social_image, "field 'ivShare'", ImageView.class);
        this.viewIvShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // swipeRefreshLayout is only stored. Any refresh handling is not attached by this binder.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        // From here on, the four views are click-only. Their description names just the method, no
        // activity field is set, and the binder field is their only stored reference.
        view = Utils.findRequiredView(source, R.id.notzz_comment_layout, "method 'onClick'");
        this.viewCommentLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.notzz_like_layout, "method 'onClick'");
        this.viewLikeLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.notzz_edit_comment_layout, "method 'onClick'");
        this.viewEditCommentLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_image, "method 'onClick'");
        this.viewMoreImage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the target to a local and then nulling it is what makes a second call find null
        // and skip everything.
        NotzzSinglePageActivity target = this.target;
        if(target != null) {
            this.target = null;
            // The activity fields are cleared in the same order in which they were bound.
            target.videoLayout = null;
            target.videoThumbnail = null;
            target.videoProgressBar = null;
            target.blurVideoView = null;
            target.videoShiningImage = null;
            target.mainImageLayout = null;
            target.mainImage = null;
            target.lockLayout = null;
            target.imageProgressBar = null;
            target.ivImageShiningStar = null;
            target.tvGo = null;
            target.vFan1 = null;
            target.vFan2 = null;
            target.vFan3 = null;
            target.ivFanAvatar1 = null;
            target.ivFanAvatar2 = null;
            target.ivFanAvatar3 = null;
            target.ivFanBadge1 = null;
            target.ivFanBadge2 = null;
            target.ivFanBadge3 = null;
            target.tvFanStar1 = null;
            target.tvFanStar2 = null;
            target.tvFanStar3 = null;
            target.ivSeeStarBoard = null;
            target.vMyLayout = null;
            target.ivMyAvatar = null;
            target.ivMyBadge = null;
            target.tvMyStar = null;
            target.ivArtistAvatar = null;
            target.ivArtistBadge = null;
            target.ivFanFeedBadge = null;
            target.tvPostTime = null;
            target.tvId = null;
            target.tvPostType = null;
            target.tvArticle = null;
            target.tvAuthorName = null;
            target.translateTextView = null;
            target.pbTranslate = null;
            target.tvComment3 = null;
            target.tvComment2 = null;
            target.tvComment1 = null;
            target.ivSticker3 = null;
            target.ivSticker2 = null;
            target.ivSticker1 = null;
            target.ivStar = null;
            target.tvStarCount = null;
            target.tvCommentCount = null;
            target.ivShare = null;
            target.swipeRefreshLayout = null;
            // Next, each of the 15 clickable views loses its listener. This step reads only binder
            // fields, which the activity-field block above does not touch, so the two blocks do
            // not depend on each other's order.
            this.viewVideoLayout.setOnClickListener(null);
            this.viewVideoLayout = null;
            this.viewMainImageLayout.setOnClickListener(null);
            this.viewMainImageLayout = null;
            this.viewTvGo.setOnClickListener(null);
            this.viewTvGo = null;
            this.viewFan1.setOnClickListener(null);
            this.viewFan1 = null;
            this.viewFan2.setOnClickListener(null);
            this.viewFan2 = null;
            this.viewFan3.setOnClickListener(null);
            this.viewFan3 = null;
            this.viewIvSeeStarBoard.setOnClickListener(null);
            this.viewIvSeeStarBoard = null;
            this.viewMyLayout.setOnClickListener(null);
            this.viewMyLayout = null;
            this.viewIvArtistAvatar.setOnClickListener(null);
            this.viewIvArtistAvatar = null;
            this.viewTvArticle.setOnClickListener(null);
            this.viewTvArticle = null;
            this.viewIvShare.setOnClickListener(null);
            this.viewIvShare = null;
            this.viewCommentLayout.setOnClickListener(null);
            this.viewCommentLayout = null;
            this.viewLikeLayout.setOnClickListener(null);
            this.viewLikeLayout = null;
            this.viewEditCommentLayout.setOnClickListener(null);
            this.viewEditCommentLayout = null;
            this.viewMoreImage.setOnClickListener(null);
            this.viewMoreImage = null;
        }
    }
}
