package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedReplyListResponse;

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
 * Replies to comments on fan feed posts, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/".
 * Each method only builds a Call.
 */
public interface ReplyApi {
  /**
   * List the replies to a comment, oldest first.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param start The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FanFeedReplyListResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}/replies")
  Call<FanFeedReplyListResponse> listAllReplies(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId,
      @Query("start") Integer start, @Query("limit") Integer limit
  );

  /**
   * Reply to a comment.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param body the content of the reply (required)
   * @return Call&lt;FanFeedReply&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts/{postId}/comments/{commentId}/replies")
  Call<FanFeedReply> createCommentReply(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId, @Body FanFeedContentRequest body
  );

  /**
   * Delete a reply.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param replyId the reply id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("forums/{forumId}/posts/{postId}/comments/{commentId}/replies/{replyId}")
  Call<Void> deleteCommentReply(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId, @Path("commentId") Long commentId, @Path("replyId") Long replyId
  );
}
