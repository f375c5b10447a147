/*
 * Declares the Retrofit HTTP endpoints of the escapex service, each returning Call<String> so
 * callers get the raw response body and parse the JSON themselves. Most endpoints are POSTs to
 * fixed EMS paths that send the store_package_name header. Their arguments travel as URL query
 * parameters through @QueryMap rather than in a request body. The rest take a complete URL through
 * @Url, which replaces the base URL for that call.
 */
package mobi.quarador.music.escapexAPI;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface EscapeXClient {

    @Headers({"Content-Type:application/json"})
    @POST("EMS/dmo_ntz_upload")
    Call<String> feedUpload(@Header("store_package_name") String package_name,
                            @QueryMap Map<String,String> params);

    /**
     * PUT to a caller-built URL with no body, which the Content-Length:0 header declares.
     */
    @PUT
    @Headers({"Content-Length:0"})
    Call<String> activityRead(@retrofit2.http.Url String url);

    /**
     * Same empty-body pattern as activityRead, but sent as a POST.
     */
    @POST
    @Headers({"Content-Length:0"})
    Call<String> activityForeground(@retrofit2.http.Url String url);

    @Headers({"Content-Type:application/json"})
    @POST("EMS/dmo_ntz_s_like")
    Call<String> superStarAdd(@Header("store_package_name") String package_name,
                              @QueryMap Map<String,String> params);

    @POST("EMS/dmo_ntz_c_add")
    @Headers({"Content-Type:application/json"})
    Call<String> commentMsgAdd(@Header("store_package_name") String package_name,
                               @QueryMap Map<String,String> params);

    @POST("EMS/dmo_ntz_c_delete")
    @Headers({"Content-Type:application/json"})
    Call<String> commentMsgDelete(@Header("store_package_name") String package_name,
                                  @QueryMap Map<String,String> params);

    @POST("EMS/dmo_ntz_r_add")
    @Headers({"Content-Type:application/json"})
    Call<String> commentReplyAdd(@Header("store_package_name") String package_name,
                                 @QueryMap Map<String,String> params);

    /**
     * The only endpoint that also sends a client_version header alongside the package name.
     */
    @POST("EMS/heart_add")
    @Headers({"Content-Type:application/json"})
    Call<String> addCreditByEvent(@Header("store_package_name") String package_name,
                                  @Header("client_version") String client_version,
                                  @QueryMap Map<String,String> params);

    @POST("EMS/dmo_ntz_delete")
    @Headers({"Content-Type:application/json"})
    Call<String> feedDelete(@Header("store_package_name") String package_name,
                            @QueryMap Map<String,String> params);

    @POST("EMS/dmo_ntz_r_delete")
    @Headers({"Content-Type:application/json"})
    Call<String> replyMsgDelete(@Header("store_package_name") String package_name,
                                @QueryMap Map<String,String> params);

    @Headers({"Content-Type:application/json"})
    @POST("EMS/subs")
    Call<String> subs(@Header("store_package_name") String package_name,
                      @QueryMap Map<String,String> params);

    /**
     * GET to a full URL without the package-name header, so any parameters must already be in the
     * URL.
     */
    @Headers({"Content-Type:application/json"})
    @GET
    Call<String> translate(@retrofit2.http.Url String url);

    @Headers({"Content-Type:application/json"})
    @POST("EMS/ialist")
    Call<String> getSticker(@Header("store_package_name") String package_name,
                            @QueryMap Map<String,String> params);

    @POST("EMS/fanboardq")
    @Headers({"Content-Type:application/json"})
    Call<String> fanboardQuery(@Header("store_package_name") String package_name,
                               @QueryMap Map<String, String> params);
    /**
     * Like translate, but also sends the store_package_name header.
     */
    @Headers({"Content-Type:application/json"})
    @GET
    Call<String> fanboardListQuery(@Header("store_package_name") String package_name,
                                   @retrofit2.http.Url String url);

    @Headers({"Content-Type:application/json"})
    @POST("EMS/user_profile")
    Call<String> userProfile(@Header("store_package_name") String package_name,
                             @QueryMap Map<String,String> params);
}
