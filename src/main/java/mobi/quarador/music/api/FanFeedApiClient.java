/*
 * Wraps the fan feed REST service for the app. A Retrofit instance is built against the current
 * server environment with an OkHttp client tied to the membership access token, and the generated
 * API interfaces are created from it lazily. Most methods build a Call with the bearer header and
 * the app's short package name, then hand a lambda producing it to the inherited request helper.
 * loadPosts and boostSuperstar instead run the call themselves on the io scheduler and deliver
 * results on the main thread. On an HTTP 401 those two run executeWithCallbacks and, when it
 * succeeds, repeat themselves with the same arguments.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evtelin.Property;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.fanfeed.api.BlockApi;
import io.swagger.client.fanfeed.api.CommentApi;
import io.swagger.client.fanfeed.api.PostApi;
import io.swagger.client.fanfeed.api.QuotaApi;
import io.swagger.client.fanfeed.api.ReplyApi;
import io.swagger.client.fanfeed.api.ResourceApi;
import io.swagger.client.fanfeed.api.SuperstarApi;
import io.swagger.client.fanfeed.model.FanFeedBlockReason;
import io.swagger.client.fanfeed.model.FanFeedBoostRequest;
import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;

import java.net.SocketTimeoutException;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.BoostUtils;
import mobi.quarador.music.standard.util.TextStyler;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class FanFeedApiClient extends BaseApiCall {
    /**
     * Cached Retrofit proxies, one per API group; each starts null and is built on first use from
     * the current retrofit field.
     */
    private CommentApi commentApi;
    private PostApi postApi;
    private QuotaApi quotaApi;
    private ReplyApi replyApi;
    private ResourceApi resourceApi;
    private SuperstarApi superstarApi;
    private BlockApi blockApi;
    /**
     * Shared by every proxy accessor; replacing it through createRetrofit invalidates all cached
     * proxies.
     */
    private Retrofit retrofit;

    /**
     * initClient must run here so retrofit is set before any accessor calls retrofit.create, which
     * would otherwise fail on a null reference.
     */
    FanFeedApiClient() {
        initClient();
    }

    @Override
    void initClient() {
        // Takes the access token from the membership login at the moment of the call, so the
        // OkHttp client is bound to whichever token is current then.
        createRetrofit(ApiCenter.getInstance().getMembershipLogin().getAccessToken());
    }

    private void createRetrofit(String token) {
        // The base URL is the API URL followed by "/fanfeed_", the environment name and "/v1/";
        // Retrofit needs the trailing slash so relative endpoint paths resolve beneath v1.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%1$s/fanfeed_%2$s/v1/", ServerEnvironment.getApiUrl(), ServerEnvironment.getEnvName()))
                .addConverterFactory(SysApplication.getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(token))
                .build();

        // Clearing the proxies forces each accessor to recreate its interface from the new
        // Retrofit; otherwise proxies bound to the previous client and token would stay in use.
        commentApi = null;
        postApi = null;
        quotaApi = null;
        replyApi = null;
        resourceApi = null;
        superstarApi = null;
        blockApi = null;
    }

    /**
     * Creates the proxy on first use and returns the cached one afterwards; the same pattern holds
     * for the accessors below.
     */
    private CommentApi commentApi() {
        if (commentApi == null)
            commentApi = retrofit.create(CommentApi.class);
        return commentApi;
    }

    private PostApi postApi() {
        if (postApi == null)
            postApi = retrofit.create(PostApi.class);
        return postApi;
    }

    private ReplyApi replyApi() {
        if (replyApi == null)
            replyApi = retrofit.create(ReplyApi.class);
        return replyApi;
    }

    private SuperstarApi superstarApi() {
        if (superstarApi == null)
            superstarApi = retrofit.create(SuperstarApi.class);
        return superstarApi;
    }

    private BlockApi blockApi() {
        if (blockApi == null)
            blockApi = retrofit.create(BlockApi.class);
        return blockApi;
    }

    /**
     * Re-reads the token on every call and yields "0" when it is null or empty (TextUtils.isEmpty
     * covers both), otherwise "Bearer " plus the token.
     */
    private static String authHeader() {
        return String.valueOf(TextUtils.isEmpty(ApiCenter.getInstance().getMembershipLogin().getAccessToken()) ? "0" : String.format("Bearer %s", ApiCenter.getInstance().getMembershipLogin().getAccessToken()));
    }

    @SuppressLint("CheckResult")
    void loadPosts(final int pageNo, final int showCount, final ListCallback callCallback) {
        new StringBuilder("getPost - start: ").append(pageNo).append(", limit: ").append(showCount);
        Observable.<List>create(emitter -> {
            // execute() blocks, which is acceptable only because subscribeOn(Schedulers.io()) runs
            // this emitter off the main thread.
            Response response = postApi().listPosts(authHeader(), SysApplication.shortPackageName, pageNo, showCount, null).execute();
            if (response.isSuccessful()) {
                emitter.onNext((List) response.body());
                emitter.onComplete();
            } else {
                // A missing error body is replaced by "{}" so ApiException always gets a body
                // string, and the response code is kept so the subscriber can detect 401.
                ResponseBody errorBody = response.errorBody();
                emitter.onError(new ApiException(response.code(), response.message(), response.headers().toMultimap(), errorBody == null ? "{}" : errorBody.string()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(goalResponse -> {
                    // The page number is passed along with the raw list so the conversion can take
                    // the page into account.
                    List<FanFeedBean> fanFeedList = BoostUtils.toFanFeedBeans(pageNo, goalResponse);
                    // Because && binds tighter than ||, this succeeds when the converted list is
                    // non-empty, or when the raw response is null or empty; only a raw page with
                    // items that all convert away moves on, for example from pageNo 0 with
                    // showCount 20 to pageNo 20.
                    if (fanFeedList != null && fanFeedList.size() > 0 || goalResponse == null || goalResponse.size() <= 0) {
                        callCallback.onSuccess(fanFeedList);
                    } else {
                        // nothing usable on this page yet: continue with the next one
                        loadPosts(pageNo + showCount, showCount, callCallback);
                    }
                }, throwable -> {
                    // A socket timeout is reported through the argument-less onError, the only
                    // form ListCallback offers here.
                    if (throwable instanceof SocketTimeoutException) {
                        if (callCallback != null) {
                            Exception serverError = new ApiException(999, "Server Timeout");
                            callCallback.onError();
                        }
                    } else if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 401) {
                        // After executeWithCallbacks succeeds, the same page is requested again
                        // with the same callback; on failure the callback gets an error through
                        // invokeFailure.
                        executeWithCallbacks(result -> {
                            loadPosts(pageNo, showCount, callCallback);
                        }, error -> {
                            invokeFailure(callCallback, error);
                        });
                    } else {
                        // Any other failure, including non-401 HTTP errors, ends in onError when a
                        // callback was supplied.
                        if (callCallback != null)
                            callCallback.onError();
                    }
                });
    }

    /**
     * Each private *Call builder attaches the auth header and package name; the public wrapper
     * passes it as a lambda, so both are read only when request invokes it.
     */
    private Call deletePostCall(long postId) throws Exception {
        return postApi().deletePost(authHeader(), SysApplication.shortPackageName, postId);
    }

    void deletePost2(final long postId, final ApiCallback callCallback) {
        request(callCallback, () -> deletePostCall(postId));
    }

    private Call getPostCall(long postId) throws Exception {
        return postApi().getPost(authHeader(), SysApplication.shortPackageName, postId);
    }

    void getPost2(final long postId, final ApiCallback callCallback) {
        request(callCallback, () -> getPostCall(postId));
    }

    private Call unhideAllPostsCall() throws Exception {
        return postApi().unhideAllPost(authHeader(), SysApplication.shortPackageName);
    }

    /**
     * Maps to the unhideAllPost endpoint, which takes no post id and so covers every hidden post.
     */
    public void clearHiddenPosts(final ApiCallback callCallback) {
        request(callCallback, () -> unhideAllPostsCall());
    }

    private Call hidePostCall(long postId) throws Exception {
        return postApi().hidePost(authHeader(), SysApplication.shortPackageName, postId);
    }

    void hidePost2(final long postId, final ApiCallback callCallback) {
        request(callCallback, () -> hidePostCall(postId));
    }

    /**
     * Retrieves the posts currently hidden for the caller, identified by the auth header.
     */
    private Call getHideAllPostsCall() throws Exception {
        return postApi().getHideAllPosts(authHeader(), SysApplication.shortPackageName);
    }

    void getHideAllPosts2(final ApiCallback callCallback) {
        request(callCallback, () -> getHideAllPostsCall());
    }

    @SuppressLint("CheckResult")
    void boostSuperstar(final long targetId, final long targetUserId, final int superStar, ApiCallback callCallback) {
        new StringBuilder("boostSuperstar - postId: ").append(targetId).append(", targetUserId: ").append(targetUserId)
                .append(", superStarCount: ").append(superStar);
        Observable.<FanFeedBoostResult>create(emitter -> {
            // The post id goes in the path, while the receiving user and the star count travel in
            // the FanFeedBoostRequest body.
            Response response = superstarApi().boost(authHeader(), SysApplication.shortPackageName, targetId, new FanFeedBoostRequest().targetUserId(targetUserId).superStarCount(superStar)).execute();
            if (response.isSuccessful()) {
                emitter.onNext((FanFeedBoostResult) response.body());
                emitter.onComplete();
            } else {
                ResponseBody errorBody = response.errorBody();
                emitter.onError(new ApiException(response.code(), response.message(), response.headers().toMultimap(), errorBody == null ? "{}" : errorBody.string()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(goalResponse -> {
                    // Only a result whose resp field equals 1 counts as success; the analytics
                    // event records the target, the deducted star amount from the server and the
                    // receiver before the callback is told.
                    if (goalResponse != null && goalResponse.getResp() == 1) {
                        SysApplication.getInstance().analyticsClient.trackEvent("CreditConsume", new Property().withTarget(targetId).withAmount(goalResponse.getDecutStar()).withReceiver(targetUserId));
                        notifySuccess(callCallback, goalResponse);
                    } else
                        notifyFailure(callCallback, goalResponse);
                }, throwable -> {
                    // A timeout becomes an ApiException with code 999 so the caller receives an
                    // Exception rather than the raw timeout.
                    if (throwable instanceof SocketTimeoutException) {
                        if (callCallback != null) {
                            Exception serverError = new ApiException(999, "Server Timeout");
                            callCallback.onError(serverError);
                        }
                    } else if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 401) {
                        // Retries the whole boost with identical arguments once
                        // executeWithCallbacks succeeds; if it fails, the error goes to
                        // notifyFailure.
                        executeWithCallbacks(result -> {
                            boostSuperstar(targetId, targetUserId, superStar, callCallback);
                        }, error -> {
                            notifyFailure(callCallback, error);
                        });
                    } else {
                        // Other errors, non-401 HTTP failures included, pass the original
                        // throwable straight through.
                        if (callCallback != null)
                            callCallback.onError(throwable);
                    }
                });
    }

    /**
     * Requests the top topRankNum superstar ranking for the given post ids, filtered by dateFrom.
     */
    void getSuperstars(List<Long> targetId, int topRankNum, String dateFrom, ApiCallback callCallback) {
        new StringBuilder("getSuperstar - postIds: ").append(targetId).append(", rankCount: ").append(topRankNum)
                .append(", searchName: ").append(dateFrom);
        request(callCallback, () -> getSuperstarsCall(targetId, topRankNum, dateFrom));
    }

    private Call getSuperstarsCall(List targetId, int topRankNum, String dateFrom) throws Exception {
        // TextStyler.toCsvParams turns the id list into the single query value the endpoint takes.
        return superstarApi().getSuperstarList(authHeader(), SysApplication.shortPackageName, TextStyler.toCsvParams(targetId), topRankNum, dateFrom);
    }

    /**
     * Uses the per-user superstar endpoint, sending the given strings as one parameter built by
     * toCsvParams.
     */
    public void fetchSuperstarBars(List<String> targetId, ApiCallback callCallback) {
        new StringBuilder("getSuperstar - data: ").append(targetId);
        request(callCallback, () -> getSuperstarsPerUserCall(targetId));
    }

    private Call getSuperstarsPerUserCall(List targetId) throws Exception {
        return superstarApi().getSuperstarListPerUser(authHeader(), SysApplication.shortPackageName, TextStyler.toCsvParams(targetId));
    }

    /**
     * Blocks the author of a post; the free-text reason is sent in a FanFeedBlockReason body.
     */
    void blockPost(long targetId, String reason, ApiCallback callCallback) {
        new StringBuilder("blockPost - postId: ").append(targetId).append(", blockReason: ").append(reason);
        request(callCallback, () -> blockPostCall(targetId, reason));
    }


    private Call blockPostCall(long targetId, String reason) throws Exception {
        return blockApi().blockUserInPost(authHeader(), SysApplication.shortPackageName, targetId, new FanFeedBlockReason().reason(reason));
    }

    /**
     * Blocks the author of a comment, addressed by post id and comment id.
     */
    public void blockComment(long postId, long targetId, String reason, ApiCallback callCallback) {
        new StringBuilder("blockComment - postId: ").append(postId).append(", commentId: ").append(targetId)
                .append(", blockReason: ").append(reason);
        request(callCallback, () -> blockCommentCall(postId, targetId, reason));
    }


    private Call blockCommentCall(long postId, long targetId, String reason) throws Exception {
        return blockApi().blockUserInComment(authHeader(), SysApplication.shortPackageName, postId, targetId, new FanFeedBlockReason().reason(reason));
    }

    /**
     * Blocks the author of a reply, addressed by post, comment and reply ids.
     */
    public void blockReply(long postId, long commentId, long targetId, String reason, ApiCallback callCallback) {
        new StringBuilder("blockReply - postId: ").append(postId).append(", commentId: ").append(commentId).append(", replyId: ")
                .append(targetId).append(", blockReason: ").append(reason);
        request(callCallback, () -> blockReplyCall(postId, commentId, targetId, reason));
    }


    private Call blockReplyCall(long postId, long commentId, long targetId, String reason) throws Exception {
        return blockApi().blockUserInReply(authHeader(), SysApplication.shortPackageName, postId, commentId, targetId, new FanFeedBlockReason().reason(reason));

    }

    /**
     * The comment page size is fixed at 24 and only the starting position varies between calls.
     */
    void getComments(long postId, int pageNo, ApiCallback callCallback) {
        int showCount = 24;
        new StringBuilder("getComment - postId: ").append(postId).append(", start: ").append(pageNo).append(", limit: 24");
        request(callCallback, () -> getCommentsCall(postId, pageNo, showCount));
    }

    private Call getCommentsCall(long postId, int pageNo, int showCount) throws Exception {
        return commentApi().listComments(authHeader(), SysApplication.shortPackageName, postId, pageNo, showCount);
    }

    /**
     * Creates a comment on postId from the content request.
     */
    public void postComment(long postId, FanFeedContentRequest contentRequest, ApiCallback callCallback) {
        new StringBuilder("createComment - postId: ").append(postId).append(", contentRequest: ").append(contentRequest);
        request(callCallback, () -> createCommentCall(postId, contentRequest));
    }

    private Call createCommentCall(long postId, FanFeedContentRequest contentRequest) throws Exception {
        return commentApi().createComment(authHeader(), SysApplication.shortPackageName, postId, contentRequest);

    }

    /**
     * Deletes one comment, addressed by both its post id and its comment id.
     */
    public void deleteComment(long postId, long commentId, ApiCallback callCallback) {
        new StringBuilder("deleteComment -  postId: ").append(postId).append(",commentId: ").append(commentId);
        request(callCallback, () -> deleteCommentCall(postId, commentId));
    }

    private Call deleteCommentCall(long postId, long commentId) throws Exception {
        return commentApi().deleteFanFeedComment(authHeader(), SysApplication.shortPackageName, postId, commentId);
    }

    /**
     * Loads a single comment, addressed the same way.
     */
    public void getComment(long postId, long commentId, ApiCallback callCallback) {
        new StringBuilder("getComment - postId: ").append(postId).append(", commentId: ").append(commentId);
        request(callCallback, () -> getCommentCall(postId, commentId));
    }

    private Call getCommentCall(long postId, long commentId) throws Exception {

        return commentApi().getComment(authHeader(), SysApplication.shortPackageName, postId, commentId);

    }

    /**
     * The reply page size is fixed at 20, for the comment identified by postId and commentId.
     */
    void getReplies(long postId, long commentId, int pageNo, ApiCallback callCallback) {
        int showCount = 20;
        new StringBuilder("getReply - postId: ").append(postId).append(", commentId: ").append(commentId).append(", start: ")
                .append(pageNo).append(", limit: 20");
        request(callCallback, () -> getRepliesCall(postId, commentId, pageNo, showCount));
    }

    private Call getRepliesCall(long postId, long commentId, int pageNo, int showCount) throws Exception {
        return replyApi().listAllReplies(authHeader(), SysApplication.shortPackageName, postId, commentId, pageNo, showCount);
    }

    /**
     * Creates a reply under the comment identified by postId and commentId.
     */
    public void postReply(long postId, long commentId, FanFeedContentRequest contentRequest, ApiCallback callCallback) {
        new StringBuilder("createReply - postId: ").append(postId).append(", commentId: ").append(commentId)
                .append(", contentRequest: ").append(contentRequest);
        request(callCallback, () -> createReplyCall(postId, commentId, contentRequest));
    }

    private Call createReplyCall(long postId, long commentId, FanFeedContentRequest contentRequest) throws Exception {
        return replyApi().createCommentReply(authHeader(), SysApplication.shortPackageName, postId, commentId, contentRequest);
    }

    /**
     * Deletes one reply, addressed by post, comment and reply ids.
     */
    public void deleteReply(long postId, long commentId, long replyId, ApiCallback callCallback) {
        new StringBuilder("deleteReply - postId: ").append(postId).append(", commentId: ").append(commentId).append(", replyId: ")
                .append(replyId);
        request(callCallback, () -> deleteReplyCall(postId, commentId, replyId));
    }

    private Call deleteReplyCall(long postId, long commentId, long replyId) throws Exception {
        return replyApi().deleteCommentReply(authHeader(), SysApplication.shortPackageName, postId, commentId, replyId);

    }

    /**
     * The quota proxy is created inline here, and the trial quota request sends only the auth
     * header, without the package name.
     */
    private Call getTrialQuotaCall() throws Exception {
        if (quotaApi == null)
            quotaApi = retrofit.create(QuotaApi.class);
        return quotaApi.getTrialQuota(authHeader());
    }

    /**
     * Wraps the trial quota call in the shared request flow.
     */
    public void getQuota(ApiCallback callCallback) {
        request(callCallback, () -> getTrialQuotaCall());
    }

    /**
     * Asks for resource storage for the given size and accept format through request.
     */
    public void getResourceLink(int size, String accept, ApiCallback callCallback) {
        new StringBuilder("getResourceStorage - type: ").append(size).append(", format: ").append(accept);
        request(callCallback, () -> getResourceStorageCall(size, accept));
    }

    /**
     * Like the quota call, this builds its proxy inline; createRetrofit still clears it, so a new
     * client leads to a fresh proxy.
     */
    private Call getResourceStorageCall(int size, String accept) throws Exception {
        if (resourceApi == null)
            resourceApi = retrofit.create(ResourceApi.class);
        return resourceApi.getResourceStorage(authHeader(), SysApplication.shortPackageName, size, accept);
    }

    /**
     * Creates a new post from the content request through the shared request flow.
     */
    public void postContent(FanFeedContentRequest contentRequest, ApiCallback callCallback) {
        new StringBuilder("createPost - FanFeedContentRequest: ").append(contentRequest);
        request(callCallback, () -> createPostCall(contentRequest));
    }

    private Call createPostCall(FanFeedContentRequest contentRequest) throws Exception {
        return postApi().createPost(authHeader(), SysApplication.shortPackageName, contentRequest);
    }

    /**
     * The error object is not forwarded because ListCallback's onError takes no argument; nothing
     * happens for a null callback.
     */
    private void invokeFailure(ListCallback callCallback, Object error) {
        if (callCallback != null)
            callCallback.onError();
    }

}
