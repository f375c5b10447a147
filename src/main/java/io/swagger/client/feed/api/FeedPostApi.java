package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Posts of the artist feed, relative to "&lt;apiUrl&gt;/feed/v1/". Each method only builds a Call.
 */
public interface FeedPostApi {
  /**
   * Get posts, newest first (pinned posts on top).
   * @param forumId the forum id (required)
   * @param offset The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FeedGetPostsResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts")
  Call<FeedGetPostsResponse> getPosts(
      @Path("forumId") String forumId, @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Get a post.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;FeedGetPostResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}")
  Call<FeedGetPostResponse> getPost(
      @Path("forumId") String forumId, @Path("postId") Long postId
  );

  /**
   * Translate the text of a post into the language of the user.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;FeedGetTranslationResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/translation")
  Call<FeedGetTranslationResponse> translatePost(
      @Path("forumId") String forumId, @Path("postId") Long postId
  );
}
