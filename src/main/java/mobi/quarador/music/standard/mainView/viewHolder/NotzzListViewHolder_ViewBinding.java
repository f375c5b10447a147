/*
 * Connects a NotzzListViewHolder to the views of one inflated list row. The constructor looks up
 * each view by resource id in the source view and writes it into the matching holder field. For
 * ten of the views it also sets a debounced click listener that forwards to the holder's single
 * onClick(View). unbind() reverses this by dropping the holder reference and nulling every view
 * field on the holder, and it may run only once per binding. The holder's fields are assigned
 * directly from here, so they must be reachable from this package.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this binding as an Unbinder can release
 * every bound view through one unbind() call.
 */
public class NotzzListViewHolder_ViewBinding implements Unbinder {
    /**
     * The bound holder. It is non-null from construction until unbind() sets it to null, and that
     * null is the marker that the binding has already been cleared.
     */
    private NotzzListViewHolder holder;
    /**
     * Each of these ten fields keeps one view that received a debounced click listener in the
     * constructor, one field per clickable view.
     */
    private View tvGoClickView;
    private View fanLayout1ClickView;
    private View fanLayout2ClickView;
    private View fanLayout3ClickView;
    private View seeStarBoardClickView;
    private View captionClickView;
    private View shareClickView;
    private View editCommentClickView;
    private View commentLayoutClickView;
    private View moreImageClickView;

