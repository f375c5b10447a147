package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Comments on artist feed posts, relative to "&lt;apiUrl&gt;/feed/v1/". Each method only builds a
 * Call.
 */
public interface FeedCommentApi {
  /**
   * Get the comments of a post, newest first.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param includeStarUserComments whether comments of star users are listed too
   * @param offset The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FeedGetCommentsResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments")
  Call<FeedGetCommentsResponse> getComments(
      @Path("forumId") String forumId, @Path("postId") Long postId,
      @Query("includeStarUserComments") Boolean includeStarUserComments,
      @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Get the comments that star users made on a post, newest first.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param offset The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FeedGetCommentsResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/starUserComments")
  Call<FeedGetCommentsResponse> getStarUserComments(
      @Path("forumId") String forumId, @Path("postId") Long postId,
      @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Get a comment.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @return Call&lt;FeedGetCommentResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}")
  Call<FeedGetCommentResponse> getComment(
      @Path("forumId") String forumId, @Path("postId") Long postId, @Path("commentId") Long commentId
  );

  /**
   * Translate the text of a comment into the language of the user.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @return Call&lt;FeedGetTranslationResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}/translation")
  Call<FeedGetTranslationResponse> translateComment(
      @Path("forumId") String forumId, @Path("postId") Long postId, @Path("commentId") Long commentId
  );
}
