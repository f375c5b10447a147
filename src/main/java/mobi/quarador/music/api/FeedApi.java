/*
 * Client for the feed service's posts, comments, replies, boosts and star users, with every call
 * tagged by SysApplication.shortPackageName. initClient builds one Retrofit bound to the current
 * membership service ticket and drops the cached service proxies, and the getters then recreate
 * each proxy lazily from that Retrofit. Most public methods hand a call-building lambda, together
 * with the caller's callback, to the inherited request method. getCommentsWithStarUsers instead
 * runs two comment queries in parallel with RxJava, merges them into one map, and on a 401 passes
 * a retry of itself and a failure action to executeWithCallbacks.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.feed.api.FeedBoostApi;
import io.swagger.client.feed.api.FeedCommentApi;
import io.swagger.client.feed.api.FeedPostApi;
import io.swagger.client.feed.api.FeedReplyApi;
import io.swagger.client.feed.model.FeedGetCommentsResponse;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.TextStyler;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class FeedApi extends BaseApiCall {

    // Facilities
    private Retrofit retrofit;

    // APIs
    private FeedPostApi postApi;
    /**
     * Like postApi, each proxy stays null after initClient until its getter first needs it.
     */
    private FeedCommentApi commentApi;
    private FeedReplyApi replyApi;
    private FeedBoostApi boostApi;

    /**
     * initClient runs in the constructor, so ApiCenter's membership login is read as soon as a
     * FeedApi is created.
     */
    FeedApi() {
        initClient();
    }

    @Override
    final void initClient() {
        // Every later request goes out through the OkHttp client that getOkHttpClient made for
        // this ticket. The four proxies are cleared below because retrofit.create binds each one
        // to the old Retrofit, which would keep using the old client; calling initClient again is
        // how a new ticket takes effect.
        buildRetrofit(
                ApiCenter.getInstance().getMembershipLogin().getServiceTicket()
        );

        // Refresh apis
        postApi = null;
        commentApi = null;
        replyApi = null;
        boostApi = null;
    }

    private void buildRetrofit(String serviceTicket) {
        // The base URL is the API host plus /feed/v1/, and the trailing slash lets Retrofit
        // resolve the APIs' relative paths beneath it.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/feed/v1/", ServerEnvironment.getApiUrl()))
                .addConverterFactory(SysApplication.getInstance().getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                .build();
    }

    /**
     * Creates the post proxy on first use after initClient and reuses it until the next
     * initClient; the comment, reply and boost getters follow the same pattern.
     */
    private FeedPostApi getPostApi() {
        if (postApi == null) {
            postApi = retrofit.create(FeedPostApi.class);
        }
        return postApi;
    }

    private FeedCommentApi getCommentApi() {
        if (commentApi == null) {
            commentApi = retrofit.create(FeedCommentApi.class);
        }
        return commentApi;
    }

    private FeedReplyApi getReplyApi() {
        if (replyApi == null) {
            replyApi = retrofit.create(FeedReplyApi.class);
        }
        return replyApi;
    }

    private FeedBoostApi getBoostApi() {
        if (boostApi == null) {
            boostApi = retrofit.create(FeedBoostApi.class);
        }
        return boostApi;
    }


    // Get feed posts
    final void getPosts2(final int startIndex, final int limit, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getPosts");
        logBuilder.append(" - startIndex: ").append(startIndex);
        logBuilder.append(", limit: ").append(limit);

        // The lambda defers building the call until request invokes it; startIndex and limit pass
        // through unchanged.
        request(callback2, () -> requestPosts(startIndex, limit));
    }

    private Call requestPosts(int startIndex, int limit) throws Exception {
        return getPostApi().getPosts(SysApplication.shortPackageName, startIndex, limit);
    }

    private Call requestPost(long postId) throws Exception {
        return getPostApi().getPost(SysApplication.shortPackageName, postId);
    }

    // Get detail feed post
    final void getPost3(final long postId, ApiCallback callback2) {
        // Fetches a single post by id through the same deferred-call route.
        request(callback2, () -> requestPost(postId));
    }

    // Get comments
    final void getComments2(final long postId, final int startIndex, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getComments");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", startIndex: ").append(startIndex);
        logBuilder.append(", limit: ").append(24);
        logBuilder.append(", includeStarUserComments: ").append(false);

        // Comment pages are fixed at 24 items with star-user comments excluded; only postId and
        // startIndex vary.
        request(callback2, () -> requestComments(postId, false, startIndex, 24));
    }

    private Call requestComments(long postId, boolean includeStarUserComments,
                                 int startIndex, int limit) throws Exception {
        return getCommentApi().getComments(
                SysApplication.shortPackageName, postId, includeStarUserComments, startIndex, limit);
    }

    // Get comments and star users
    @SuppressLint("CheckResult") // FOR: Rx2 result check
    final void getCommentsWithStarUsers(final long postId, final int startIndex,
                                        final int commentLimit, final int starUserLimit,
                                        final ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getStarUserComments");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", startIndex: ").append(startIndex);
        logBuilder.append(", commentLimit: ").append(commentLimit);
        logBuilder.append(", starUserLimit: ").append(starUserLimit);

        // Each source runs its blocking fetch on the io scheduler. onErrorReturn turns any failure
        // into a response that carries the error code, so a failing source still emits exactly one
        // item and the zip below still fires.
        Observable<FeedGetCommentsResponse> getCommentsObservable = Observable
                .create((ObservableEmitter<FeedGetCommentsResponse> e) ->
                        fetchComments(postId, startIndex, commentLimit, e))
                .subscribeOn(Schedulers.io())
                .onErrorReturn((Throwable throwable) -> toCommentsErrorResponse(throwable));

        // Same shape for the star-user comments, with its own error mapping and with starUserLimit
        // as the page size.
        Observable<FeedGetCommentsResponse> getStarUserCommentsObservable = Observable
                .create((ObservableEmitter<FeedGetCommentsResponse> e) ->
                        fetchStarUserComments(postId, startIndex, starUserLimit, e))
                .subscribeOn(Schedulers.io())
                .onErrorReturn((Throwable throwable) -> toStarUsersErrorResponse(throwable));

        // zip pairs the single item from each source, so the merge runs only after both have
        // finished, and results are then observed on the main thread. A 401 in either response
        // makes mergeResponses throw, and the error consumer runs instead of deliverResult.
        Observable
                .zip(
                        getCommentsObservable, getStarUserCommentsObservable,
                        (
                                FeedGetCommentsResponse commentsResponse,
                                FeedGetCommentsResponse starUsersResponse
                        ) -> mergeResponses(commentsResponse, starUsersResponse)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Map result) -> deliverResult(callback2, result),
                        (Throwable t) ->
                                handleStarUserCommentsError(
                                        callback2, postId, startIndex, commentLimit,
                                        starUserLimit, t)
                );
    }

    /**
     * Runs the comments query synchronously on the io thread and reports through the emitter: one
     * item and then completion on a successful response, or an ApiException otherwise.
     */
    private void fetchComments(
            long postId, int startIndex, int limit, ObservableEmitter<FeedGetCommentsResponse> e)
            throws Exception {
        long startTime = System.currentTimeMillis();
        Call<FeedGetCommentsResponse> call = getCommentApi()
                .getComments(SysApplication.shortPackageName, postId, false, startIndex, limit);
        Response<FeedGetCommentsResponse> response = call.execute();

        if (response.isSuccessful()) {
            FeedGetCommentsResponse result = response.body();

            if (result != null) {
                // Overwrites the body's message with the elapsed seconds: 1250 ms gives 1250.0 /
                // 1000, so the message reads "1.25 s". This happens only when the body is
                // non-null.
                double timeCost = System.currentTimeMillis() - startTime;
                result.setMessage((timeCost / 1000) + " s");
            }

            e.onNext(result);
            e.onComplete();
        } else {
            ResponseBody errorBody = response.errorBody();
            // A missing error body becomes "{}", so the exception always carries a body string.
            String responseBody = errorBody == null? "{}" : errorBody.string();
            // Keeps the HTTP status, so a server 401 reaches mergeResponses as code 401 after
            // error mapping.
            e.onError(new ApiException(response.code(), response.message(), response.headers().toMultimap(),
                    responseBody));
        }
    }

    /**
     * Maps a failed comments fetch to a response object. An ApiException keeps its HTTP code and
     * puts its raw body into message; anything else, such as an IOException thrown by execute,
     * becomes code -1 with an empty message.
     */
    private static FeedGetCommentsResponse toCommentsErrorResponse(Throwable t) throws Exception {
        int errorCode = -1;
        String message = "";
        if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;

            errorCode = apiException.getCode();
            message = apiException.getResponseBody();

            StringBuilder logBuilder = new StringBuilder("getStarUserComments A3");
            logBuilder.append(" - error code: ").append(errorCode);
            logBuilder.append(", msg: ").append(apiException.getMessage());
            logBuilder.append(", responseBody: ").append(apiException.getResponseBody());
        } else {
            Log.e("ApiFeed", "getStarUserComments A3: ", t);
        }
        return new FeedGetCommentsResponse().code(errorCode).message(message);
    }

    /**
     * Same flow as fetchComments, but queries the star-user comments endpoint; the timing and
     * error handling are identical.
     */
    private void fetchStarUserComments(
            long postId, int startIndex, int limit, ObservableEmitter<FeedGetCommentsResponse> e)
            throws Exception {
        long startTime = System.currentTimeMillis();
        Call<FeedGetCommentsResponse> call = getCommentApi()
                .getStarUserComments(SysApplication.shortPackageName, postId, startIndex, limit);
        Response<FeedGetCommentsResponse> response = call.execute();

        if (response.isSuccessful()) {
            FeedGetCommentsResponse result = response.body();

            if (result != null) {
                double timeCost = System.currentTimeMillis() - startTime;
                result.setMessage((timeCost / 1000) + " s");
            }

            e.onNext(result);
            e.onComplete();
        } else {
            ResponseBody errorBody = response.errorBody();
            String responseBody = errorBody == null? "{}" : errorBody.string();
            e.onError(new ApiException(response.code(), response.message(), response.headers().toMultimap(),
                    responseBody));
        }
    }

    /**
     * Twin of toCommentsErrorResponse for the star-user source; only the log tag differs.
     */
    private static FeedGetCommentsResponse toStarUsersErrorResponse(Throwable t) throws Exception {
        int errorCode = -1;
        String message = "";
        if (t instanceof ApiException) {
            ApiException apiException = (ApiException) t;

            errorCode = apiException.getCode();
            message = apiException.getResponseBody();

            StringBuilder logBuilder = new StringBuilder("getStarUserComments B3");
            logBuilder.append(" - error code: ").append(errorCode);
            logBuilder.append(", msg: ").append(apiException.getMessage());
            logBuilder.append(", responseBody: ").append(apiException.getResponseBody());
        } else {
            Log.e("ApiFeed", "getStarUserComments B3: ", t);
        }
        return new FeedGetCommentsResponse().code(errorCode).message(message);
    }

    /**
     * Example: the comments succeed and the star users fail with 500; there is no 401, so the map
     * holds both, with the star-user entry at code 500 and the error body as its message. If
     * either code is 401, an ApiException with code 401 is thrown, and it carries the comments
     * response's message even when only the star-user side returned the 401.
     */
    private static Map mergeResponses(FeedGetCommentsResponse commentsResponse,
                                      FeedGetCommentsResponse starUsersResponse) throws Exception {
        if (commentsResponse.getCode() == 401 || starUsersResponse.getCode() == 401) {
            throw new ApiException(401, null, null, commentsResponse.getMessage());
        } else {
            // The keys comments and starUsers are what the success callback receives.
            Map<String, FeedGetCommentsResponse> result = new HashMap<>();
            result.put("comments", commentsResponse);
            result.put("starUsers", starUsersResponse);
            return result;
        }
    }

    private void deliverResult(ApiCallback callback, Map result) throws Exception {
        // Passes the merged map to the caller through the inherited notifySuccess.
        notifySuccess(callback, result);
    }

    /**
     * Chooses by error type: a socket timeout is reported as code 999 "Server Timeout", a 401 goes
     * to executeWithCallbacks with a retry action and a failure action, and any other error
     * reaches the callback unchanged.
     */
    private void handleStarUserCommentsError(ApiCallback callback, long postId, int startIndex,
                                             int commentLimit, int starUserLimit, Throwable t)
            throws Exception {
        if (t instanceof SocketTimeoutException) {
            notifyFailure(callback, new ApiException(999, "Server Timeout"));
        } else if (t instanceof ApiException && ((ApiException) t).getCode() == 401) {
            // On 401, retry the whole request
            executeWithCallbacks(
                    (Object result) -> retryStarUserComments(
                            postId, startIndex, commentLimit, starUserLimit, callback, result),
                    (Object result) -> notifyAuthFailure(callback, result));
        } else {
            notifyFailure(callback, t);
        }
    }

    /**
     * Repeats getCommentsWithStarUsers with the original arguments and callback; the result handed
     * over by executeWithCallbacks is not used.
     */
    private void retryStarUserComments(long postId, int startIndex, int commentLimit,
                                       int starUserLimit, ApiCallback callback, Object result) {
        getCommentsWithStarUsers(postId, startIndex, commentLimit, starUserLimit, callback);
    }

    /**
     * Reports whatever executeWithCallbacks hands to its failure action as the callback's error.
     */
    private void notifyAuthFailure(ApiCallback callback, Object result) {
        notifyFailure(callback, result);
    }


    // Get star user comments
    final void getStarUserComments(final long postId, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getStarUserComments");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", startIndex: ").append(0);
        logBuilder.append(", limit: ").append(20);

        // Always the first page: start 0 with up to 20 star-user comments.
        request(callback2, () -> requestStarUserComments(postId, 0, 20));
    }

    private Call requestStarUserComments(long postId, int startIndex, int limit) throws Exception {
        return getCommentApi().getStarUserComments(
                SysApplication.shortPackageName, postId, startIndex, limit);
    }

    // Get comment details
    public final void fetchComment(final long postId, final long commentId, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getComment");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", commentId: ").append(commentId);

        // Fetches one comment, addressed by both the post id and the comment id.
        request(callback2, () -> requestComment(postId, commentId));
    }

    private Call requestComment(long postId, long commentId) throws Exception {
        return getCommentApi().getComment(SysApplication.shortPackageName, postId, commentId);
    }


    // Translate post
    final void translatePost2(final long postId, ApiCallback callback2) {
        // Requests a translation of the post by id; the reply goes to callback2 through request.
        request(callback2, () -> requestTranslatePost(postId));
    }

    private Call requestTranslatePost(long postId) throws Exception {
        return getPostApi().translatePost(SysApplication.shortPackageName, postId);
    }

    // Translate comment
    public final void translateComment2(final long postId, final long commentId,
                                        ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("translateComment");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", commentId: ").append(commentId);

        // Requests a translation of one comment within a post.
        request(callback2, () -> requestTranslateComment(postId, commentId));
    }

    private Call requestTranslateComment(long postId, long commentId) throws Exception {
        return getCommentApi().translateComment(SysApplication.shortPackageName, postId, commentId);
    }


    // Get replies
    final void getReplies2(final long postId, final long commentId,
                           final int startIndex, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getReplies");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", commentId: ").append(commentId);
        logBuilder.append(", startIndex: ").append(startIndex);
        logBuilder.append(", limit: ").append(20);

        // Replies come 20 at a time from startIndex, under the given post and comment.
        request(callback2, () -> requestReplies(postId, commentId, startIndex, 20));
    }

    private Call requestReplies(long postId, long commentId, int startIndex, int limit)
            throws Exception {
        return getReplyApi().getReplies(
                SysApplication.shortPackageName, postId, commentId, startIndex, limit);
    }

    // Translate reply
    public final void translateReply(final long postId, final long commentId, final long replyId,
                                      ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("translateReply");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", commentId: ").append(commentId);
        logBuilder.append(", replyId: ").append(replyId);

        // Requests a translation of one reply, addressed by post, comment and reply ids.
        request(callback2, () -> requestTranslateReply(postId, commentId, replyId));
    }

    private Call requestTranslateReply(long postId, long commentId, long replyId) throws Exception {
        return getReplyApi()
                .translateReply(SysApplication.shortPackageName, postId, commentId, replyId);
    }


    // Get star users
    final void getStarUsers(final long postId, final int limit, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getStarUsers");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", startIndex: ").append(0);
        logBuilder.append(", limit: ").append(limit);

        // Always the first page of star users; startIndex is 0 and only limit varies.
        request(callback2, () -> requestStarUsers(postId, 0, limit));
    }

    private Call requestStarUsers(long postId, int startIndex, int limit) throws Exception {
        // Passes null in the slot where requestStarUsersByDisplayName passes its keyword.
        return getBoostApi()
                .getStarUsersByPostId(SysApplication.shortPackageName, postId, null, startIndex, limit);
    }

    // Get star users by displayName
    final void getStarUsersByDisplayName(
            final long postId, final String keyword, final int limit, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getStarUsers");
        logBuilder.append(" - postId: ").append(postId);
        logBuilder.append(", displayName: ").append(keyword);
        logBuilder.append(", startIndex: ").append(0);
        logBuilder.append(", limit: ").append(limit);

        // Uses the same endpoint as getStarUsers, with keyword filling the slot that getStarUsers
        // leaves null, again starting at index 0.
        request(callback2, () -> requestStarUsersByDisplayName(postId, keyword, 0, limit));
    }

    private Call requestStarUsersByDisplayName(long postId, String keyword, int startIndex,
                                               int limit) throws Exception {
        return getBoostApi()
                .getStarUsersByPostId(SysApplication.shortPackageName, postId, keyword, startIndex, limit);
    }


    // Get boosted by current user
    final void getMeBoosts2(final List<Long> postIds, ApiCallback callback2) {
        request(callback2, () -> requestMeBoosts(postIds));
    }

    private Call requestMeBoosts(List<Long> postIds) throws Exception {
        // The post ids go to the server as one argument built by TextStyler.toCsvParams.
        return getBoostApi()
                .getMeBoosts(SysApplication.shortPackageName, TextStyler.toCsvParams(postIds));
    }

    // Mark tutorial viewed
    public final void tutorialBoost(final long postId) {
        // Passes null as the callback, so nothing is reported back to whoever calls tutorialBoost.
        request(null, () -> requestBoostTutorial(postId));
    }

    private Call requestBoostTutorial(long postId) throws Exception {
        return getBoostApi().boostTutorial(SysApplication.shortPackageName, postId);
    }
}
