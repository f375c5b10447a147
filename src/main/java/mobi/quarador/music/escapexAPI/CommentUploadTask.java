/*
 * Posts a comment on a feed post from a background AsyncTask and reports the outcome to a
 * CommentUploadCallback on the UI thread. doInBackground validates the post id, type and input,
 * then upload builds a parameter map and hands it to EscapexApi.addComment, whose callback parses
 * the JSON reply into feedComment or errorMessage. onPostExecute reads those two fields to choose
 * onSuccess, onBlocked or onError, so they must be set before doInBackground returns.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import io.swagger.client.feed.model.FeedComment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.util.BoostUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentUploadTask extends AsyncTask<String, Integer, Boolean> {
    private final String tag;
    FeedComment feedComment;
    /**
     * Set by a failed check or by the server's error_msg. An empty or "fail" reply, or one with
     * neither response true nor error_msg, leaves it null, and onError then gets null.
     */
    String errorMessage;

    long postId;
    private CommentType type;
    private String input;
    private CommentUploadCallback listener;

    @Override
    protected final Boolean doInBackground(String[] params) {
        // Checks run in order and only the first failure is reported; for example, postId 0 with a
        // null type gives the post id error.
        if (postId <= 0L) {
            errorMessage = "notzzId error";
            return Boolean.FALSE;
        } else if (type == null) {
            errorMessage = "input type error";
            return Boolean.FALSE;
        } else if (TextUtils.isEmpty(input)) {
            errorMessage = "user input is empty";
            return Boolean.FALSE;
        }

        String msg = null;
        // Optional params[0] is sent as msg, and only for Message comments.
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
                listener.onSuccess(feedComment);
            } else {
                // Error text containing "block" in any letter case, such as "User Blocked", goes
                // to onBlocked.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.toLowerCase().contains("block")) {
                    listener.onBlocked();
                } else {
                    listener.onError(errorMessage);
                }
            }
        }
    }

    public CommentUploadTask(long postId, CommentType type, String input, CommentUploadCallback cb) {
        this.tag = "CommentUploadTask";
        this.postId = postId;
        this.type = type;
        this.input = input;
        this.listener = cb;
    }

    /**
     * An articon is sent alone, and any message or msg is dropped; otherwise message and msg are
     * each added only when non-empty. The post id is always sent under notzzid.
     */
    private boolean upload(String articon, String message, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("notzzid", String.valueOf(this.postId));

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

        // The callback stores its result here. The value is read right after addComment returns,
        // so it is true only if the callback ran before then.
        final boolean[] res = new boolean[1];
        EscapexApi.addComment(map, new HeartsSyncCallback() {
            @Override
            public final void onSyncHeartsfinished(String result) {
                JSONObject jsonObject;
                boolean response;
                long id;
                String channel;

                if (!TextUtils.isEmpty(result) && !"fail".equalsIgnoreCase(result)) {
                    try {
                        jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("response")) {
                            response = jsonObject.getBoolean("response");
                            // A missing id becomes 0, and a missing comment_channel skips the
                            // subscription below.
                            id = jsonObject.isNull("id") ? 0L : jsonObject.getLong("id");
                            channel = jsonObject.isNull("comment_channel") ? null : jsonObject.getString("comment_channel");

                            if (response) {
                                // The comment is assembled locally: author and context come from
                                // BoostUtils, the reply count starts at 0, and the time is the
                                // device clock in UTC.
                                CommentUploadTask.this.feedComment = new FeedComment()
                                        .postId(CommentUploadTask.this.postId)
                                        .commentId(id)
                                        .replyCount(0)
                                        .author(BoostUtils.buildAuthor(CommentUploadTask.this.postId))
                                        .context(BoostUtils.buildContext(articon, msg))
                                        .createdAt(new DateTime(System.currentTimeMillis(), DateTimeZone.UTC));

                                if (!TextUtils.isEmpty(channel)) {
                                    ChannelSync.subscribeGcmChannels(Collections.singletonList(channel), MainActivity.getInstanceToken());
                                }
                                res[0] = true;
                            } else if (!jsonObject.isNull("error_msg")) {
                                CommentUploadTask.this.errorMessage = jsonObject.getString("error_msg");
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves res false and reports the fixed text
                        // JSONException.
                        CommentUploadTask.this.errorMessage = "JSONException";
                        Log.e("CommentUploadTask", "JSONException" + e);
                    }
                }
            }
        });

        return res[0];
    }
}
