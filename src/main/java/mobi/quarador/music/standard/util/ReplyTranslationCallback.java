/*
 * Handles the server's answer to a reply-translation request. On success it copies the translated
 * text onto the reply's message context and then calls callback.onStart(). On failure it calls
 * callback.onStop(). The comment and reply ids given at construction go only into the summary
 * string built after success.
 */
package mobi.quarador.music.standard.util;

import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedReply;

import mobi.quarador.music.api.ApiCallback;

public final class ReplyTranslationCallback implements ApiCallback {
    final FeedReply reply;
    final TwoStateCallback callback;
    final long commentId;
    final long replyId;
    final TranslationUtil owner;

    public ReplyTranslationCallback(TranslationUtil owner, FeedReply reply, TwoStateCallback callback, long commentId, long replyId) {
        this.owner = owner;
        this.reply = reply;
        this.callback = callback;
        this.commentId = commentId;
        this.replyId = replyId;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast expects a FeedGetTranslationResponse; any other result type throws
        // ClassCastException.
        FeedGetTranslationResponse response = (FeedGetTranslationResponse) result;
        FeedMessageContext context = response.getData();
        reply.getContext().setTranslatedMessage(context.getTranslatedMessage());
        // A null callback is allowed. The reply already holds the translation when onStart runs.
        if (callback != null) {
            callback.onStart();
        }
        new StringBuilder().append("replyTranslate - use Server API finished").append(" - postId: ").append(reply.getPostId())
                .append(", commentId: ").append(commentId)
                .append(", replyId: ").append(replyId)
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
