/*
 * Declares the Retrofit endpoints of the membership service that
 * MembershipLoginManager.getServiceTicketApi builds against. Each method returns an unexecuted
 * Call; the caller enqueues it, and the OkHttp client chosen for the current service ticket sends
 * the request. Ticket endpoints answer raw JsonObjects, which MembershipLoginManager copies field
 * by field, while profile-preference and upload-link endpoints answer generated model types.
 */
package mobi.quarador.music.api;

import com.google.gson.JsonObject;

import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.MemberMeUploadLink;
import io.swagger.client.membership.model.MigrationRequest;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Membership endpoints under the API URL plus "/membership/v1/": service tickets (sign-in with a
 * provider token, renewal, sign-out, account migration) and the signed-in member's own profile,
 * avatar and app preferences.
 *
 * A ticket answer is a JSON object: {"serviceTicket", "accessToken", "clientTicket", "apiKey",
 * "email", "content": {"isArtist", "isSuperFan", "isNew"}}, "email" being the member's account
 * e-mail. A member answer is {"userId", "nickName",
 * "portraitUrl", "email"}.
 */
public interface MembershipServiceApi {

    /**
     * Body: "loginType" (a LoginType name), "token" (the provider's token), and the provider
     * profile's "email", "displayName" and "portraitUrl" when known.
     */
    @Headers({"Content-Type:application/json"})
    @POST("st")
    Call<JsonObject> membershipStV1StPost(@Body Map<String, String> credentials);

    /**
     * Body: "clientTicket". Answers a new ticket for the same member.
     */
    @Headers({"Content-Type:application/json"})
    @POST("st/renewal")
    Call<JsonObject> membershipStV1StRenewalPost(@Body Map<String, String> ticket);

    /**
     * Sends no body; the session ended is the one of the ticket the client was built with. logout
     * enqueues it without waiting for the answer.
     */
    @DELETE("st")
    Call<JsonObject> membershipStV1StDelete();

    /**
     * Answers raw JSON, like the other ticket endpoints.
     */
    @Headers({"Content-Type:application/json"})
    @POST("st/migration")
    Call<JsonObject> membershipStV1StMigrationPost(@Body MigrationRequest request);

    /**
     * Sent with the new nickname; the answer is a member object, which storeMember copies into
     * preferences.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("members/me")
    Call<JsonObject> membersMePut(@Body UpdateMemberMe updateMemberMe);

    /**
     * Answers a pre-signed link that takes an HTTP PUT of the file whose MD5 (Base64) is given.
     */
    @Headers({"Content-Type:application/json"})
    @POST("members/me/uploadLink")
    Call<MemberMeUploadLink> membersMeUploadLinkPost(@Header("Authorization") String bearer,
                                                     @Header("Content-MD5") String contentMd5,
                                                     @Body Body1 body);

    /**
     * Body: "uploadLink", the link the new avatar was uploaded to. Answers the member.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("members/me/portrait")
    Call<JsonObject> membersMePortraitPut(@Body Map<String, String> portrait);

    /**
     * forumId is placed in the path as given; the answer is the member's whole preference list for
     * that profile.
     */
    @GET("memberAppProfiles/{forumId}/me/preferences")
    Call<List<MemberAppProfilePreference>> memberAppProfilesMePreferencesGet(@Path("forumId") String forumId);

    /**
     * The list sent is the full set of preferences, and the answer is the list as the server keeps
     * it.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("memberAppProfiles/{forumId}/me/preferences")
    Call<List<MemberAppProfilePreference>> memberAppProfilesMePreferencesPut(@Path("forumId") String forumId,
                                                                            @Body List<MemberAppProfilePreference> preferences);
}
