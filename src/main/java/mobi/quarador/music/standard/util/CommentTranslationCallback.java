/*
 * Handles the server's answer to a comment-translation request. On success it copies the
 * translated text onto the comment's message context and then calls callback.onStart(). On failure
 * it calls callback.onStop(). The commentId given at construction is used only in the summary
 * string built after success.
 */
package mobi.quarador.music.standard.util;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedMessageContext;

import mobi.quarador.music.api.ApiCallback;

public final class CommentTranslationCallback implements ApiCallback {
    final FeedComment comment;
    final TwoStateCallback callback;
    final long commentId;
    final TranslationUtil owner;

    public CommentTranslationCallback(TranslationUtil owner, FeedComment comment, TwoStateCallback callback, long commentId) {
        this.owner = owner;
        this.comment = comment;
        this.callback = callback;
        this.commentId = commentId;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast expects the API to deliver a FeedGetTranslationResponse; any other result type
        // throws ClassCastException here.
        FeedGetTranslationResponse response = (FeedGetTranslationResponse) result;
        FeedMessageContext context = response.getData();
        comment.getContext().setTranslatedMessage(context.getTranslatedMessage());
        // A null callback is allowed. The translation is stored before onStart runs, so a listener
        // already sees it on the comment.
        if (callback != null) {
            callback.onStart();
        }
        new StringBuilder().append("commentTranslate - use Server API finished").append(" - postId: ").append(comment.getPostId())
                .append(", commentId: ").append(commentId)
                .append(", msg: ").append(context.getMessage())
                .append(", transMsg: ").append(context.getTranslatedMessage());
    }

    @Override
    public void onError(Object error) {
        if (callback != null) {
            callback.onStop();
        }
    }
}
