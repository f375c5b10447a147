package io.swagger.client.feed.api;

import io.swagger.client.CollectionFormats;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Boosts of artist feed posts, relative to "&lt;apiUrl&gt;/feed/v1/". Each method only builds a
 * Call.
 */
public interface FeedBoostApi {
  /**
   * Get the star users of a post, most superstars first.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param displayName only users whose display name contains this text (optional)
   * @param offset The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FeedGetStarUsersByPostIdResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/starUsers")
  Call<FeedGetStarUsersByPostIdResponse> getStarUsersByPostId(
      @Path("forumId") String forumId, @Path("postId") Long postId,
      @Query("displayName") String displayName, @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Get the boosts the current user gave the posts.
   * @param forumId the forum id (required)
   * @param postIds the post ids (required)
   * @return Call&lt;FeedGetBoostsResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/me/boosts")
  Call<FeedGetBoostsResponse> getMeBoosts(
      @Path("forumId") String forumId, @Query("postIds") CollectionFormats.CSVParams postIds
  );

  /**
   * Mark the boost tutorial of a post as seen by the current user.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("forums/{forumId}/posts/{postId}/boostTutorial")
  Call<Void> boostTutorial(
      @Path("forumId") String forumId, @Path("postId") Long postId
  );
}
