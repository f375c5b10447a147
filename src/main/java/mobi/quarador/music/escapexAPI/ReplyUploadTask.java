/*
 * Posts a reply to a comment from a background AsyncTask and delivers the outcome to a
 * ReplyUploadCallback on the UI thread. doInBackground checks the ids, type and input. upload then
 * builds the parameter map and calls EscapexApi.addReply, and onUploadResponse turns the JSON
 * reply into reply or errorMessage. onPostExecute reads those fields to choose onSuccess,
 * onBlocked or onError, so they must be set before doInBackground returns.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import io.swagger.client.feed.model.FeedReply;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.util.BoostUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReplyUploadTask extends AsyncTask<String, Integer, Boolean> {
    private final String tag;
    private FeedReply reply;
    private String errorMessage;
    private long postId;
    private long commentId;
    private long commentUserId;
    private CommentType type;
    private String input;
    private ReplyUploadCallback listener;

    @Override
    protected final Boolean doInBackground(String[] params) {
        // postId, commentId and commentUserId must each be positive; the first failing check sets
        // the reported error.
        if (postId <= 0L) {
            errorMessage = "postId error";
            return Boolean.FALSE;
        } else if (commentId <= 0L) {
            errorMessage = "commentId error";
            return Boolean.FALSE;
        } else if (commentUserId <= 0L) {
            errorMessage = "commentUserId error";
            return Boolean.FALSE;
        } else if (type == null) {
            errorMessage = "input type error";
            return Boolean.FALSE;
        } else if (TextUtils.isEmpty(input)) {
            errorMessage = "user input is empty";
            return Boolean.FALSE;
        }

        String msg = null;
        // Optional params[0] becomes the msg field, for Message replies only.
        if (params.length > 0) {
            msg = params[0];
        }

        switch (type) {
            case Articon:
                return upload(input, null, null);
            case Message:
                return upload(null, input, msg);
            default:
                errorMessage = "Please check input type";
                return Boolean.FALSE;
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        if (listener != null) {
            if (result) {
                listener.onSuccess(reply);
            } else {
                // Error text containing "block" in any letter case goes to onBlocked; a null
                // errorMessage goes to onError.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.toLowerCase().contains("block")) {
                    listener.onBlocked();
                } else {
                    listener.onError(errorMessage);
                }
            }
        }
    }

    public ReplyUploadTask(long postId, long commentId, long commentUserId, CommentType type, String input, ReplyUploadCallback cb) {
        this.tag = "ReplyUploadTask";
        this.postId = postId;
        this.commentId = commentId;
        this.commentUserId = commentUserId;
        this.type = type;
        this.input = input;
        this.listener = cb;
    }

    private boolean upload(String articon, String message, String msg) {
        Map<String, String> map = new HashMap<>();
        // All three ids are always sent. An articon excludes message and msg, which are otherwise
        // each added only when non-empty.
        map.put("notzz_id", String.valueOf(this.postId));
        map.put("comment_id", String.valueOf(this.commentId));
        map.put("comment_user_id", String.valueOf(this.commentUserId));

        if (TextUtils.isEmpty(articon)) {
            if (!TextUtils.isEmpty(message)) {
                map.put("message", message);
            }
            if (!TextUtils.isEmpty(msg)) {
                map.put("msg", msg);
            }
        } else {
            map.put("articon", articon);
        }

        final boolean[] res = new boolean[1];
        // The lambda captures articon and msg so the local reply gets the same context. res[0] is
        // read right after addReply returns, so it is true only if the callback already ran.
        EscapexApi.addReply(map, response -> onUploadResponse(articon, msg, res, response));

        return res[0];
    }

    private void onUploadResponse(String articon, String msg, boolean[] res, String response) {
        boolean result;
        JSONObject json;
        long replyId;

        // Empty or "fail" replies, and JSON without response, leave res false and errorMessage
        // null, so onError gets null.
        if (!TextUtils.isEmpty(response) && !"fail".equalsIgnoreCase(response)) {
            try {
                json = new JSONObject(response);
                if (!json.isNull("response")) {
                    result = json.getBoolean("response");
                    // A missing or non-numeric id defaults to 0.
                    replyId = json.optLong("id", 0L);

                    if (result) {
                        // The reply is built locally: author and context come from BoostUtils,
                        // commentId from this task, and the creation time from the device clock in
                        // UTC. No channel subscription happens here.
                        this.reply = (new FeedReply())
                                .postId(postId)
                                .commentId(commentId)
                                .replyId(replyId)
                                .author(BoostUtils.buildAuthor(postId))
                                .context(BoostUtils.buildContext(articon, msg))
                                .createdAt(new DateTime(System.currentTimeMillis(), DateTimeZone.UTC));
                        res[0] = true;
                    } else if (!json.isNull("error_msg")) {
                        this.errorMessage = json.getString("error_msg");
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON reports the fixed text JSONException.
                this.errorMessage = "JSONException";
                Log.e("ReplyUploadTask", "JSONException" + e);
            }
        }
    }

}
