/*
 * Holds the membership session in memory and mirrors every field to the default SharedPreferences,
 * so the constructor restores what the last save() wrote. login and renew send a request through
 * getServiceTicketApi. On success storeTicket copies the answer's fields, persists them and hands
 * the parsed ServiceTicket to the caller's callback; logout clears the same fields. The Retrofit
 * instance is cached and rebuilt whenever serviceTicket changes, so calls after a sign-in or
 * renewal carry the new ticket. execute and updateMemberMe finish the sign-in flow by posting
 * OptionFlags on the EventBus, and CallAdapter turns every Retrofit outcome into an ApiCallback
 * call.
 */
package mobi.quarador.music.api;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.swagger.client.ApiException;
import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.account.OptionFlags;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The member's session with the membership service: the tickets it hands out and how the member
 * signed in, kept in the default preferences so they outlive the process.
 * <ul>
 * <li>service ticket: bearer of the feed, inbox, device and membership clients;</li>
 * <li>access token: bearer of the fan feed and EscapeX clients;</li>
 * <li>client ticket: the member's account on the EscapeX service;</li>
 * <li>API key: bearer of the channel (rms) client.</li>
 * </ul>
 * Empty strings mean a guest.
 */
public final class MembershipLoginManager {

    /**
     * Preference keys written together by save(); the constructor reads each one back with "" as
     * the default, except the login type and ticket, which default to null.
     */
    private static final String KEY_SERVICE_TICKET = "membership_service_ticket";
    private static final String KEY_ACCESS_TOKEN = "membership_access_token";
    private static final String KEY_CLIENT_TICKET = "membership_client_ticket";
    private static final String KEY_API_KEY = "membership_api_key";
    private static final String KEY_LOGIN_TYPE = "membership_login_type";
    private static final String KEY_EMAIL = "membership_email";
    /**
     * Holds the whole ServiceTicket serialized by Gson; it is absent for a guest because save()
     * puts null, which removes the key.
     */
    private static final String KEY_TICKET = "membership_ticket_json";

    /**
     * Set by login before the ticket is stored, reset by logout, and persisted by its enum name.
     */
    public LoginType loginType;

    private String serviceTicket;
    private String accessToken;
    private String clientTicket;
    private String apiKey;
    private String email;
    /**
     * Null whenever no ticket JSON is stored, so every reader checks for null first.
     */
    private ServiceTicket ticket;

    private final Gson gson = new Gson();
    /**
     * Cached together with the service ticket it was built for; getServiceTicketApi compares the
     * two to decide on a rebuild.
     */
    private Retrofit retrofit;
    private String retrofitTicket;

