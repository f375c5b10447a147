/*
 * Publishes a feed post from a background AsyncTask and reports progress and the result to a
 * FeedUploadCallback. doInBackground turns the post type and params[0] into a photolink or articon
 * entry. uploadFeed then adds the comment, the merged message list and the deep link, copies the
 * allowed keys into a request map and calls EscapexApi.uploadFeed. onUploadResponse parses the
 * reply into the shared res flag and errorMessage. Progress is reported as fixed steps of 96, 97,
 * 98, 99 and, on a true response, 100, not as bytes sent.
 */
package mobi.quarador.music.escapexAPI;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import quarador.android.a878.R;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedUploadTask extends AsyncTask<String, Integer, Boolean> {
    private String tag = "FeedUploadToServerTask";
    private String comment;
    private String deepLink;
    private String errorMessage;
    private FeedPostType postType;
    private FeedUploadCallback listener;
    private String permission;
    /**
     * Optional caller-supplied message list; uploadFeed appends the entries composed from the
     * comment into this same array.
     */
    private JSONArray messages;

    @Override
    protected Boolean doInBackground(String[] params) {
        Map<String, String> params2 = new HashMap<>();
        publishProgress(96);

        // Only PHOTO and EMOJIS reach the upload. NONE and VIDEO fall to the default branch and
        // fail without setting errorMessage, so onError receives null.
        switch (this.postType) {
            default:
                Log.e(this.tag, "=== ERROR - Please check post type ===");
                return Boolean.FALSE;
            case PHOTO:
                // For PHOTO, params[0] must be the non-empty image link, which is sent as
                // photolink.
                if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    params2.put("photolink", params[0]);
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("Feed_Photo", "0");
                    break;
                } else {
                    Log.e(this.tag, "=== ERROR - imageLink is EMPTY ===");
                    return Boolean.FALSE;
                }
            case EMOJIS:
                // For EMOJIS, params[0] is the articon name, which is also logged as the event
                // value.
                if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    String articonName = params[0];
                    params2.put("articon", articonName);
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("Feed_Articon", articonName);
                    break;
                } else {
                    Log.e(this.tag, "=== ERROR - articonName is EMPTY ===");
                    return Boolean.FALSE;
                }
        }

        params2.put("feed_permission", this.permission);
        return uploadFeed(params2);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.listener != null) {
            if (result) {
                this.listener.onSuccess();
            } else {
                this.listener.onError(this.errorMessage);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (this.listener != null) {
            this.listener.onProgress(values[0]);
        }
    }

    public FeedUploadTask(FeedPostType post_type, String comment, String deep_link,
                          FeedUploadCallback cb, String feed_permission, JSONArray msg) {
        this.postType = post_type;
        this.listener = cb;
        this.comment = comment;
        this.deepLink = deep_link;
        this.permission = feed_permission;
        this.messages = msg;
    }

    private boolean uploadFeed(Map<String, String> params) {
        JSONArray messageList = null;
        publishProgress(97);

        // The comment is sent as plain text and is also converted by F2FUtil into a message list.
        if (!TextUtils.isEmpty(this.comment)) {
            params.put("comment", this.comment);
            messageList = F2FUtil.getInstance().composeComment(this.comment);
        }

        // When the caller passed messages, the composed entries are appended to them. For example,
        // messages [x] and composed [a, b] give [x, a, b], which replaces messageList. If an
        // append fails, the entries already added are kept.
        if (this.messages != null && this.messages.length() > 0) {
            if (messageList != null && messageList.length() > 0) {
                try {
                    for (int i = 0, size = messageList.length(); i < size; i++) {
                        this.messages.put(messageList.get(i));
                    }
                } catch (JSONException exception) {
                    new StringBuilder("msg JSONException = ").append(exception);
                }
            }
            messageList = this.messages;
        }

        publishProgress(98);

        // The list is sent as its JSON text under msg, and only when non-empty.
        if (messageList != null && messageList.length() > 0) {
            params.put("msg", messageList.toString());
        }
        if (!TextUtils.isEmpty(this.deepLink)) {
            params.put("deeplink", this.deepLink);
        }
        new StringBuilder("sendUploadToServer - map: ").append(params.toString());

        publishProgress(99);
        final boolean[] res = new boolean[1];

        // The server expects "deep_link" and always a "photolink" entry
        Map<String, String> request = new HashMap<>();
        // Only the keys checked below are forwarded, so a new field must be added here as well as
        // to params.
        if (params.containsKey("photolink")) {
            request.put("photolink", params.get("photolink"));
        } else {
            request.put("photolink", "");
        }
        if (params.containsKey("comment")) {
            request.put("comment", params.get("comment"));
        }
        if (params.containsKey("musiclink")) {
            request.put("musiclink", params.get("musiclink"));
        }
        if (params.containsKey("articon")) {
            request.put("articon", params.get("articon"));
        }
        if (params.containsKey("deeplink")) {
            request.put("deep_link", params.get("deeplink"));
        }
        if (params.containsKey("msg")) {
            request.put("msg", params.get("msg"));
        }
        if (params.containsKey("feed_permission")) {
            request.put("feed_permission", params.get("feed_permission"));
        }

        // The result is read right after uploadFeed returns, so it is true only if the callback
        // already ran.
        EscapexApi.uploadFeed(request, response -> onUploadResponse(res, response));
        new StringBuilder("sendUploadToServer.result[0] = ").append(res[0]);

        return res[0];
    }

    private void onUploadResponse(boolean[] res, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                boolean result = false;
                // A missing or false response field counts as failure.
                if (!json.isNull("response") && json.getBoolean("response")) {
                    result = true;
                }

                if (result) {
                    // On success, the thread running this callback sleeps 5 seconds after
                    // reporting 100, before the result is stored.
                    publishProgress(100);
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorMessage = SysApplication.getInstance().getString(R.string.err_feed_upload_server_response_false);
                }

                res[0] = result;
            } catch (JSONException e) {
                e.printStackTrace();
                res[0] = false;
            }
        } else {
            errorMessage = SysApplication.getInstance().getString(R.string.err_feed_upload_server_no_response);
            res[0] = false;
        }
    }
}
