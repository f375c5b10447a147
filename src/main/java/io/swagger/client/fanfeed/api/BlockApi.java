package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedBlockReason;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Blocking the author of fan content, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/".
 * The blocked user's content is hidden from the current user. Each method only builds a Call.
 */
public interface BlockApi {
  /**
   * Block the author of a post.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param body the reason (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/block")
  Call<Void> blockUserInPost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Body FanFeedBlockReason body
  );

  /**
   * Block the author of a comment.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param body the reason (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/comments/{commentId}/block")
  Call<Void> blockUserInComment(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId, @Body FanFeedBlockReason body
  );

  /**
   * Block the author of a reply.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param replyId the reply id (required)
   * @param body the reason (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/comments/{commentId}/replies/{replyId}/block")
  Call<Void> blockUserInReply(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId, @Path("replyId") Long replyId,
      @Body FanFeedBlockReason body
  );
}
