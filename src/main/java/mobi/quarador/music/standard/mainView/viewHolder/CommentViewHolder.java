/*
 * Binds one comment row in a list. The constructor builds circular avatar image options, caches
 * the row's child views and hides the reply, translate and boost controls, after which the adapter
 * fills the public views and calls the setters. When the "see more" view is shown and tapped, it
 * asks the hosting activity to load more comments. Which load runs depends on whether the row's
 * context is a CommentActivity or a CommentReplyActivity.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import quarador.android.a878.R;

import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.CommentReplyActivity;
import mobi.quarador.music.standard.util.TextFormatter;

import org.joda.time.DateTime;

public final class CommentViewHolder extends RecyclerView.ViewHolder {

    public DisplayImageOptions avatarOptions;

    public final ImageView commentIcon;

    private final View subIcon;

    public final ImageView commentArticon;
    public final TextView commentMessage;

    final private TextView commentTime;

    private final View seeMoreText;

    private Context context;

    public CommentViewHolder(final View itemView) {
        super(itemView);
        // The options give a circular crop, show default_avatar when a load fails, cache on disk
        // but not in memory, and decode to RGB_565, which uses 2 bytes per pixel instead of the 4
        // of ARGB_8888.
        if(avatarOptions == null) {
            DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
            displayBuilder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
            displayBuilder.showImageOnFail(R.drawable.default_avatar);
            displayBuilder.cacheInMemory(false);
            displayBuilder.cacheOnDisk(true);
            displayBuilder.resetViewBeforeLoading(true);
            displayBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            displayBuilder.considerExifParams(true);
            avatarOptions = displayBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        // This is the context the row was inflated with, and onSeeMoreClick tests it to find the
        // hosting activity.
        context = itemView.getContext();
        commentIcon = (ImageView) itemView.findViewById(R.id.comment_icon);
        subIcon = itemView.findViewById(R.id.sub_icon);
        commentArticon = (ImageView) itemView.findViewById(R.id.comment_articon);
        commentMessage = (TextView) itemView.findViewById(R.id.comment_message);
        commentTime = (TextView) itemView.findViewById(R.id.comment_time);
        seeMoreText = itemView.findViewById(R.id.see_more_text);

        // These controls are part of the shared comment layout, but this holder offers no reply,
        // translate or boost actions, so they are hidden once for each holder.
        itemView.findViewById(R.id.comment_reply).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_reply_more).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_translate).setVisibility(View.GONE);
        itemView.findViewById(R.id.vBoostOptionLayout).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_reply_layout).setVisibility(View.GONE);
    }

    /**
     * Shows a fixed drawable resource through the same circular options as real avatars, and hides
     * the sub icon so it does not stay from a recycled row.
     */
    public final void loadDefaultIcon() {
        ImageLoader.getInstance().displayImage("drawable://2131231204", commentIcon, avatarOptions);
        setSubIconVisible(false);
    }

    public final void setSubIconVisible(boolean visible) {
        subIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null time clears the text rather than leaving the time of the row this holder showed
     * before it was recycled.
     */
    public final void setTime(DateTime value) {
        commentTime.setText(value == null ? "" : TextFormatter.formatTimeAgo(System.currentTimeMillis(), value.getMillis()));
    }

    /**
     * The click listener is attached only while the view is visible and is removed when it is
     * hidden, so a hidden view on a recycled row cannot start a load.
     */
    public final void setSeeMoreVisible(boolean visible) {
        if(visible) {
            seeMoreText.setVisibility(View.VISIBLE);
            seeMoreText.setOnClickListener(this::onSeeMoreClick);
        } else {
            seeMoreText.setVisibility(View.GONE);
            seeMoreText.setOnClickListener(null);
        }
    }

    private void onSeeMoreClick(View v) {
        // Inside a comment list the tap goes straight to loadMoreComments, with no guard against a
        // load that is already running.
        if(context instanceof CommentActivity)
            ((CommentActivity)context).loadMoreComments();
        else if(context instanceof CommentReplyActivity) {
            CommentReplyActivity replyActivity = (CommentReplyActivity)this.context;
            if(replyActivity.isLoadingMore) return;

            replyActivity.mSwipeRefreshLayout.setRefreshing(true);
            replyActivity.loadMoreData();
        }
    }
}
