/*
 * Handles the two answers of the block dialog opened from a comment row: the left button blocks
 * with the spam reason, and the right button blocks with the abusive reason.
 */
package mobi.quarador.music.standard.mainView.adapter;

import io.swagger.client.feed.model.FeedComment;

import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.util.TwoButtonListener;

final class BlockCallback implements TwoButtonListener {
    final CommentAdapter adapter;
    final String spamReason;
    final String abusiveReason;
    final NotzzCommentViewHolder holder;
    final FeedComment comment;

    BlockCallback(CommentAdapter adapter, String spamReason, String abusiveReason, NotzzCommentViewHolder holder, FeedComment comment) {
        this.adapter = adapter;
        this.spamReason = spamReason;
        this.abusiveReason = abusiveReason;
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public final void onLeftClick() {
        handleBlock(spamReason);
    }

    @Override
    public final void onRightClick() {
        handleBlock(abusiveReason);
    }

    /**
     * Closes the row's options and asks the server to delete the comment and block its author. It
     * then removes the comment locally at once, without waiting for the server's reply.
     */
    private void handleBlock(String reason) {
        holder.hideOptions();
        adapter.sendBlock(comment.getCommentId(), true, reason);
        adapter.removeComment(comment);
    }
}
