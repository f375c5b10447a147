/*
 * Sends this app's requests to the escapex server through one lazily built Retrofit instance and
 * EscapeXClient, both kept in static fields. initRetrofit reads the current access token and
 * clears the cached client, so the next getClient call builds a fresh client on the new Retrofit.
 * Requests with parameters fill a map whose keys and values are encoded with ParamCodec, beginning
 * with account and packagename, and pass the app's package name alongside it. Some methods enqueue
 * the call and hand the answer to a callback class in this package. The others execute it on the
 * calling thread and report through a HeartsSyncCallback or their return value.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import quarador.android.a878.R;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.escapexAPI.listener.CallbackListener;
import mobi.quarador.music.escapexAPI.listener.PlaybackListener;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.HelperUtil;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class EscapexApi {
    /**
     * Shared by every request; a client belongs to the Retrofit it was created from, which
     * initRetrofit keeps true by nulling client whenever it replaces retrofit.
     */
    private static Retrofit retrofit;
    private static EscapeXClient client;

    /**
     * Builds Retrofit on first use and creates the client from whichever Retrofit is current, so
     * after initRetrofit the next call returns a new client rather than one tied to the old token.
     */
    public static EscapeXClient getClient() {
        if (client == null) {
            if (retrofit == null) {
                initRetrofit();
            }
            client = retrofit.create(EscapeXClient.class);
        }

        return client;

    }

    public static void initRetrofit() {
        // The token is read once here and handed to getOkHttpClient; requests keep using this
        // Retrofit, and so this token, until the next rebuild.
        String token = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
        // Retrofit requires a base URL that ends in a slash, hence the format adding one.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/", ServerEnvironment.getBaseUrl()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(SysApplication.getInstance().getOkHttpClient(token))
                // Answers reach their callbacks on the main thread, which updates the screens.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
        // Without this reset getClient would keep returning the client built on the previous
        // Retrofit and its old token.
        client = null;
    }

    public static void requestUserProfile(final PlaybackListener serverCallback) {
        requestUserProfile(HelperUtil.getInstance().getUserAccount(), serverCallback);
    }

    static void requestUserProfile(final String userAccount, final PlaybackListener serverCallback) {
        SysApplication.getInstance();
        // Without a client ticket the channels are synced instead, and the listener is never
        // called.
        if (TextUtils.isEmpty(ApiCenter.getInstance().getClientTicket())) {
            ChannelSync.syncChannels(0L);
            return;
        }
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // An encoding exception is only logged; the request is still sent with whatever pairs were
        // added before it.
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(userAccount));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            // Names the fields UserProfileCallback reads back: id, current_heart, account_type and
            // device_id.
            params.put(ParamCodec.encode("response"), ParamCodec.encode("id,current_heart,account_type,device_id"));
        } catch (Exception ex) {
            Log.e("EscapexAPI", "doUserProfile - ex: " + ex);
        }
        // Enqueued, so this returns at once; UserProfileCallback keeps the account so any
        // follow-up subs request targets the same user.
        getClient().userProfile(SysApplication.getInstance().getPackageName(), params).enqueue(new UserProfileCallback(userAccount, serverCallback));
    }

    public static void requestSubs(final boolean refreshUserProfile, final CallbackListener serverCallback) {
        requestSubs(refreshUserProfile, HelperUtil.getInstance().getUserAccount(), serverCallback);
    }

    static void requestSubs(final boolean refreshUserProfile, final String userAccount, final CallbackListener serverCallback) {
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }

        // Offline, nothing is sent and serverCallback is never called.
        if (!SysApplication.getInstance().isNetworkConnected()) {
            return;
        }

        new StringBuilder().append("doSubs - account: ").append(userAccount).append(", device_id: ").append(SysApplication.getInstance().getAppId());
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(userAccount));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            params.put(ParamCodec.encode("device_id"), ParamCodec.encode(SysApplication.getInstance().getAppId()));
        } catch (Exception ex) {
            Log.e("EscapexAPI", "doSubs - ex: " + ex);
        }
        // SubsCallback carries refreshUserProfile and the account, and decides after the answer
        // whether to fetch the profile again.
        getClient().subs(SysApplication.getInstance().getPackageName(), params).enqueue(new SubsCallback(refreshUserProfile, userAccount, serverCallback));
    }

    public static void addSuperStar(long notzzId, int boostStar, long toId, final ApiCallback callback) {
        new StringBuilder().append("notzzId: ").append(notzzId).append(", boostStar: ").append(boostStar).append(", beBoostUserId: ").append(toId);
        String userAccount = HelperUtil.getInstance().getUserAccount();
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }
        // A non-positive post id ends the call without touching the callback. A non-positive star
        // count is raised to 1, so boostStar 0 or -3 sends like_count 1.
        if (notzzId <= 0) {
            return;
        } else if (boostStar <= 0) {
            boostStar = 1;
        }
        Map<String, String> params = new HashMap();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(userAccount));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            params.put(ParamCodec.encode("notzz_id"), ParamCodec.encode(String.valueOf(notzzId)));
            params.put(ParamCodec.encode("like_count"), ParamCodec.encode(String.valueOf(boostStar)));
            // A receiver id of 0 or less omits the boost_to_id key entirely.
            if (toId > 0) {
                params.put(ParamCodec.encode("boost_to_id"), ParamCodec.encode(String.valueOf(toId)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "doSubs - ex: " + e);
        }
        // notzzId and toId go to SuperStarAddCallback for the analytics event it records on
        // success.
        getClient().superStarAdd(SysApplication.getInstance().getPackageName(), params).enqueue(new SuperStarAddCallback(callback, notzzId, toId));
    }

    public static void deleteComment(Map<String, String> paramsData, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            // Caller entries are put after the two defaults, so an entry whose encoded key matches
            // account or packagename replaces it. A null paramsData throws here and is caught, and
            // the request still goes out with only the defaults.
            for (String param : paramsData.keySet()) {
                params.put(ParamCodec.encode(param), ParamCodec.encode(paramsData.get(param)));
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "deleteCommentMessage - ex: " + ex);
        }
        // The answer reaches DeleteCommentCallback on the main thread through the Retrofit
        // callback executor.
        getClient().commentMsgDelete(SysApplication.getInstance().getPackageName(), params).enqueue(new DeleteCommentCallback(callback));
    }

    public static void deleteReply(Map<String, String> paramsData, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            // Same merge as deleteComment: caller entries follow, and can overwrite, the account
            // and packagename pairs.
            for (String param : paramsData.keySet()) {
                params.put(ParamCodec.encode(param), ParamCodec.encode(paramsData.get(param)));
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "deleteReplyMessage - ex: " + ex);
        }
        getClient().replyMsgDelete(SysApplication.getInstance().getPackageName(), params).enqueue(new DeleteReplyCallback(callback));
    }

    /**
     * Blocks the calling thread until the server answers, so it belongs off the main thread, where
     * Android refuses network access. serverCallback receives the decoded body, or null when the
     * body is null or sending or decoding throws; a null serverCallback is allowed.
     */
    public static void uploadFeed(Map<String, String> paramsData, HeartsSyncCallback serverCallback) {
        String feedData = null;
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            for (String param : paramsData.keySet()) {
                params.put(ParamCodec.encode(param), ParamCodec.encode(paramsData.get(param)));
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "feedUpload - ex: " + ex);
        }

        try {
            Response response = getClient().feedUpload(SysApplication.getInstance().getPackageName(), params).execute();
            if (serverCallback != null) {
                // Retrofit gives a null body for non-2xx statuses, so those report null without
                // decoding.
                String result = (String) response.body();
                HeartsSyncCallback heartsSyncCallback = serverCallback;
                if (result != null) {
                    feedData = ParamCodec.decode(result);
                }
                heartsSyncCallback.onSyncHeartsfinished(feedData);
            }
        } catch (Exception ex2) {
            Log.e("EscapexAPI", "feedUpload - ex: " + ex2);
            if (serverCallback != null) {
                serverCallback.onSyncHeartsfinished(null);
            }
        }
    }

    /**
     * Same blocking pattern as uploadFeed. The post id is sent under notzzid, not the notzz_id key
     * addSuperStar uses.
     */
    public static void deleteFeed(long notzzId, HeartsSyncCallback serverCallback) {
        String feedData = null;
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            params.put(ParamCodec.encode("notzzid"), ParamCodec.encode(String.valueOf(notzzId)));
        } catch (Exception ex) {
            Log.e("EscapexAPI", "feedDelete - ex: " + ex);
        }

        try {
            Response response = getClient().feedDelete(SysApplication.getInstance().getPackageName(), params).execute();
            if (serverCallback != null) {
                String result = (String) response.body();
                HeartsSyncCallback heartsSyncCallback = serverCallback;
                if (result != null) {
                    feedData = ParamCodec.decode(result);
                }
                heartsSyncCallback.onSyncHeartsfinished(feedData);
            }
        } catch (Exception ex2) {
            Log.e("EscapexAPI", "feedDelete - ex: " + ex2);
            if (serverCallback != null) {
                serverCallback.onSyncHeartsfinished(null);
            }
        }
    }

    /**
     * Blocking like uploadFeed, but serverCallback is required here: it is called on both the
     * success and the exception path without a null check.
     */
    public static void addComment(Map<String, String> paramsData, HeartsSyncCallback serverCallback) {
        String feedData = null;
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            for (String param : paramsData.keySet()) {
                params.put(ParamCodec.encode(param), ParamCodec.encode(paramsData.get(param)));
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "addCommentMessage - ex: " + ex);
        }

        try {
            Response response = getClient().commentMsgAdd(SysApplication.getInstance().getPackageName(), params).execute();
            String body = (String) response.body();
            if (body != null) {
                feedData = ParamCodec.decode(body);
            }
            serverCallback.onSyncHeartsfinished(feedData);
        } catch (Exception ex2) {
            Log.e("EscapexAPI", "addCommentMessage - ex: " + ex2);
            serverCallback.onSyncHeartsfinished(null);
        }
    }

    /**
     * Blocking; sends the reply through commentReplyAdd and, like uploadFeed, accepts a null
     * serverCallback.
     */
    public static void addReply(Map<String, String> paramsData, HeartsSyncCallback serverCallback) {
        String feedData = null;
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
            for (String param : paramsData.keySet()) {
                params.put(ParamCodec.encode(param), ParamCodec.encode(paramsData.get(param)));
            }
        } catch (Exception ex) {
            Log.e("EscapexAPI", "addCommentReply - ex: " + ex);
        }

        try {
            Response response = getClient().commentReplyAdd(SysApplication.getInstance().getPackageName(), params).execute();
            if (serverCallback != null) {
                String result = (String) response.body();
                HeartsSyncCallback heartsSyncCallback = serverCallback;
                if (result != null) {
                    feedData = ParamCodec.decode(result);
                }
                heartsSyncCallback.onSyncHeartsfinished(feedData);
            }
        } catch (Exception ex2) {
            Log.e("EscapexAPI", "addCommentReply - ex: " + ex2);
            if (serverCallback != null) {
                serverCallback.onSyncHeartsfinished(null);
            }
        }
    }

    /**
     * Blocking; returns the decoded body, or null when the body is null or sending or decoding
     * throws. Unlike the other builders, an encoding exception here returns null before any
     * request is sent.
     */
    public static String queryFanboard() {
        String feedData = null;
        Map<String, String> params = new HashMap();
        try {
            params.put(ParamCodec.encode("account"), ParamCodec.encode(HelperUtil.getInstance().getUserAccount()));
            params.put(ParamCodec.encode("packagename"), ParamCodec.encode(ApiCenter.getInstance().getConvertPackageName()));
        } catch (Exception ex) {
            Log.e("EscapexAPI", "fanboardQuery - ex: " + ex);
            return null;
        }

        try {
            Response response = getClient().fanboardQuery(SysApplication.getInstance().getPackageName(), params).execute();
            String body = (String) response.body();
            if (body != null) {
                feedData = ParamCodec.decode(body);
            }
        } catch (Exception ex2) {
            Log.e("EscapexAPI", "fanboardQuery - ex: " + ex2);
        }
        return feedData;
    }

    /**
     * Fills the URL template from the string resource, replacing its env and appName placeholders,
     * and passes the result through ServerEnvironment.localize before a blocking call. The body is
     * returned undecoded. Any exception, including a null env or appName reaching replace, yields
     * null.
     */
    public static String queryFanboardList(String env, String appName) {
        String url = SysApplication.getAppContext().getString(R.string.fanboard_download_url);

        try {
            url = ServerEnvironment.localize(url.replace("%%env%%", env).replace("%%appName%%", appName));
            Response response = getClient().fanboardListQuery(SysApplication.getInstance().getPackageName(), url).execute();
            return (String) response.body();
        } catch (Exception e) {
            return null;
        }
    }

    public static void translatePost(long postId, ApiCallback callback) {
        // For post 42 the path ends in /fanfeed/v1/forums/, then shortPackageName, then
        // /posts/42/translation, appended to the API URL.
        String url = ServerEnvironment.getApiUrl() + "/fanfeed/v1/forums/" + SysApplication.shortPackageName + "/posts/" + postId + "/translation";
        translate2(url, callback);
    }

    /**
     * The URL also goes to TranslateCallback so a 401 answer can resend the very same request
     * after the ticket refresh.
     */
    public static void translate2(String url, ApiCallback callback) {
        getClient().translate(url).enqueue(new TranslateCallback(url, callback));
    }
}
