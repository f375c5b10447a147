package io.swagger.client.member.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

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
  @GET("members/me")
  Call<Object> getUser();
}