    /**
     * Package-private, so instances are created only from this package; it restores the state of
     * the last save() synchronously on construction.
     */
    MembershipLoginManager() {
        SharedPreferences prefs = prefs();
        serviceTicket = prefs.getString(KEY_SERVICE_TICKET, "");
        accessToken = prefs.getString(KEY_ACCESS_TOKEN, "");
        clientTicket = prefs.getString(KEY_CLIENT_TICKET, "");
        apiKey = prefs.getString(KEY_API_KEY, "");
        email = prefs.getString(KEY_EMAIL, "");
        // A missing key passes null to LoginType.parse.
        loginType = LoginType.parse(prefs.getString(KEY_LOGIN_TYPE, null));
        String ticketJson = prefs.getString(KEY_TICKET, null);
        ticket = ticketJson == null ? null : gson.fromJson(ticketJson, ServiceTicket.class);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance());
    }

    public String getServiceTicket() {
        return serviceTicket;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiKey() {
        return apiKey;
    }

    String getClientTicket() {
        return clientTicket;
    }

    String getEmail() {
        return email;
    }

    /**
     * The ticket of the last sign-in or renewal, or null for a guest.
     */
    ServiceTicket getTicket() {
        return ticket;
    }

    /**
     * Only the client ticket decides; a stored service ticket without a client ticket still counts
     * as a guest.
     */
    boolean isLoggedIn() {
        return !TextUtils.isEmpty(clientTicket);
    }

    /**
     * Built with the current service ticket, and again whenever the ticket has changed.
     */
    public MembershipServiceApi getServiceTicketApi() {
        // TextUtils.equals tolerates nulls, so the first call with an empty ticket builds once and
        // later calls reuse it until login, renew or logout changes serviceTicket.
        if (retrofit == null || !TextUtils.equals(retrofitTicket, serviceTicket)) {
            // The ticket is recorded before building, so this check compares against exactly the
            // ticket given to getOkHttpClient.
            retrofitTicket = serviceTicket;
            retrofit = new Retrofit.Builder()
                    .baseUrl(String.format("%s/membership/v1/", ServerEnvironment.getApiUrl()))
                    .addConverterFactory(SysApplication.getGsonConverterFactory())
                    .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                    // Answers reach the sign-in screens on the main thread, as ApiCenter promises.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        // A new proxy is created on every call, but it always sits on the cached Retrofit.
        return retrofit.create(MembershipServiceApi.class);
    }

    /**
     * Trades a provider token for a service ticket. On success the session is stored and callback
     * gets the ServiceTicket; on failure it gets the error.
     */
    void login(final LoginType type, String token, String email, String displayName,
               String portraitUrl, final ApiCallback callback) {
        // Sent as the JSON body; optional profile fields are left out when null or empty rather
        // than sent as empty strings.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("loginType", type.name());
        credentials.put("token", token);
        if (!TextUtils.isEmpty(email)) {
            credentials.put("email", email);
        }
        if (!TextUtils.isEmpty(displayName)) {
            credentials.put("displayName", displayName);
        }
        if (!TextUtils.isEmpty(portraitUrl)) {
            credentials.put("portraitUrl", portraitUrl);
        }
        // The parameter shadows the email field, so the value is captured here for the inner
        // callback.
        final String providerEmail = email;
        getServiceTicketApi().membershipStV1StPost(credentials).enqueue(new CallAdapter(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Set before storeTicket, whose save() then persists the login type together with
                // the tickets in one edit.
                loginType = type;
                // The member's own e-mail from the answer wins over the provider's.
                MembershipLoginManager.this.email = providerEmail == null ? "" : providerEmail;
                // The body is expected to be a JsonObject; the callback receives the parsed
                // ServiceTicket, not the raw JSON.
                callback.onSuccess(storeTicket((JsonObject) result));
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        }));
    }

    /**
     * Asks for a new ticket for the signed-in member. A guest gets an error at once.
     */
    void renew(final ApiCallback callback) {
        if (!isLoggedIn()) {
            // Fails synchronously on the caller's thread, before any request is made.
            callback.onError(new ApiException(401, "Not signed in"));
            return;
        }
        // The renewal is authorized by the current service ticket's client, and its answer
        // replaces all stored tickets.
        getServiceTicketApi().membershipStV1StRenewalPost(Collections.singletonMap("clientTicket", clientTicket))
                .enqueue(new CallAdapter(new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        callback.onSuccess(storeTicket((JsonObject) result));
                    }

                    @Override
                    public void onError(Object error) {
                        callback.onError(error);
                    }
                }));
    }

    /**
     * Ends the session on the server (its answer is not waited for) and forgets it here.
     */
    void logout() {
        if (isLoggedIn()) {
            // The request is created before the fields are cleared, so it still goes out on the
            // client built for the old ticket; its outcome is dropped.
            getServiceTicketApi().membershipStV1StDelete().enqueue(new CallAdapter(null));
        }
        serviceTicket = "";
        accessToken = "";
        clientTicket = "";
        apiKey = "";
        email = "";
        ticket = null;
        loginType = LoginType.TYPE_NONE;
        // Persists the empty session and removes the stored ticket JSON.
        save();
    }

    private ServiceTicket storeTicket(JsonObject json) {
        // Missing or JSON-null fields become "", so an answer without, say, "apiKey" clears the
        // key left by an earlier session.
        serviceTicket = string(json, "serviceTicket");
        accessToken = string(json, "accessToken");
        clientTicket = string(json, "clientTicket");
        apiKey = string(json, "apiKey");
        if (!TextUtils.isEmpty(string(json, "email"))) {
            email = string(json, "email");
        }
        // The whole answer, including "content", is parsed so execute can read isNew later.
        ticket = gson.fromJson(json, ServiceTicket.class);
        // Saved before returning, so the in-memory preferences already hold the new session when
        // the caller's callback runs.
        save();
        return ticket;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Absent and JSON-null values both map to "", which callers treat as "not given".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private void save() {
        // All fields go in one editor and one apply(), so a later constructor never sees tickets
        // from two different sessions.
        prefs().edit()
                .putString(KEY_SERVICE_TICKET, serviceTicket)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_CLIENT_TICKET, clientTicket)
                .putString(KEY_API_KEY, apiKey)
                .putString(KEY_EMAIL, email)
                .putString(KEY_LOGIN_TYPE, loginType.name())
                .putString(KEY_TICKET, ticket == null ? null : gson.toJson(ticket))
                .apply();
    }

    /**
     * Keeps the nickname, avatar and e-mail of a member answer for the screens that show them.
     */
    void storeMember(JsonObject member) {
        // Nickname and avatar go under their own keys; an empty value in the answer keeps whatever
        // was stored before.
        SharedPreferences.Editor editor = prefs().edit();
        String nickName = string(member, "nickName");
        if (!TextUtils.isEmpty(nickName)) {
            editor.putString("myNickName", nickName);
        }
        String portraitUrl = string(member, "portraitUrl");
        if (!TextUtils.isEmpty(portraitUrl)) {
            editor.putString("myIcon", portraitUrl);
        }
        String memberEmail = string(member, "email");
        if (!TextUtils.isEmpty(memberEmail)) {
            // Updates the field as well as the preference, so getEmail matches immediately.
            email = memberEmail;
            editor.putString(KEY_EMAIL, email);
        }
        editor.apply();
    }

    /**
     * Ends a phone sign-in: a returning member is logged in to the app, and OptionFlags (success,
     * isNewUser) tells the sign-in screens where to go; a new member picks a nickname next.
     */
    public void execute() {
        // Counts as new only when content is present and isNew is exactly TRUE; a null isNew is
        // treated as a returning member.
        boolean isNew = ticket != null && ticket.getContent() != null
                && Boolean.TRUE.equals(ticket.getContent().getIsNew());
        if (!isNew && ticket != null) {
            // Skipped for a new member, who still has to pick a nickname, and for a guest with no
            // ticket.
            SysApplication.getInstance().doStuffAfterLogin(ticket, null);
        }
        OptionFlags flags = new OptionFlags();
        // Example: a ticket whose isNew is true posts success=true and isNewUser=true; no ticket
        // posts success=false and isNewUser=false.
        flags.success = ticket != null;
        flags.isNewUser = isNew;
        EventBus.getDefault().post(flags);
    }

    /**
     * Sets the member's nickname. OptionFlags.isLoginSuccess reports the outcome to the sign-up
     * screen; callback, when given, gets the member answer or the error.
     */
    public void updateMemberMe(UpdateMemberMe updateMemberMe, final ApiCallback callback) {
        // Goes through ApiCenter rather than getServiceTicketApi, so the outcome arrives by that
        // client's rules.
        ApiCenter.getInstance().membershipApi().updateMemberMe(updateMemberMe, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // A success whose body is not a JsonObject still reports success; only the stored
                // profile is skipped.
                if (result instanceof JsonObject) {
                    storeMember((JsonObject) result);
                }
                OptionFlags flags = new OptionFlags();
                flags.isLoginSuccess = true;
                EventBus.getDefault().post(flags);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Object error) {
                // A fresh OptionFlags with isLoginSuccess left unset tells the sign-up screen the
                // update failed.
                EventBus.getDefault().post(new OptionFlags());
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Hands a Retrofit outcome to an ApiCallback: a 2xx body to onSuccess, anything else to
     * onError as an ApiException (code, message, headers, error body) or the transport error. A
     * null callback drops the outcome.
     */
    public static final class CallAdapter implements Callback {
        /**
         * May be null, as in logout, where outcomes are ignored.
         */
        final ApiCallback callback;

        public CallAdapter(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (callback == null) {
                return;
            }
            // Retrofit's isSuccessful covers codes 200 to 299; a null body, as with 204, is passed
            // on as null.
            if (response.isSuccessful()) {
                callback.onSuccess(response.body());
                return;
            }
            // Stays "{}" when there is no error body or reading it throws.
            String errorBody = "{}";
            try {
                if (response.errorBody() != null) {
                    errorBody = response.errorBody().string();
                }
            } catch (Exception e) {
                // the code alone still tells the failure
            }
            callback.onError(new ApiException(response.code(), response.message(),
                    response.headers().toMultimap(), errorBody));
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Transport failures pass the Throwable itself, so onError receives either an
            // ApiException or a Throwable.
            if (callback != null) {
                callback.onError(t);
            }
        }
    }
}
