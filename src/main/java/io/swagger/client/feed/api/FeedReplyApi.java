package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Replies to comments on artist feed posts, relative to "&lt;apiUrl&gt;/feed/v1/". Each method only
 * builds a Call.
 */
public interface FeedReplyApi {
  /**
   * Get the replies to a comment, oldest first.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param offset The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @return Call&lt;FeedGetRepliesResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}/replies")
  Call<FeedGetRepliesResponse> getReplies(
      @Path("forumId") String forumId, @Path("postId") Long postId, @Path("commentId") Long commentId,
      @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Translate the text of a reply into the language of the user.
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @param commentId the comment id (required)
   * @param replyId the reply id (required)
   * @return Call&lt;FeedGetTranslationResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}/comments/{commentId}/replies/{replyId}/translation")
  Call<FeedGetTranslationResponse> translateReply(
      @Path("forumId") String forumId, @Path("postId") Long postId, @Path("commentId") Long commentId,
      @Path("replyId") Long replyId
  );
}
