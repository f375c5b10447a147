package mobi.quarador.music.standard.mainView.viewHolder;

import io.swagger.client.fanfeed.model.FanFeedComment;

import mobi.quarador.music.api.ApiCallback;

/**
 * Block request result. On success the comment is reset at the holder's current position; errors
 * change nothing.
 */
final class FanFeedCommentHolder$3$2 implements ApiCallback {
    final FanFeedCommentHolder$3 outer;
    final FanFeedComment comment;

    FanFeedCommentHolder$3$2(FanFeedCommentHolder$3 outer, FanFeedComment comment) {
        this.outer = outer;
        this.comment = comment;
    }

    @Override
    public final void onSuccess(Object o) {
        // The position is read when the response arrives, not when the block was requested.
        outer.adapter.resetComment(comment, outer.holder.getAdapterPosition());
    }

    @Override
    public final void onError(Object o) {
    }
}
