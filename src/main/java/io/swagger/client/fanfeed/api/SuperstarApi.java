package io.swagger.client.fanfeed.api;

import io.swagger.client.CollectionFormats;
import io.swagger.client.fanfeed.model.FanFeedBoostRequest;
import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Superstars of fan feed posts, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/". Each
 * method only builds a Call.
 */
public interface SuperstarApi {
  /**
   * Give superstars on a post; they are paid from the credit of the current user.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param body who gets how many superstars (required)
   * @return Call&lt;FanFeedBoostResult&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/superstars")
  Call<FanFeedBoostResult> boost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Body FanFeedBoostRequest body
  );

  /**
   * Get the superstar bars of posts: per post, the users who gave most superstars.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postIds the post ids (required)
   * @param topRank the numbers of users to return per post
   * @param displayName only users whose display name contains this text (optional)
   * @return Call&lt;FanFeedSuperstarBarResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/superstars")
  Call<FanFeedSuperstarBarResponse> getSuperstarList(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Query("postIds") CollectionFormats.CSVParams postIds, @Query("topRank") Integer topRank,
      @Query("displayName") String displayName
  );

  /**
   * Get the superstars given by single users on single posts.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param keys quoted "postId-userId" pairs (required)
   * @return Call&lt;FanFeedSuperstarBarResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/superstars/users")
  Call<FanFeedSuperstarBarResponse> getSuperstarListPerUser(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Query("keys") CollectionFormats.CSVParams keys
  );
}
