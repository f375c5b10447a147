/*
 * Lazily creates one client per backend service and forwards each screen's request to the matching
 * client method. Sign-in runs loginWithEntry, then a provider, then one of the handle…SignInResult
 * methods, then signIn. signIn asks MembershipLoginManager for a service ticket and ends in
 * onSignedIn or onSignInFailed, both of which answer the callback kept in pendingLogin. Every
 * change of ticket, whether sign-in, renewal or logout, is followed by refreshClients so the
 * existing clients rebuild with it. Logout sets interrupted, so a sign-in answer still on its way
 * is ignored, and it empties the preference cache.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.swagger.client.ApiException;
import io.swagger.client.billing.model.BillingCreateBillRequest;
import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.ServiceTicket;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.escapexAPI.EscapexApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.account.OptionFlags;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import quarador.android.a878.R;

/**
 * The app's one way to its backend: the sign-in state (MembershipLoginManager) and one client per
 * service, each created on first use and rebuilt whenever the tickets change. Results reach the
 * given callbacks on the main thread.
 */
public final class ApiCenter {

    /**
     * Where a sign-in was asked for. Screens pass it on as ordinal(), so the order matters.
     */
    public enum EntryType {
        /**
         * The ordinals sent in EXTRA_ENTRY_TYPE run from TYPE_NONE at 0 to TYPE_DEEPLINK at 13;
         * inserting a constant shifts every later one, so new constants belong at the end.
         */
        TYPE_NONE, TYPE_CENTER_STAR, TYPE_FEED_CONTENT, TYPE_FANFEED, TYPE_MENU_FANBOARD,
        TYPE_MENU_LOGIN, TYPE_FANFEED_UPLOAD, TYPE_FANFEED_CAMERA, TYPE_FANFEED_FAB, TYPE_MENU_STAR,
        TYPE_MENU_SUBSCRIPTION, TYPE_ACTIVITY_PAGE, TYPE_FEED_CORNER_SUPERFAN, TYPE_DEEPLINK
    }

    /**
     * Told once a request has ended, whatever its outcome.
     */
    public abstract static class Callback {
        /**
         * Takes no result: fetchCount calls it on success and on failure alike, so an
         * implementation learns only that the request ended, and after a success the value is in
         * the preference cache.
         */
        protected abstract void update();
    }

    /**
     * The activity that opens the sign-in chooser; without one it opens in a new task.
     */
    public static final class LoginHandler {
        /**
         * Public and mutable; loginWithEntry tries the Facebook re-sign-in only while it is set,
         * and openChooser falls back to the application context when it is null.
         */
        public Activity activity;
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiCenter instance;

    private final MembershipLoginManager membershipLogin;
    private final LoginHandler loginHandler = new LoginHandler();
    /**
     * Maps each preference key to the last MemberAppProfilePreference the server returned;
     * keepPreferences fills it, and logout and clearPreferences empty it.
     */
    private final Map<String, MemberAppProfilePreference> preferences = new HashMap<>();

    /**
     * Each client stays null until its getter first runs; refreshClients skips the null ones.
     */
    private FeedApi feedApi;
    private FanFeedApiClient fanFeedApi;
    private InboxApi inboxApi;
    private InboxApiClient inboxApiClient;
    private DeviceApiClient deviceApi;
    private MembershipApi membershipApi;
    private ApiBilling billingApi;

    // The sign-in callback of loginWithEntry, told when the chooser's sign-in has ended.
    private ApiCallback pendingLogin;
    // The entry of loginWithEntry, and whether its silent sign-in with the stored provider runs.
    private EntryType pendingEntry = EntryType.TYPE_NONE;
    /**
     * Set just before the Google silent sign-in starts and cleared by whichever runs first of
     * handleGoogleSignInResult, the task's continueWith or logout, so only one of them can open
     * the chooser.
     */
    private volatile boolean silentSignIn;
    // Set by a logout; a sign-in answer that arrives while it is set is dropped.
    private volatile boolean interrupted;

