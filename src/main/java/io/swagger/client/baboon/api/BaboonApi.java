package io.swagger.client.baboon.api;

import io.swagger.client.baboon.model.BaboonSearchQuery;
import io.swagger.client.baboon.model.BaboonSearchResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * User search, relative to "&lt;apiUrl&gt;/baboon/v1/".
 */
public interface BaboonApi {
  /**
   * Search the users of a forum whose display name contains the pattern.
   * @param body the search (required)
   * @return Call&lt;BaboonSearchResult&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("users/search")
  Call<BaboonSearchResult> searchPost(
      @Body BaboonSearchQuery body
  );
}