    /**
     * Every lookup here is required. findRequiredView throws an IllegalStateException quoting the
     * description string when the id is absent from source, so a layout missing any of these ids
     * fails during binding instead of leaving a null field behind.
     */
    public NotzzListViewHolder_ViewBinding(NotzzListViewHolder target, View source) {
        this.holder = target;
        // findRequiredViewAsType looks up and casts in one step. If the layout has a view of the
        // wrong class under an id, for example a plain ImageView under video_thumbnail where
        // EscapeImageView is declared, binding fails with an IllegalStateException instead of
        // storing it.
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
        target.videoThumbnail = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'videoThumbnail'", EscapeImageView.class);
        target.videoProgressBar = Utils.findRequiredViewAsType(source, R.id.video_progress_bar, "field 'videoProgressBar'", ProgressBar.class);
        // These fields are typed as plain View and need no cast, so only the presence of the id is
        // checked.
        target.blurVideoView = Utils.findRequiredView(source, R.id.blur_video, "field 'blurVideoView'");
        target.vVideoShining = Utils.findRequiredView(source, R.id.video_notzz_like_shining_image, "field 'vVideoShining'");
        target.mainImageLayout = Utils.findRequiredViewAsType(source, R.id.notzz_image_layout, "field 'mainImageLayout'", RelativeLayout.class);
        target.mainImage = Utils.findRequiredViewAsType(source, R.id.notzz_image, "field 'mainImage'", EscapeImageView.class);
        target.lockLayout = Utils.findRequiredView(source, R.id.feed_lock_layout, "field 'lockLayout'");
        target.imageProgressBar = Utils.findRequiredViewAsType(source, R.id.notzz_image_progress_bar, "field 'imageProgressBar'", ProgressBar.class);
        // view is reused for each clickable entry: it carries the found view through the typed
        // cast, into its click-view field and into the listener setup.
        View view;
        // The description names both the field and the onClick method, so the error for a missing
        // id reports both bindings that depend on it.
        view = Utils.findRequiredView(source, R.id.tvGo, "field 'tvGo' and method 'onClick'");
        target.tvGo = Utils.castView(view, R.id.tvGo, "field 'tvGo'", TextView.class);
        tvGoClickView = view;
        // DebouncingOnClickListener ignores further clicks until its re-enable step has run on the
        // main thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed straight through, so the holder's single onClick must
                // tell the ten sources apart from the view it receives, for example by its id.
                target.onClick(p0);
            }
        });
        target.vImageShining = Utils.findRequiredView(source, R.id.notzz_like_shining_image, "field 'vImageShining'");
        // The three fan rows repeat the same pattern: each ConstraintLayout is both a holder field
        // and a click source, and all three forward to the same onClick.
        view = Utils.findRequiredView(source, R.id.fan_layout_1, "field 'vFan1' and method 'onClick'");
        target.vFan1 = Utils.castView(view, R.id.fan_layout_1, "field 'vFan1'", ConstraintLayout.class);
        fanLayout1ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_2, "field 'vFan2' and method 'onClick'");
        target.vFan2 = Utils.castView(view, R.id.fan_layout_2, "field 'vFan2'", ConstraintLayout.class);
        fanLayout2ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fan_layout_3, "field 'vFan3' and method 'onClick'");
        target.vFan3 = Utils.castView(view, R.id.fan_layout_3, "field 'vFan3'", ConstraintLayout.class);
        fanLayout3ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The avatar, badge and star-count views for fan slots 1 to 3 are display-only; their ids
        // use the same 1/2/3 suffix as fan_layout_1 to fan_layout_3.
        target.ivFanAvatar1 = Utils.findRequiredViewAsType(source, R.id.fan_icon_1, "field 'ivFanAvatar1'", ImageView.class);
        target.ivFanAvatar2 = Utils.findRequiredViewAsType(source, R.id.fan_icon_2, "field 'ivFanAvatar2'", ImageView.class);
        target.ivFanAvatar3 = Utils.findRequiredViewAsType(source, R.id.fan_icon_3, "field 'ivFanAvatar3'", ImageView.class);
        target.ivFanBadge1 = Utils.findRequiredViewAsType(source, R.id.sub_icon_1, "field 'ivFanBadge1'", ImageView.class);
        target.ivFanBadge2 = Utils.findRequiredViewAsType(source, R.id.sub_icon_2, "field 'ivFanBadge2'", ImageView.class);
        target.ivFanBadge3 = Utils.findRequiredViewAsType(source, R.id.sub_icon_3, "field 'ivFanBadge3'", ImageView.class);
        target.tvFanStar1 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_1, "field 'tvFanStar1'", TextView.class);
        target.tvFanStar2 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_2, "field 'tvFanStar2'", TextView.class);
        target.tvFanStar3 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_3, "field 'tvFanStar3'", TextView.class);
        // ivSeeStarBoard is stored as an ImageView field and also serves as a click source.
        view = Utils.findRequiredView(source, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard' and method 'onClick'");
        target.ivSeeStarBoard = Utils.castView(view, R.id.ivSeeStarBoard, "field 'ivSeeStarBoard'", ImageView.class);
        seeStarBoardClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.vMyLayout = Utils.findRequiredViewAsType(source, R.id.my_star_layout, "field 'vMyLayout'", ConstraintLayout.class);
        target.ivMyAvatar = Utils.findRequiredViewAsType(source, R.id.my_icon, "field 'ivMyAvatar'", ImageView.class);
        target.ivMyBadge = Utils.findRequiredViewAsType(source, R.id.my_sub_icon, "field 'ivMyBadge'", ImageView.class);
        target.tvMyStar = Utils.findRequiredViewAsType(source, R.id.my_star_count, "field 'tvMyStar'", TextView.class);
        target.ivArtistAvatar = Utils.findRequiredViewAsType(source, R.id.notzz_artist_icon, "field 'ivArtistAvatar'", ImageView.class);
        target.ivArtistBadge = Utils.findRequiredViewAsType(source, R.id.artist_badge, "field 'ivArtistBadge'", ImageView.class);
        target.ivFanFeedBadge = Utils.findRequiredViewAsType(source, R.id.ivFanFeedBadge, "field 'ivFanFeedBadge'", ImageView.class);
        target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.notzz_share_time, "field 'tvPostTime'", TextView.class);
        target.tvId = Utils.findRequiredViewAsType(source, R.id.notzz_id, "field 'tvId'", TextView.class);
        target.tvPostType = Utils.findRequiredViewAsType(source, R.id.tvPostType, "field 'tvPostType'", TextView.class);
        // The id caption is bound to the field tvArticle, so the id and the field name differ.
        // Renaming either side means changing both the lookup and the cast on the next line.
        view = Utils.findRequiredView(source, R.id.caption, "field 'tvArticle' and method 'onClick'");
        target.tvArticle = Utils.castView(view, R.id.caption, "field 'tvArticle'", TextView.class);
        captionClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tvAuthorName, "field 'tvAuthorName'", TextView.class);
        target.translateTextView = Utils.findRequiredViewAsType(source, R.id.feed_translate, "field 'translateTextView'", TextView.class);
        target.pbTranslate = Utils.findRequiredViewAsType(source, R.id.pbTranslate, "field 'pbTranslate'", ProgressBar.class);
        target.tvComment3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_3, "field 'tvComment3'", TextView.class);
        target.tvComment2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_2, "field 'tvComment2'", TextView.class);
        target.tvComment1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_1, "field 'tvComment1'", TextView.class);
        target.ivSticker3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_3, "field 'ivSticker3'", ImageView.class);
        target.ivSticker2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_2, "field 'ivSticker2'", ImageView.class);
        target.ivSticker1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_1, "field 'ivSticker1'", ImageView.class);
        target.vLikeLayout = Utils.findRequiredViewAsType(source, R.id.notzz_like_layout, "field 'vLikeLayout'", LinearLayout.class);
        target.ivStar = Utils.findRequiredViewAsType(source, R.id.notzz_like_image, "field 'ivStar'", ImageView.class);
        target.tvStarCount = Utils.findRequiredViewAsType(source, R.id.notzz_like_count, "field 'tvStarCount'", TextView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.notzz_comment_count, "field 'tvCommentCount'", TextView.class);
        // The share image is kept as ivShare and also forwards its clicks to onClick.
        view = Utils.findRequiredView(source, R.id.feed_share_social_image, "field 'ivShare' and method 'onClick'");
        target.ivShare = Utils.castView(view, R.id.feed_share_social_image, "field 'ivShare'", ImageView.class);
        shareClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTapHere = Utils.findRequiredViewAsType(source, R.id.tvTapHere, "field 'tvTapHere'", TextView.class);
        // From here on, the descriptions name only a method. These three views get a click
        // listener but no holder field, so the holder can reach them only through the view passed
        // to onClick.
        view = Utils.findRequiredView(source, R.id.notzz_edit_comment_layout, "method 'onClick'");
        editCommentClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.notzz_comment_layout, "method 'onClick'");
        commentLayoutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_image, "method 'onClick'");
        moreImageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The holder is read once into a local, so the null check and the clearing below act on
        // the same reference after the field itself is reset.
        NotzzListViewHolder target = this.holder;
        // A second unbind() finds holder null and throws, so each binding can be released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views are nulled, so any later call already sees the
        // binding as cleared.
        this.holder = null;

        // Each view field assigned in the constructor is nulled here in the same order it was
        // bound, including clickable ones such as tvGo and ivShare.
        target.videoLayout = null;
        target.videoThumbnail = null;
        target.videoProgressBar = null;
        target.blurVideoView = null;
        target.vVideoShining = null;
        target.mainImageLayout = null;
        target.mainImage = null;
        target.lockLayout = null;
        target.imageProgressBar = null;
        target.tvGo = null;
        target.vImageShining = null;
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
        target.vLikeLayout = null;
        target.ivStar = null;
        target.tvStarCount = null;
        target.tvCommentCount = null;
        target.ivShare = null;
        target.tvTapHere = null;
    }
}
