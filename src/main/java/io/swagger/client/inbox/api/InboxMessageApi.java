package io.swagger.client.inbox.api;

import io.swagger.client.CollectionFormats;
import io.swagger.client.inbox.model.InboxGetMessageResponse;
import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxResponse;
import io.swagger.client.inbox.model.InboxUpdatedLabel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each method only builds a Call; nothing is sent until the caller runs execute() or enqueue().
 * Path arguments must not be null, or Retrofit throws while building the request. A null query
 * argument, such as offset or limit, is left out of the URL.
 */
public interface InboxMessageApi {
  /**
   * Get Message
   * Get message details.
   * @param forumId The forum ID in the system (required)
   * @param messageId  (required)
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/messages/{messageId}")
  Call<InboxGetMessageResponse> getMessage(
      @Path("forumId") String forumId, @Path("messageId") Long messageId
  );
  
  
  /**
   * Get Messages
   * Get messages under this forum.
   * @param forumId The forum ID in the system (required)
   * @param queryLabels The comma-separated labels for filtering the messages
   * @param offset
   * @param limit
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/messages")
  Call<InboxGetMessagesResponse> getMessages(
    @Path("forumId") String forumId, @Query("queryLabels") CollectionFormats.CSVParams queryLabels, @Query("offset") Integer offset, @Query("limit") Integer limit
  );
  
  
  /**
   * Update Labels
   * Update the labels of a message.
   * @param forumId The forum ID in the system (required)
   * @param messageId  (required)
   * @param body Updated labels (required)
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("forums/{forumId}/messages/{messageId}/labels")
  Call<InboxResponse> updateMessageLabels(
    @Path("forumId") String forumId, @Path("messageId") Long messageId, @Body InboxUpdatedLabel body
  );
  
}
