package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedQuota;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

/**
 * The fan post quota, relative to "&lt;apiUrl&gt;/fanfeed_&lt;envName&gt;/v1/".
 */
public interface QuotaApi {
  /**
   * Get the fan posts the current user may still make in the trial.
   * @param authorization the Authorization header (required)
   * @return Call&lt;FanFeedQuota&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @GET("quota/trial")
  Call<FanFeedQuota> getTrialQuota(
      @Header("Authorization") String authorization
  );
}
