package io.swagger.client.rms.api;

import io.swagger.client.rms.model.ChannelInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The push channels of the app, relative to "&lt;webUrl&gt;/rms/v1/".
 */
public interface SubscribeApi {
  /**
   * Get the channels a signed-in user listens on.
   * @param userId the user id (required)
   * @param packageName the package name of the app (required)
   * @return Call&lt;List&lt;ChannelInfo&gt;&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("users/{userId}/channels")
  Call<List<ChannelInfo>> usersUserIdChannelsGet(
      @Path("userId") Long userId, @Query("packageName") String packageName
  );

  /**
   * Get the channels a guest listens on.
   * @param packageName the package name of the app (required)
   * @return Call&lt;List&lt;ChannelInfo&gt;&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("guest/store/{packageName}/channels")
  Call<List<ChannelInfo>> guestStorePackageNameChannelsGet(
      @Path("packageName") String packageName
  );
}
