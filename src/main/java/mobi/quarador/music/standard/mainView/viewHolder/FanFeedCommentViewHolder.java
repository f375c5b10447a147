/*
 * Binds one fan feed comment row. The constructor builds circular avatar options and caches the
 * row's views, and it hides the reply, translate and boost controls. The adapter then sets the
 * avatar by URI, the elapsed time and the "see more" state. A tap on "see more" asks the hosting
 * activity for the next page: a FanFeedCommentActivity loads it directly, and a
 * FanFeedReplyActivity loads it only while no load is running.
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

import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.FanFeedReplyActivity;
import mobi.quarador.music.standard.util.TextFormatter;

public final class FanFeedCommentViewHolder extends RecyclerView.ViewHolder {


    public final ImageView commentIcon;

    private final View subIcon;

    public final ImageView commentArticon;
    public final TextView commentMessage;

    private final TextView commentTime;

    private final View seeMoreText;

    private Context context;
    /**
     * Each holder has its own options. They are built in the constructor before any avatar load,
     * because loadCommentIcon passes them to every load.
     */
    private DisplayImageOptions avatarOptions;

    public FanFeedCommentViewHolder(final View itemView) {
        super(itemView);
        // Circular crop, default_avatar on failure, disk cache only, and a view reset before each
        // load so that a recycled row does not keep showing the previous avatar while the new one
        // loads.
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

        // The inflating context is kept so that onSeeMoreClick can tell which activity hosts the
        // row.
        context = itemView.getContext();
        commentIcon = (ImageView) itemView.findViewById(R.id.comment_icon);
        subIcon = itemView.findViewById(R.id.sub_icon);
        commentArticon = (ImageView) itemView.findViewById(R.id.comment_articon);
        commentMessage = (TextView) itemView.findViewById(R.id.comment_message);
        commentTime = (TextView) itemView.findViewById(R.id.comment_time);
        seeMoreText = itemView.findViewById(R.id.see_more_text);

        // The shared comment layout also holds these controls, and this row type offers none of
        // them, so they are hidden once in the constructor.
        itemView.findViewById(R.id.comment_reply).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_reply_more).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_translate).setVisibility(View.GONE);
        itemView.findViewById(R.id.vBoostOptionLayout).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_reply_layout).setVisibility(View.GONE);
    }

    /**
     * The URI goes straight to ImageLoader. A load that fails leaves default_avatar in the view,
     * as the options set.
     */
    public final void loadCommentIcon(String uri) {
        ImageLoader.getInstance().displayImage(uri, commentIcon, avatarOptions);
    }

    public final void setSubIconVisible(boolean visible) {
        subIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The time must be in epoch milliseconds, because it is compared with
     * System.currentTimeMillis. Being a primitive, it has no null case, unlike
     * CommentViewHolder.setTime.
     */
    public final void setTime(long time) {
        commentTime.setText(TextFormatter.formatTimeAgo(System.currentTimeMillis(), time));
    }

    /**
     * The listener exists only while the view is visible, so a hidden "see more" on a recycled row
     * starts no load.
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
        // On the comment screen the tap loads the next page directly, with no check for a load
        // already running.
        if(context instanceof FanFeedCommentActivity)
            ((FanFeedCommentActivity)context).loadNextPage();
        else if(context instanceof FanFeedReplyActivity) {
            FanFeedReplyActivity replyActivity = (FanFeedReplyActivity)this.context;
            // The tap does nothing while isLoadingMore is set, so repeated taps do not start more
            // loads.
            if(replyActivity.isLoadingMore) return;

            // The spinner is turned on before loadMore so that the pull-to-refresh indicator shows
            // the load started by the tap.
            replyActivity.mSwipeRefreshLayout.setRefreshing(true);
            replyActivity.loadMore();
        }
    }
}
