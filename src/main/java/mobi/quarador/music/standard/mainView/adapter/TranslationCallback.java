/*
 * Receives the two states of a single-comment translation started by a row's translate tap. It
 * redraws that comment each time, since binding resets the row's translating state.
 */
package mobi.quarador.music.standard.mainView.adapter;

import android.text.TextUtils;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedMessageContext;

import mobi.quarador.music.standard.util.TwoStateCallback;

final class TranslationCallback implements TwoStateCallback {
    final CommentAdapter adapter;
    final FeedMessageContext context;
    final FeedComment comment;

    TranslationCallback(CommentAdapter adapter, FeedMessageContext context, FeedComment comment) {
        this.adapter = adapter;
        this.context = context;
        this.comment = comment;
    }

    @Override
    public final void onStart() {
        // The translation is switched on only when non-empty text has arrived; otherwise the
        // original stays shown.
        if (!TextUtils.isEmpty(context.getTranslatedMessage())) {
            context.setTranslationToggle(true);
        }
        adapter.refreshComment(comment.getCommentId());
    }

    @Override
    public final void onStop() {
        adapter.refreshComment(comment.getCommentId());
    }
}