    private ApiCenter() {
        membershipLogin = new MembershipLoginManager();
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized ApiCenter getInstance() {
        if (instance == null) {
            instance = new ApiCenter();
        }
        return instance;
    }

    // ---------------------------------------------------------------- state

    public MembershipLoginManager getMembershipLogin() {
        return membershipLogin;
    }

    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    public String getClientTicket() {
        return membershipLogin.getClientTicket();
    }

    public String getEmail() {
        return membershipLogin.getEmail();
    }

    /**
     * The app's name on the EscapeX service, in the namespace of the app family's code.
     */
    public String getConvertPackageName() {
        // With shortPackageName "abc", this gives "mobi.quarador.music.abc".
        return "mobi.quarador.music." + SysApplication.shortPackageName;
    }

    /**
     * True once this device is registered on the device service (see fetchMembership).
     */
    public boolean isRegistered() {
        // getLong returns 0 when "deviceId" was never stored, so an absent or non-positive id
        // means the device is not registered.
        return PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance()).getLong("deviceId", 0L) > 0L;
    }

    /**
     * Each existing client picks up the current tickets.
     */
    private void refreshClients() {
        // initClient is called on the existing objects rather than replacing them, so references
        // that callers already hold keep working with the new ticket.
        for (BaseApiCall client : new BaseApiCall[]{feedApi, fanFeedApi, inboxApi, inboxApiClient, deviceApi, membershipApi, billingApi}) {
            if (client != null) {
                client.initClient();
            }
        }
        // The EscapeX client is rebuilt every time, even when none of the clients above exists
        // yet.
        EscapexApi.initRetrofit();
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * Signs in again with the provider of the last sign-in (Facebook from the login handler's
     * activity, Google without UI), and opens the sign-in chooser for entry when there is none or
     * that does not work. callback hears the ticket once a provider's sign-in has gone through the
     * membership service, or the error if it did not.
     */
    public void loginWithEntry(ApiCallback callback, EntryType entry) {
        // A second call before the first sign-in ends replaces the callback and the entry, so the
        // first caller is never told.
        pendingLogin = callback;
        pendingEntry = entry;
        Activity activity = loginHandler.activity;
        if (membershipLogin.loginType == LoginType.TYPE_FB && activity != null) {
            AuthUtility.facebookSignIn(activity);
        } else if (membershipLogin.loginType == LoginType.TYPE_GOOGLE) {
            // Set before the call, so a result that reaches handleGoogleSignInResult quickly is
            // known to be silent.
            silentSignIn = true;
            // The task's result is not read here; the flag alone decides, so nothing happens if
            // handleGoogleSignInResult already took it.
            AuthUtility.googleSilentSignIn(SysApplication.getInstance()).continueWith(task -> {
                // No answer came from Google: the member chooses again.
                if (silentSignIn) {
                    silentSignIn = false;
                    openChooser();
                }
                return null;
            });
        } else {
            // Reached for a phone sign-in, when there was no earlier sign-in, or for Facebook
            // without an activity.
            openChooser();
        }
    }

    private void openChooser() {
        // The handler's activity is preferred, so the chooser opens in that activity's task.
        Context context = loginHandler.activity != null ? loginHandler.activity : SysApplication.getInstance();
        Intent intent = new Intent(context, CentralizeLoginActivity.class);
        intent.putExtra("EXTRA_LOGIN_TYPE", 0);
        intent.putExtra("EXTRA_ENTRY_TYPE", pendingEntry.ordinal());
        // A chooser already open comes to the front instead of a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Lets a new sign-in answer through after a logout; signIn also clears the flag itself when it
     * starts.
     */
    public void clearInterrupt() {
        interrupted = false;
    }

    public void handleGoogleSignInResult(GoogleSignInResult result) {
        // Read and cleared first, so the continueWith in loginWithEntry finds it false and does
        // not open a second chooser.
        boolean silent = silentSignIn;
        silentSignIn = false;
        GoogleSignInAccount account = result == null ? null : result.getSignInAccount();
        // A null result, a failure, or a success without an account all count as failure; a failed
        // silent try falls back to the chooser, and a failed interactive one is reported to the
        // caller.
        if (result == null || !result.isSuccess() || account == null) {
            if (silent) {
                openChooser();
            } else {
                onSignInFailed("Google sign-in failed");
            }
            return;
        }
        // The photo URL is optional and is passed as null when Google gives none.
        signIn(LoginType.TYPE_GOOGLE, account.getIdToken(), account.getEmail(), account.getDisplayName(),
                account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString());
    }

    public void handleFacebookSignInResult(UserProfile profile) {
        signIn(LoginType.TYPE_FB, profile.token, profile.email, profile.name, profile.pictureUrl);
    }

    public void handlePhoneSignInResult(com.facebook.accountkit.AccessToken accessToken) {
        // A phone sign-in carries only the token; e-mail, name and portrait stay null.
        signIn(LoginType.TYPE_PHONE, accessToken.getToken(), null, null, null);
    }

    private void signIn(final LoginType type, String token, String email, String name, String portraitUrl) {
        // Cleared before the request, so an earlier logout does not drop this sign-in's own
        // answer.
        interrupted = false;
        membershipLogin.login(type, token, email, name, portraitUrl, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Only a success is dropped after a logout; an error still goes to onSignInFailed.
                if (interrupted) {
                    return;
                }
                // The success result of login is cast to ServiceTicket, so any other type throws
                // ClassCastException here.
                onSignedIn(type, (ServiceTicket) result);
            }

            @Override
            public void onError(Object error) {
                onSignInFailed(error);
            }
        });
    }

