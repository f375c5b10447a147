package mobi.quarador.music.standard.mainView.viewHolder;

import android.view.View;

import quarador.android.a878.R;

import io.swagger.client.fanfeed.model.FanFeedComment;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;
import mobi.quarador.music.standard.util.DialogUtil;

/**
 * Block button handler set by bindActions. It asks for a reason before sending the block request.
 */
final class FanFeedCommentHolder$3 implements View.OnClickListener {
    final FanFeedCommentHolder holder;
    final FanFeedComment comment;
    final FanFeedCommentAdapter adapter;

    FanFeedCommentHolder$3(FanFeedCommentHolder holder, FanFeedComment comment, FanFeedCommentAdapter adapter) {
        this.holder = holder;
        this.comment = comment;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        FanFeedComment comment = this.comment;
        String spam = this.holder.context.getString(R.string.feed_block_spam);
        String abusive = this.holder.context.getString(R.string.feed_block_abusive);
        DialogUtil.showTwoButtonDialog(
                this.holder.context,
                this.holder.context.getString(R.string.feed_block_message),
                spam,
                abusive,
                new FanFeedCommentHolder$3$1(this, comment, spam, abusive));
    }

    // Hides the actions and blocks the comment with the chosen reason
    static void blockComment(FanFeedCommentHolder$3 listener, FanFeedComment comment, String reason) {
        listener.holder.hideActions();
        ApiCenter center = ApiCenter.getInstance();
        long postId = comment.getPostId();
        long commentId = comment.getCommentId();
        FanFeedCommentHolder$3$2 callback = new FanFeedCommentHolder$3$2(listener, comment);
        center.getPlaylistApi().blockComment(postId, commentId, reason, callback);
    }
}
