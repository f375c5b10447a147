package io.swagger.client.member.api;

import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.MemberMeUploadLink;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The current member, relative to "&lt;apiUrl&gt;/membership/v1/". Each method only builds a Call.
 */
public interface MembershipUsersApi {
  /**
   * Get the profile of the current member.
   * @return Call&lt;Object&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/me")
  Call<Object> getUser();

  /**
   * Change the nickname or the avatar of the current member.
   * @param body the changes (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("users/me")
  Call<Void> updateMemberMe(
      @Body UpdateMemberMe body
  );

  /**
   * Get a link to upload a file of the current member to by PUT.
   * @param uploadSecretKey the upload secret ("Bearer &lt;service ticket&gt;") (required)
   * @param contentMd5 the base64 MD5 of the file (required)
   * @param body the kind of file (required)
   * @return Call&lt;MemberMeUploadLink&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/me/uploadLink")
  Call<MemberMeUploadLink> getAvatarUploadLink(
      @Header("ESCAPEX-Upload-Secret-Key") String uploadSecretKey, @Header("Content-MD5") String contentMd5,
      @Body Body1 body
  );

  /**
   * Set preferences of the current member's app profile.
   * @param body the preferences (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("users/me/preferences")
  Call<Void> updatePreferences(
      @Body List<MemberAppProfilePreference> body
  );

  /**
   * Get a preference of the current member's app profile.
   * @param preferenceKey the preference key (required)
   * @return Call&lt;MemberAppProfilePreference&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/me/preferences/{preferenceKey}")
  Call<MemberAppProfilePreference> getPreference(
      @Path("preferenceKey") String preferenceKey
  );
}
