package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Posts of the fan feed, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/". Every call
 * sends the Authorization header ("Bearer &lt;access token&gt;", or "0" for a guest). Each method
 * only builds a Call.
 */
public interface PostApi {
  /**
   * List posts, newest first. Posts the user hid are left out.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param start The number of items to skip before starting to collect the result set
   * @param limit The numbers of items to return
   * @param memberAppProfileId only the posts of this user (optional)
   * @return Call&lt;List&lt;FanFeedPost&gt;&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts")
  Call<List<FanFeedPost>> listPosts(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Query("start") Integer start, @Query("limit") Integer limit,
      @Query("memberAppProfileId") Long memberAppProfileId
  );

  /**
   * Create a post.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param body the content of the post (required)
   * @return Call&lt;FanFeedPost&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/posts")
  Call<FanFeedPost> createPost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Body FanFeedContentRequest body
  );

  /**
   * Get a post.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;FanFeedPost&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/posts/{postId}")
  Call<FanFeedPost> getPost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId
  );

  /**
   * Delete a post.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("forums/{forumId}/posts/{postId}")
  Call<Void> deletePost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId
  );

  /**
   * Hide a post from the current user.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param postId the post id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("forums/{forumId}/posts/{postId}/hide")
  Call<Void> hidePost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Path("postId") Long postId
  );

  /**
   * Get the ids of the posts the current user hid.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @return Call&lt;List&lt;Long&gt;&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/hiddenPosts")
  Call<List<Long>> getHideAllPosts(
      @Header("Authorization") String authorization, @Path("forumId") String forumId
  );

  /**
   * Show again every post the current user hid.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("forums/{forumId}/hiddenPosts")
  Call<Void> unhideAllPost(
      @Header("Authorization") String authorization, @Path("forumId") String forumId
  );
}
