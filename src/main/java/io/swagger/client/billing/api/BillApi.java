package io.swagger.client.billing.api;

import io.swagger.client.CollectionFormats;
import io.swagger.client.billing.model.BillingBillVerificationRequest;
import io.swagger.client.billing.model.BillingCreateBillRequest;
import io.swagger.client.billing.model.BillingCreateBillResponse;
import io.swagger.client.billing.model.BillingGetBillResponse;
import io.swagger.client.billing.model.BillingGetBillsResponse;
import io.swagger.client.billing.model.BillingGetUserCreditResponse;
import io.swagger.client.billing.model.BillingVerifyBillResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Endpoint paths are relative, so Retrofit resolves them against the client's base URL, which must
 * end in a slash to keep its last path segment. Each method only builds a Call, and nothing is
 * sent until it is executed or enqueued. Path arguments must not be null, because Retrofit rejects
 * a null path value. In createBill the first argument fills {forumId}, whatever its Java name. In
 * getBills, a null CSVParams, offset or limit drops that query parameter. Each CSVParams list is
 * sent as one comma-joined value, so ACTIVE and PENDING become billStatuses=ACTIVE,PENDING.
 */
public interface BillApi {
  /**
   * Create a bill.
   * 
   * @param productId the forum id (required)
   * @param bodyParam the bill information (required)
   * @return Call&lt;BillingCreateBillResponse&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @POST("forums/{forumId}/bills")
  Call<BillingCreateBillResponse> createBill(
          @Path("forumId") String productId, @Body BillingCreateBillRequest bodyParam
  );

  /**
   * Get a bill information
   * 
   * @param forumId the forum id (required)
   * @param billId the bill id (required)
   * @return Call&lt;BillingGetBillResponse&gt;
   */
  
  @GET("forums/{forumId}/bills/{billId}")
  @Headers({
    "Content-Type:application/json"
  })
  Call<BillingGetBillResponse> getBill(
          @Path("forumId") String forumId, @Path("billId") Long billId
  );

  /**
   * Get all bills that a user has made
   * 
   * @param forumId the forum id (required)
   * @param productTypes the product types to filter the results by (optional)
   * @param purchaseTypes the purchase types to filter the results by (optional)
   * @param billStatuses the bill statuses (possible value ACTIVE, FAILED, PENDING, EXPIRED) to filter the results by (optional)
   * @param offset The number of items to skip before starting to collect the result set (optional)
   * @param limit The numbers of items to return (optional)
   * @return Call&lt;BillingGetBillsResponse&gt;
   */
  
  @GET("forums/{forumId}/bills")
  @Headers({
    "Content-Type:application/json"
  })
  Call<BillingGetBillsResponse> getBills(
          @Path("forumId") String forumId, @Query("productTypes")
      CollectionFormats.CSVParams productTypes, @Query("purchaseTypes")
      CollectionFormats.CSVParams purchaseTypes, @Query("billStatuses")
          CollectionFormats.CSVParams billStatuses, @Query("offset") Integer offset, @Query("limit") Integer limit
  );

  /**
   * Get user credit
   * 
   * @param forumId the forum id (required)
   * @return Call&lt;BillingGetUserCreditResponse&gt;
   */
  
  @GET("forums/{forumId}/credit")
  @Headers({
    "Content-Type:application/json"
  })
  Call<BillingGetUserCreditResponse> getUserCredit(
          @Path("forumId") String forumId
  );

  /**
   * Verify a bill.
   * 
   * @param forumId the forum id (required)
   * @param billId the bill id (required)
   * @param bodyParam the bill information to verify (required)
   * @return Call&lt;BillingVerifyBillResponse&gt;
   */
  
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("forums/{forumId}/bills/{billId}/status")
  Call<BillingVerifyBillResponse> verifyBill(
          @Path("forumId") String forumId, @Path("billId") Long billId, @Body BillingBillVerificationRequest bodyParam
  );

}
