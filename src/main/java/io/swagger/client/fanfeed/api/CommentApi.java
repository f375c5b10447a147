package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentListResponse;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Comments on fan feed posts, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/". Each
 * method only builds a Call.
 */
public interface CommentApi {
  /**
   * List the comments of a post, newest first.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param start The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FanFeedCommentListResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments")
  Call<FanFeedCommentListResponse> listComments(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Query("start") Integer start, @Query("limit") Integer limit
  );

  /**
   * Comment on a post.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param body the content of the comment (required)
   * @return Call&lt;FanFeedComment&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/comments")
  Call<FanFeedComment> createComment(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Body FanFeedContentRequest body
  );

  /**
   * Get a comment.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @return Call&lt;FanFeedComment&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}")
  Call<FanFeedComment> getComment(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId
  );

  /**
   * Delete a comment.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("forums/{forumId}/posts/{postId}/comments/{commentId}")
  Call<Void> deleteFanFeedComment(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId
  );
}