    /**
     * The caller of loginWithEntry finishes the app's side of the sign-in; without one it is done
     * here. A phone sign-in ends in MembershipLoginManager.execute, which also tells the screens;
     * the others are announced with OptionFlags.success.
     */
    private void onSignedIn(LoginType type, ServiceTicket ticket) {
        // The ticket is stored and the clients rebuilt before fetchUser, so its request goes out
        // with the new ticket.
        SysApplication.getInstance().serviceTicket = ticket;
        refreshClients();
        fetchUser();
        // pendingLogin is taken and cleared before the callback runs, so a loginWithEntry started
        // from inside that callback keeps its own callback.
        ApiCallback callback = pendingLogin;
        pendingLogin = null;
        if (callback != null) {
            callback.onSuccess(ticket);
        } else if (type == LoginType.TYPE_PHONE) {
            membershipLogin.execute();
        } else {
            SysApplication.getInstance().doStuffAfterLogin(ticket, null);
        }
        // Posted for Google and Facebook even when a caller was waiting, so screens hear of every
        // such sign-in.
        if (type != LoginType.TYPE_PHONE) {
            OptionFlags flags = new OptionFlags();
            flags.success = true;
            EventBus.getDefault().post(flags);
        }
    }

    private void onSignInFailed(Object error) {
        // A waiting caller gets the error as given: a String for a failed Google sign-in,
        // otherwise whatever login reported. Without a caller, screens learn of the failure
        // through OptionFlags.loginFailed.
        ApiCallback callback = pendingLogin;
        pendingLogin = null;
        if (callback != null) {
            callback.onError(error);
        } else {
            OptionFlags flags = new OptionFlags();
            flags.loginFailed = true;
            EventBus.getDefault().post(flags);
        }
    }

