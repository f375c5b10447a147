package mobi.quarador.music.standard.mainView.viewHolder;

import io.swagger.client.fanfeed.model.FanFeedComment;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;

/**
 * Delete request result. The comment is reset at the holder's position read at response time;
 * errors are ignored.
 */
final class FanFeedCommentHolder$4 implements ApiCallback {
    final FanFeedCommentHolder holder;
    final FanFeedCommentAdapter adapter;
    final FanFeedComment comment;

    FanFeedCommentHolder$4(FanFeedCommentHolder holder, FanFeedCommentAdapter adapter, FanFeedComment comment) {
        this.holder = holder;
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public final void onSuccess(Object o) {
        adapter.resetComment(comment, this.holder.getAdapterPosition());
    }

    @Override
    public final void onError(Object o) {

    }
}
