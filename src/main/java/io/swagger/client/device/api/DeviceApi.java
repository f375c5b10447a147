package io.swagger.client.device.api;

import io.swagger.client.device.model.DeviceCreateOrUpdateOwnDeviceRequest;
import io.swagger.client.device.model.DeviceCreateOrUpdateOwnDeviceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The devices of the current user, relative to "&lt;apiUrl&gt;/device/v1/". Each method only
 * builds a Call.
 */
public interface DeviceApi {
  /**
   * Create or update the device of the current user; a known deviceUuid keeps its device id.
   * @param forumId the forum id (required)
   * @param body the device (required)
   * @return Call&lt;DeviceCreateOrUpdateOwnDeviceResponse&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/devices")
  Call<DeviceCreateOrUpdateOwnDeviceResponse> forumsForumIdDevicesPost(
      @Path("forumId") String forumId, @Body DeviceCreateOrUpdateOwnDeviceRequest body
  );

  /**
   * Delete a device of the current user.
   * @param forumId the forum id (required)
   * @param deviceId the device id (required)
   * @return Call&lt;Void&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @DELETE("forums/{forumId}/devices/{deviceId}")
  Call<Void> forumsForumIdDevicesDeviceIdDelete(
      @Path("forumId") String forumId, @Path("deviceId") Long deviceId
  );
}
