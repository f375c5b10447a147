/*
 * Registers and removes this device on the device service. initClient builds a Retrofit client
 * under the device/v1 path of the server API URL, using the shared Gson converter and an OkHttp
 * client carrying the current service ticket. It also clears the cached DeviceApi, so getDeviceApi
 * creates a new one from that Retrofit. createDevice sends the messaging instance token, model
 * name, OS release and app id, and logout deletes a device by id. Both go through
 * BaseApiCall.request, so a 401 leads to one ticket refresh and one retry.
 */
package mobi.quarador.music.api;

import android.os.Build;

import io.swagger.client.device.api.DeviceApi;
import io.swagger.client.device.model.DeviceCreateOrUpdateOwnDeviceRequest;

import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DeviceApiClient extends BaseApiCall {
    private Retrofit retrofit;
    private DeviceApi deviceApi;

    DeviceApiClient() {
        initClient();
    }

    @Override
    final void initClient() {
        final ApiCenter apiCenter = ApiCenter.getInstance();
        final MembershipLoginManager membershipLogin = apiCenter.getMembershipLogin();
        final String token = membershipLogin.getServiceTicket();

        final String access_token = token;
        final Retrofit.Builder builder = new Retrofit.Builder();
        // The trailing slash lets Retrofit resolve the relative endpoint paths under the versioned
        // base.
        final String deviceApiUrl = String.format("%s/device/v1/", ServerEnvironment.getApiUrl());
        final Retrofit.Builder urlBuilder = builder.baseUrl(deviceApiUrl);
        SysApplication.getInstance();
        Converter.Factory gsonConverterFactory = SysApplication.getGsonConverterFactory();
        final Retrofit.Builder converterBuilder = urlBuilder.addConverterFactory(gsonConverterFactory);
        final SysApplication sysApplication = SysApplication.getInstance();
        final OkHttpClient client = sysApplication.getOkHttpClient(access_token);
        final Retrofit.Builder clientBuilder = converterBuilder.client(client);
        final Retrofit build = clientBuilder.build();
        this.retrofit = build;
        // Clearing the proxy here matters after a ticket refresh: the next getDeviceApi call
        // builds it from the new Retrofit rather than reusing one bound to the old ticket.
        this.deviceApi = null;

    }

    private DeviceApi getDeviceApi() {
        boolean null_check = this.deviceApi == null;
        if (null_check) {
            DeviceApi create = this.retrofit.create(DeviceApi.class);
            this.deviceApi = create;
        }
        return this.deviceApi;
    }

    final void createDevice(ApiCallback apiCallback) {
        DeviceCreateOrUpdateOwnDeviceRequest request = new DeviceCreateOrUpdateOwnDeviceRequest()
                .regId(MainActivity.getInstanceToken());
        SysApplication.getInstance();
        DeviceCreateOrUpdateOwnDeviceRequest request2 = request.deviceName(SysApplication.getDeviceModelName())
                .osVersion(Build.VERSION.RELEASE).deviceUuid(SysApplication.getInstance().getAppId());
        new StringBuilder("createDevice: ").append(request2);
        // The request body is built once, but the lambda makes a new Call on every attempt, which
        // the retry after a 401 needs.
        request(apiCallback, () -> createDeviceCall(request2));
    }

    private Call createDeviceCall(DeviceCreateOrUpdateOwnDeviceRequest request) throws Exception {
        DeviceApi deviceApi = this.getDeviceApi();
        // The short package name fills the forum id path parameter.
        return deviceApi.forumsForumIdDevicesPost(SysApplication.shortPackageName, request);
    }

    private Call deleteDeviceCall(long id) throws Exception {
        DeviceApi deviceApi = this.getDeviceApi();
        long id2 = id;
        return deviceApi.forumsForumIdDevicesDeviceIdDelete(SysApplication.shortPackageName, id2);
    }

    public final void logout(long id, ApiCallback apiCallback) {
        // The id is sent as the device id path parameter of the delete call.
        request(apiCallback, () -> deleteDeviceCall(id));
    }
}
