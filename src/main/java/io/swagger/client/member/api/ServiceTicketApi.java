package io.swagger.client.member.api;

import io.swagger.client.membership.model.MigrationRequest;
import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.ServiceTicketRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Service tickets, relative to "&lt;apiUrl&gt;/membership/". Each method only builds a Call.
 */
public interface ServiceTicketApi {
  /**
   * Sign in with the token of a provider (or renew with the membership access token) and get a
   * service ticket.
   * @param body the provider and its token (required)
   * @return Call&lt;ServiceTicket&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("st/v1/st")
  Call<ServiceTicket> membershipStV1StPost(
      @Body ServiceTicketRequest body
  );

  /**
   * Move an old account to the membership service.
   * @param body the old account (required)
   * @return Call&lt;ServiceTicket&gt;
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("st/v1/st/migration")
  Call<ServiceTicket> membershipStV1StMigrationPost(
      @Body MigrationRequest body
  );
}
