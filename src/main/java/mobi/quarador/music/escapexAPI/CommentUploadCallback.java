/*
 * Receives a comment upload's outcome: blocked, the built comment, or an error text.
 */
package mobi.quarador.music.escapexAPI;

import io.swagger.client.feed.model.FeedComment;

public interface CommentUploadCallback {
    void onBlocked();
    void onSuccess(FeedComment comment);
    void onError(String error);
}
