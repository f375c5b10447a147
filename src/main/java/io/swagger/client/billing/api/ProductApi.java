package io.swagger.client.billing.api;

import io.swagger.client.CollectionFormats;
import io.swagger.client.billing.model.BillingGetProductsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The path is relative and resolves against the base URL, as in BillApi. A null productTypes or
 * purchaseTypes leaves that filter out of the query. A list is sent comma-joined in one parameter.
 */
public interface ProductApi {
  /**
   * Get the products of a forum.
   * 
   * @param forumId the forum id (required)
   * @param productTypes the product types to filter the returned products by (optional)
   * @param purchaseTypes the purchase types to filter the returned products by (optional)
   * @return Call&lt;BillingGetProductsResponse&gt;
   */
  
  @GET("forums/{forumId}/products")
  @Headers({
    "Content-Type:application/json"
  })
  Call<BillingGetProductsResponse> getProducts(
          @Path("forumId") String forumId, @Query("productTypes")
      CollectionFormats.CSVParams productTypes, @Query("purchaseTypes")
          CollectionFormats.CSVParams purchaseTypes
  );

}
