package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedResourceLink;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Storage for the media of fan posts, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/".
 */
public interface ResourceApi {
  /**
   * Get a link to upload a media file to by PUT; the link without its query is where the file
   * is read afterwards.
   * @param authorization the Authorization header (required)
   * @param forumId the forum id (required)
   * @param type the content type: 1 video, 3 photo (required)
   * @param format the file extension, e.g. mp4 or jpg (required)
   * @return Call&lt;FanFeedResourceLink&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/resources/storage")
  Call<FanFeedResourceLink> getResourceStorage(
      @Header("Authorization") String authorization, @Path("forumId") String forumId,
      @Query("type") Integer type, @Query("format") String format
  );
}
