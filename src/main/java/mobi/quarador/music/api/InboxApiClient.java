/*
 * Fetches the inbox channel list for this app from the inbox service. initClient builds a Retrofit
 * client under the inbox/v1 path with the current service ticket and drops the cached
 * InboxChannelApi. createChannelsCall recreates that proxy on first use. BaseApiCall.request calls
 * it again when retrying after a ticket refresh.
 */
package mobi.quarador.music.api;

import io.swagger.client.inbox.api.InboxChannelApi;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;

final class InboxApiClient extends BaseApiCall {

    private Retrofit retrofit;
    private InboxChannelApi channelApi;

    InboxApiClient() {
        initClient();
    }

    @Override
    final void initClient() {
        ApiCenter apiCenter = ApiCenter.getInstance();
        final MembershipLoginManager membershipLogin = apiCenter.getMembershipLogin();
        final String token = membershipLogin.getServiceTicket();
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(String.format("%s/inbox/v1/", ServerEnvironment.getApiUrl()));
        SysApplication application = SysApplication.getInstance();
        Converter.Factory gsonConverterFactory = SysApplication.getGsonConverterFactory();
        Retrofit.Builder converterBuilder = builder.addConverterFactory(gsonConverterFactory);
        SysApplication application2 = SysApplication.getInstance();
        OkHttpClient okHttpClient = application2.getOkHttpClient(token);
        Retrofit.Builder clientBuilder = converterBuilder.client(okHttpClient);
        Retrofit built = clientBuilder.build();
        retrofit = built;
        // Resetting the proxy makes the next createChannelsCall build it from the rebuilt
        // Retrofit, so requests carry the new ticket.
        channelApi = null;
    }

    private Call createChannelsCall() throws Exception {
        if (channelApi == null) {
            channelApi = retrofit.create(InboxChannelApi.class);
        }
        Call call = channelApi.getChannels(SysApplication.shortPackageName);
        return call;
    }

    final void requestChannels(ApiCallback callback) {
        // Passing a lambda instead of a built Call gives each attempt, including a retry, its own
        // Call.
        request(callback, () -> createChannelsCall());
    }

}