    /**
     * Renews the service ticket of the signed-in member (after a 401, or when the member's status
     * changed); callback gets the new ServiceTicket, or the error (also for a guest).
     */
    public void fetchServiceTicket(final ApiCallback callback) {
        // membershipLogin.renew makes the request; on success refreshClients runs before the
        // callback, so a retry made from the callback uses the new ticket. callback may be null on
        // either path.
        membershipLogin.renew(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshClients();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Object error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Signs out of the membership service; callback hears success once the session is gone.
     */
    public void getMembershipLogout(ApiCallback callback) {
        // interrupted is set first so a sign-in answer already in flight is dropped; pendingLogin
        // and silentSignIn are cleared so no caller is told and no chooser opens later.
        interrupted = true;
        pendingLogin = null;
        silentSignIn = false;
        membershipLogin.logout();
        // The cached preferences belong to the member who signed out.
        preferences.clear();
        // Rebuilds the clients after membershipLogin.logout, so they carry the state it leaves.
        refreshClients();
        // Success is reported right after these local steps, with null as the result.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * After a change of server environment: the session of the old one is dropped and every client
     * points at the new one.
     */
    public void reload(ApiCallback callback) {
        // Runs the same steps as a logout; refreshClients at its end rebuilds each client, and
        // ApiBilling, for one, reads ServerEnvironment.getApiUrl again in initClient.
        getMembershipLogout(callback);
    }

    /**
     * Reloads the member's nickname, avatar and e-mail.
     */
    public void fetchUser() {
        // Errors are left to IgnoreErrorCallback.
        membershipApi().getUser(new IgnoreErrorCallback() {
            @Override
            public void onSuccess(Object result) {
                // Gson turns whatever model the answer is into a JSON tree; anything but an
                // object, such as JsonNull for a null result, is not stored.
                JsonElement member = new Gson().toJsonTree(result);
                if (member.isJsonObject()) {
                    membershipLogin.storeMember(member.getAsJsonObject());
                }
            }
        });
    }

    // ---------------------------------------------------------------- membership and account

    MembershipApi membershipApi() {
        // Package-private and lazily created; the same instance serves every membership call made
        // here.
        if (membershipApi == null) {
            membershipApi = new MembershipApi();
        }
        return membershipApi;
    }

    /**
     * Errors reach callback as ApiErrorInfo.
     */
    public void getAvatarUploadLink(String bearer, String contentMd5, Body1 body, final ApiCallback callback) {
        // callback is called without a null check on both paths, so it must not be null.
        membershipApi().getAvatarUploadLink(bearer, contentMd5, body, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Object error) {
                callback.onError(toErrorInfo(error));
            }
        });
    }

    /**
     * Handles three cases. An ApiErrorInfo passes through unchanged; an ApiException keeps its
     * code and message, so code 404 becomes info.code 404; anything else becomes its text, which
     * is "null" for null.
     */
    private static ApiErrorInfo toErrorInfo(Object error) {
        if (error instanceof ApiErrorInfo) {
            return (ApiErrorInfo) error;
        }
        if (error instanceof ApiException) {
            ApiErrorInfo info = new ApiErrorInfo();
            info.code = ((ApiException) error).getCode();
            info.message = ((ApiException) error).getMessage();
            return info;
        }
        return new ApiErrorInfo(String.valueOf(error));
    }

    /**
     * Makes the file at uploadLink the member's avatar; OptionFlags.updated tells the screens. A
     * failure is shown on context when one is given.
     */
    public void updateUserIcon(final String uploadLink, final Context context) {
        // OptionFlags.updated is posted on every success; the member record is stored only when
        // the answer is a JsonObject.
        membershipApi().updatePortrait(uploadLink, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JsonObject) {
                    membershipLogin.storeMember((JsonObject) result);
                }
                OptionFlags flags = new OptionFlags();
                flags.updated = true;
                EventBus.getDefault().post(flags);
            }

            @Override
            public void onError(Object error) {
                // Without a context, the failure is not shown anywhere.
                if (context != null) {
                    ToastUtil.makeToast(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // ---------------------------------------------------------------- preferences

    /**
     * callback gets the MemberAppProfilePreference stored under key, or null when there is none.
     * Answers come from the copy kept since the last fetch, when there is one.
     */
    public void getPreference(final String key, final ApiCallback callback) {
        // A cache hit answers at once on the caller's thread, without a request; callback must not
        // be null.
        if (preferences.containsKey(key)) {
            callback.onSuccess(preferences.get(key));
            return;
        }
        // A miss fetches all preferences, caches them, then looks key up again. A key the server
        // lacks yields null and, since it is still absent from the cache, is fetched again next
        // time.
        membershipApi().getPreferences(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                keepPreferences(result);
                callback.onSuccess(preferences.get(key));
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    public void fetchCount(String key, final Callback callback) {
        // The result is ignored; update runs on success and on failure alike.
        getPreference(key, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.update();
            }

            @Override
            public void onError(Object error) {
                callback.update();
            }
        });
    }

    public void saveProfilePreferences(List<MemberAppProfilePreference> list, final ApiCallback callback) {
        membershipApi().updatePreferences(list, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The server's answer is merged into the cache; keys that the answer leaves out
                // keep their old entries.
                keepPreferences(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Object error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    private void keepPreferences(Object result) {
        // Anything but a List, and any item that is not a MemberAppProfilePreference, is ignored;
        // of two items with the same key, the later one wins.
        if (result instanceof List) {
            for (Object item : (List) result) {
                if (item instanceof MemberAppProfilePreference) {
                    MemberAppProfilePreference preference = (MemberAppProfilePreference) item;
                    preferences.put(preference.getPreferenceKey(), preference);
                }
            }
        }
    }

    /**
     * Forgets the kept preferences, so the next read asks the server.
     */
    public void clearPreferences() {
        preferences.clear();
    }

    // ---------------------------------------------------------------- clients

    public FeedApi getFeedApi() {
        // Each client is lazily created, kept for the life of the process and rebuilt in place by
        // refreshClients.
        if (feedApi == null) {
            feedApi = new FeedApi();
        }
        return feedApi;
    }

    public FanFeedApiClient getPlaylistApi() {
        if (fanFeedApi == null) {
            fanFeedApi = new FanFeedApiClient();
        }
        return fanFeedApi;
    }

    private InboxApi getInboxApi() {
        if (inboxApi == null) {
            inboxApi = new InboxApi();
        }
        return inboxApi;
    }

    private InboxApiClient getInboxApiClient() {
        if (inboxApiClient == null) {
            inboxApiClient = new InboxApiClient();
        }
        return inboxApiClient;
    }

    /**
     * The device registration of this member, which logout removes.
     */
    public DeviceApiClient getMembershipApi() {
        // fetchMembership registers the device through this client.
        if (deviceApi == null) {
            deviceApi = new DeviceApiClient();
        }
        return deviceApi;
    }

    public ApiBilling getBillingApi() {
        if (billingApi == null) {
            // The ApiBilling constructor runs initClient, which reads the service ticket through
            // getInstance, so the first billing call builds its client with the ticket current at
            // that moment.
            billingApi = new ApiBilling();
        }
        return billingApi;
    }

    // ---------------------------------------------------------------- feed

    public void getFeedPosts(int startIndex, int limit, ApiCallback callback) {
        getFeedApi().getPosts2(startIndex, limit, callback);
    }

    public void fetchPost(long postId, ApiCallback callback) {
        getFeedApi().getPost3(postId, callback);
    }

    public void getComments(long postId, int startIndex, ApiCallback callback) {
        getFeedApi().getComments2(postId, startIndex, callback);
    }

    /**
     * callback gets a Map with the "comments" and "starUsers" answers of the first page.
     */
    public void getCommentsAndStarUsers(long postId, ApiCallback callback) {
        // Always the first page: start index 0, with the fixed arguments 24 and 20.
        getFeedApi().getCommentsWithStarUsers(postId, 0, 24, 20, callback);
    }

    public void fetchReplies(long postId, long commentId, int startIndex, ApiCallback callback) {
        getFeedApi().getReplies2(postId, commentId, startIndex, callback);
    }

    public void fetchFeedStars(long postId, int limit, ApiCallback callback) {
        getFeedApi().getStarUsers(postId, limit, callback);
    }

    public void searchFeedStars(long postId, String displayName, int limit, ApiCallback callback) {
        getFeedApi().getStarUsersByDisplayName(postId, displayName, limit, callback);
    }

    /**
     * callback gets the FeedGetBoostsResponse of the member's own boost of the post.
     */
    public void fetchMyBoost(long postId, ApiCallback callback) {
        // The single id is wrapped in a list, so the answer covers only this post.
        getFeedApi().getMeBoosts2(Collections.singletonList(postId), callback);
    }

    public void translatePost(long postId, ApiCallback callback) {
        getFeedApi().translatePost2(postId, callback);
    }

    // ---------------------------------------------------------------- fan feed

    public void getFanFeeds(int startIndex, ListCallback callback) {
        // The page size comes from SysApplication.getFanFeedPageSize, not from the caller.
        getPlaylistApi().loadPosts(startIndex, SysApplication.getFanFeedPageSize(), callback);
    }

    public void getFanFeedPost(long postId, ApiCallback callback) {
        getPlaylistApi().getPost2(postId, callback);
    }

    public void hidePost(long postId, ApiCallback callback) {
        getPlaylistApi().hidePost2(postId, callback);
    }

    public void deletePost(long postId, ApiCallback callback) {
        getPlaylistApi().deletePost2(postId, callback);
    }

    public void blockPostAuthor(long postId, String reason, ApiCallback callback) {
        getPlaylistApi().blockPost(postId, reason, callback);
    }

    public void fetchFanFeedHideIds(ApiCallback callback) {
        getPlaylistApi().getHideAllPosts2(callback);
    }

    public void boost(long postId, long targetUserId, int stars, ApiCallback callback) {
        getPlaylistApi().boostSuperstar(postId, targetUserId, stars, callback);
    }

    public void fetchComments(long postId, int startIndex, ApiCallback callback) {
        getPlaylistApi().getComments(postId, startIndex, callback);
    }

    public void getReplyList(long postId, long commentId, int startIndex, ApiCallback callback) {
        getPlaylistApi().getReplies(postId, commentId, startIndex, callback);
    }

    /**
     * callback gets the FanFeedSuperstarBarResponse: the top fans of each post.
     */
    public void getSuperstarBars(List<Long> postIds, int topRank, ApiCallback callback) {
        // The same call as searchFanFeedStars, without a name filter.
        getPlaylistApi().getSuperstars(postIds, topRank, null, callback);
    }

    public void searchFanFeedStars(List<Long> postIds, int topRank, String name, ApiCallback callback) {
        getPlaylistApi().getSuperstars(postIds, topRank, name, callback);
    }

    // ---------------------------------------------------------------- inbox and device

    public void getActivityMessages(int startIndex, ApiCallback callback) {
        getInboxApi().getActivityMessages(startIndex, callback);
    }

    public void getInboxMessages(int startIndex, ApiCallback callback) {
        getInboxApi().getBoostMessages(startIndex, callback);
    }

    public void markMessageRead(long messageId) {
        // No callback, so the outcome is not reported.
        getInboxApi().markAsRead(messageId);
    }

    public void fetchNotifications(ApiCallback callback) {
        getInboxApiClient().requestChannels(callback);
    }

    /**
     * Registers this device (push token, model, OS, app id); callback gets the
     * DeviceCreateOrUpdateOwnDeviceResponse.
     */
    public void fetchMembership(ApiCallback callback) {
        // Goes through the device client that getMembershipApi returns.
        getMembershipApi().createDevice(callback);
    }

    // ---------------------------------------------------------------- billing

    public void fetchBillingCredit(ApiCallback callback) {
        getBillingApi().getUserCredit(callback);
    }

    public void fetchBills(int offset, ApiCallback callback) {
        // offset is passed to ApiBilling.getBills, which fetches 50 bills a page.
        getBillingApi().getBills(offset, callback);
    }

    public void createBill(BillingCreateBillRequest request, ApiCallback callback) {
        getBillingApi().createBill(request, callback);
    }

    public void fetchProducts(List<String> productTypes, List<String> purchaseTypes, ApiCallback callback) {
        // Each list is joined by TextStyler.toCsvParams in ApiBilling.getProducts.
        getBillingApi().getProducts(productTypes, purchaseTypes, callback);
    }
}
