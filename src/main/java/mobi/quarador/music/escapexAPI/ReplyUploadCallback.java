/*
 * Receives a reply upload's outcome: blocked, the built FeedReply, or an error.
 */
package mobi.quarador.music.escapexAPI;

import io.swagger.client.feed.model.FeedReply;

public interface ReplyUploadCallback {
    void onBlocked();
    void onSuccess(FeedReply reply);
    void onError(String error);
}
