package io.swagger.client.inbox.api;

import io.swagger.client.inbox.model.InboxGetChannelsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * The real-time channels of the inbox, relative to "&lt;apiUrl&gt;/inbox/v1/".
 */
public interface InboxChannelApi {
  /**
   * Get Channels
   * Get the channels the current user listens on for inbox messages.
   * @param forumId The forum ID in the system (required)
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("forums/{forumId}/channels")
  Call<InboxGetChannelsResponse> getChannels(
    @Path("forumId") String forumId
  );
}
