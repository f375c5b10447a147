/*
 * Binds the views of a TutorialActivity's layout into that activity's fields and routes clicks on
 * five of them to its onClick method, then undoes all of it in unbind. The constructor runs once
 * against the inflated source view. Every lookup is required, so a missing id or a view of the
 * wrong class stops binding with an exception whose text names the field or method from the
 * description string. References to the five clickable views are kept here, apart from the target,
 * because two of them have no field on the activity and unbind must still detach their listeners.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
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

public class TutorialActivity_ViewBinding implements Unbinder {
	/**
	 * Holds the bound activity until unbind; null afterwards marks the binding as cleared.
	 */
	private TutorialActivity target;
	/**
	 * These five fields exist so that unbind can remove the click listeners attached in the
	 * constructor.
	 */
	private View videoLayoutView;
	private View imageLayoutView;
	private View captionView;
	private View commentLayoutView;
	private View editCommentLayoutView;

	public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
		this.target = target;

		View view;
		// Views that get both a field and a listener are fetched untyped first and then cast, so
		// the same reference is stored on the target and given the listener.
		view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClick'");
		target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
		videoLayoutView = view;
		// DebouncingOnClickListener forwards the click through doClick and ignores further clicks
		// until it re-enables itself, so a quick double tap reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// findRequiredViewAsType does the lookup and the type check in one call, for views that
		// need only a field.
		target.videoThumbnail = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'videoThumbnail'", EscapeImageView.class);
		target.videoProgressBar = Utils.findRequiredViewAsType(source, R.id.video_progress_bar, "field 'videoProgressBar'", ProgressBar.class);
		target.videoShiningImage = Utils.findRequiredViewAsType(source, R.id.video_notzz_like_shining_image, "field 'videoShiningImage'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.notzz_image_layout, "field 'mainImageLayout' and method 'onClick'");
		target.mainImageLayout = Utils.castView(view, R.id.notzz_image_layout, "field 'mainImageLayout'", RelativeLayout.class);
		imageLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mainImage = Utils.findRequiredViewAsType(source, R.id.notzz_image, "field 'mainImage'", EscapeImageView.class);
		// lockLayout and the fan layouts are kept as plain View, so no cast is performed for them.
		target.lockLayout = Utils.findRequiredView(source, R.id.feed_lock_layout, "field 'lockLayout'");
		target.imageProgressBar = Utils.findRequiredViewAsType(source, R.id.notzz_image_progress_bar, "field 'imageProgressBar'", ProgressBar.class);
		target.ivImageShiningStar = Utils.findRequiredViewAsType(source, R.id.notzz_like_shining_image, "field 'ivImageShiningStar'", ImageView.class);
		// The three fan slots are bound as parallel sets of layout, avatar, badge and star count,
		// numbered 1 to 3.
		target.vFan1 = Utils.findRequiredView(source, R.id.fan_layout_1, "field 'vFan1'");
		target.vFan2 = Utils.findRequiredView(source, R.id.fan_layout_2, "field 'vFan2'");
		target.vFan3 = Utils.findRequiredView(source, R.id.fan_layout_3, "field 'vFan3'");
		target.ivFanAvatar1 = Utils.findRequiredViewAsType(source, R.id.fan_icon_1, "field 'ivFanAvatar1'", ImageView.class);
		target.ivFanAvatar2 = Utils.findRequiredViewAsType(source, R.id.fan_icon_2, "field 'ivFanAvatar2'", ImageView.class);
		target.ivFanAvatar3 = Utils.findRequiredViewAsType(source, R.id.fan_icon_3, "field 'ivFanAvatar3'", ImageView.class);
		target.ivFanBadge1 = Utils.findRequiredViewAsType(source, R.id.sub_icon_1, "field 'ivFanBadge1'", ImageView.class);
		target.ivFanBadge2 = Utils.findRequiredViewAsType(source, R.id.sub_icon_2, "field 'ivFanBadge2'", ImageView.class);
		target.ivFanBadge3 = Utils.findRequiredViewAsType(source, R.id.sub_icon_3, "field 'ivFanBadge3'", ImageView.class);
		target.tvFanStar1 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_1, "field 'tvFanStar1'", TextView.class);
		target.tvFanStar2 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_2, "field 'tvFanStar2'", TextView.class);
		target.tvFanStar3 = Utils.findRequiredViewAsType(source, R.id.fan_star_count_3, "field 'tvFanStar3'", TextView.class);
		target.ivSeeStarBoard = Utils.findRequiredViewAsType(source, R.id.see_more_fans_button, "field 'ivSeeStarBoard'", ImageView.class);
		target.vMyLayout = Utils.findRequiredView(source, R.id.my_star_layout, "field 'vMyLayout'");
		target.ivMyAvatar = Utils.findRequiredViewAsType(source, R.id.my_icon, "field 'ivMyAvatar'", ImageView.class);
		target.ivMyBadge = Utils.findRequiredViewAsType(source, R.id.my_sub_icon, "field 'ivMyBadge'", ImageView.class);
		target.tvMyStar = Utils.findRequiredViewAsType(source, R.id.my_star_count, "field 'tvMyStar'", TextView.class);
		target.ivArtistAvatar = Utils.findRequiredViewAsType(source, R.id.notzz_artist_icon, "field 'ivArtistAvatar'", ImageView.class);
		target.ivArtistBadge = Utils.findRequiredViewAsType(source, R.id.artist_badge, "field 'ivArtistBadge'", ImageView.class);
		target.ivFanFeedBadge = Utils.findRequiredViewAsType(source, R.id.ivFanFeedBadge, "field 'ivFanFeedBadge'", ImageView.class);
		target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.notzz_share_time, "field 'tvPostTime'", TextView.class);
		view = Utils.findRequiredView(source, R.id.caption, "field 'tvArticle' and method 'onClick'");
		target.tvArticle = Utils.castView(view, R.id.caption, "field 'tvArticle'", TextView.class);
		captionView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tvAuthorName, "field 'tvAuthorName'", TextView.class);
		// Comments and stickers are bound in reverse numbering; the order has no effect because
		// each lookup is independent.
		target.tvComment3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_3, "field 'tvComment3'", TextView.class);
		target.tvComment2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_2, "field 'tvComment2'", TextView.class);
		target.tvComment1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_1, "field 'tvComment1'", TextView.class);
		target.ivSticker3 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_3, "field 'ivSticker3'", ImageView.class);
		target.ivSticker2 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_2, "field 'ivSticker2'", ImageView.class);
		target.ivSticker1 = Utils.findRequiredViewAsType(source, R.id.notzz_comment_articon_1, "field 'ivSticker1'", ImageView.class);
		target.ivStar = Utils.findRequiredViewAsType(source, R.id.notzz_like_image, "field 'ivStar'", ImageView.class);
		target.tvStarCount = Utils.findRequiredViewAsType(source, R.id.notzz_like_count, "field 'tvStarCount'", TextView.class);
		target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.notzz_comment_count, "field 'tvCommentCount'", TextView.class);
		target.ivShare = Utils.findRequiredViewAsType(source, R.id.feed_share_social_image, "field 'ivShare'", ImageView.class);
		target.tvWelcomeTitle = Utils.findRequiredViewAsType(source, R.id.tvWelcomeTitle, "field 'tvWelcomeTitle'", TextView.class);
		target.tvWelcome = Utils.findRequiredViewAsType(source, R.id.tvWelcome, "field 'tvWelcome'", TextView.class);
		target.tvTapHere = Utils.findRequiredViewAsType(source, R.id.tvTapHere, "field 'tvTapHere'", TextView.class);
		target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", ConstraintLayout.class);
		target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
		target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
		target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);

		// These two views are bound only for their click handler; the activity has no field for
		// them, so the reference lives only in this class.
		commentLayoutView = Utils.findRequiredView(source, R.id.notzz_comment_layout, "method 'onClick'");
		commentLayoutView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		editCommentLayoutView = Utils.findRequiredView(source, R.id.notzz_edit_comment_layout, "method 'onClick'");
		editCommentLayoutView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind() {
		// Copies and clears the target first, so a second unbind call fails with
		// IllegalStateException instead of nulling the fields again.
		TutorialActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulls every field the constructor set, so the activity stops referencing views of its
		// old layout.
		target.videoLayout = null;
		target.videoThumbnail = null;
		target.videoProgressBar = null;
		target.videoShiningImage = null;
		target.mainImageLayout = null;
		target.mainImage = null;
		target.lockLayout = null;
		target.imageProgressBar = null;
		target.ivImageShiningStar = null;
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
		target.tvArticle = null;
		target.tvAuthorName = null;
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
		target.tvWelcomeTitle = null;
		target.tvWelcome = null;
		target.tvTapHere = null;
		target.commentLayout = null;
		target.editText = null;
		target.articonButton = null;
		target.sendButton = null;

		// Listeners are removed before the references are dropped, so these views no longer call
		// back into the activity.
		videoLayoutView.setOnClickListener(null);
		videoLayoutView = null;
		imageLayoutView.setOnClickListener(null);
		imageLayoutView = null;
		captionView.setOnClickListener(null);
		captionView = null;
		commentLayoutView.setOnClickListener(null);
		commentLayoutView = null;
		editCommentLayoutView.setOnClickListener(null);
		editCommentLayoutView = null;
	}
}
