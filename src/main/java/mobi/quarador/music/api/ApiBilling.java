/*
 * Builds one Retrofit client for the billing service and creates BillApi and ProductApi from it on
 * first use. Each call wraps its callback in BillingCallback and hands request a lambda that
 * builds the Retrofit Call, with the app's short package name as the first argument. initClient
 * must run again whenever the service ticket changes. It rebuilds the client with the current
 * ticket and drops both cached interfaces, so they are created anew from the new client.
 */
package mobi.quarador.music.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.swagger.client.ApiException;
import io.swagger.client.billing.api.BillApi;
import io.swagger.client.billing.api.ProductApi;
import io.swagger.client.billing.model.BillingApiGatewayResponse;
import io.swagger.client.billing.model.BillingBillVerificationRequest;
import io.swagger.client.billing.model.BillingCreateBillRequest;
import io.swagger.client.billing.model.BillingResponse;

import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.TextStyler;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Client for the billing service under the API URL plus "/billing/v1/", bound to the service
 * ticket. An error answer of the service reaches onSuccess parsed as BillingResponse (code and
 * message) or, from the gateway in front of it, BillingApiGatewayResponse (message only); only a
 * request that got no answer ends in onError.
 */
public final class ApiBilling extends BaseApiCall {

    /**
     * value equals each constant's name, so value and name() give the same string for the server.
     */
    public enum ProductType {
        CREDIT("CREDIT"), SUBSCRIPTION("SUBSCRIPTION");

        public final String value;

        ProductType(String value) {
            this.value = value;
        }
    }

    public enum PurchaseType {
        CONSUMABLE("CONSUMABLE"), RENEWABLE_SUBSCRIPTION("RENEWABLE_SUBSCRIPTION");

        public final String value;

        PurchaseType(String value) {
            this.value = value;
        }
    }

    /**
     * Replaced by each initClient; the two interfaces below are made from whichever instance is
     * current.
     */
    private Retrofit retrofit;
    private BillApi billApi;
    private ProductApi productApi;

    ApiBilling() {
        initClient();
    }

    @Override
    final void initClient() {
        // The ticket is read when the client is built, so a later ticket reaches this client only
        // through another initClient.
        String serviceTicket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/billing/v1/", ServerEnvironment.getApiUrl()))
                .addConverterFactory(SysApplication.getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                .build();
        // Without these resets, the cached interfaces would keep using the previous client and its
        // ticket.
        billApi = null;
        productApi = null;
    }

    private BillApi getBillApi() {
        if (billApi == null) {
            billApi = retrofit.create(BillApi.class);
        }
        return billApi;
    }

    private ProductApi getProductApi() {
        if (productApi == null) {
            productApi = retrofit.create(ProductApi.class);
        }
        return productApi;
    }

    final void getUserCredit(ApiCallback callback) {
        request(new BillingCallback(callback), () -> getBillApi().getUserCredit(SysApplication.shortPackageName));
    }

    // Bills of every type and status, 50 a page
    final void getBills(final int offset, ApiCallback callback) {
        // The three nulls pass no filter, and offset picks where the page of 50 starts.
        request(new BillingCallback(callback), () -> getBillApi()
                .getBills(SysApplication.shortPackageName, null, null, null, offset, 50));
    }

    final void createBill(final BillingCreateBillRequest billRequest, ApiCallback callback) {
        request(new BillingCallback(callback), () -> getBillApi().createBill(SysApplication.shortPackageName, billRequest));
    }

    final void getProducts(final List<String> productTypes, final List<String> purchaseTypes,
                           ApiCallback callback) {
        // Each list is joined by TextStyler.toCsvParams into one query value.
        request(new BillingCallback(callback), () -> getProductApi().getProducts(SysApplication.shortPackageName,
                TextStyler.toCsvParams(productTypes), TextStyler.toCsvParams(purchaseTypes)));
    }

    public final void verifyBill(final long billId, final BillingBillVerificationRequest verification,
                                 ApiCallback callback) {
        request(new BillingCallback(callback), () -> getBillApi()
                .verifyBill(SysApplication.shortPackageName, billId, verification));
    }

    /**
     * Turns an answered error into its billing error object, delivered as a result.
     */
    private static final class BillingCallback implements ApiCallback {
        /**
         * May be null; in that case every result and error is dropped.
         */
        final ApiCallback callback;

        BillingCallback(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(Object error) {
            if (callback == null) {
                return;
            }
            Object answer = null;
            // An ApiException with code 999 skips the parsing and goes to onError unchanged, as
            // does any error that is not an ApiException.
            if (error instanceof ApiException && ((ApiException) error).getCode() != 999) {
                try {
                    // Throws on a null, non-JSON or non-object body; the catch then leaves answer
                    // null.
                    JsonObject body = JsonParser.parseString(((ApiException) error).getResponseBody()).getAsJsonObject();
                    // A body with a "code" key becomes a BillingResponse and any other object a
                    // BillingApiGatewayResponse: compare {"code":…,"message":"x"} with
                    // {"message":"x"}.
                    answer = new Gson().fromJson(body, body.has("code")
                            ? BillingResponse.class : BillingApiGatewayResponse.class);
                } catch (Exception e) {
                    // not a billing error object: reported as the failure it is
                }
            }
            // A caller's onSuccess must therefore check whether result is a billing error object
            // before treating it as data.
            if (answer != null) {
                callback.onSuccess(answer);
            } else {
                callback.onError(error);
            }
        }
    }
}
