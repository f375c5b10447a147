package mobi.quarador.music.api;

import io.swagger.client.member.api.MembershipUsersApi;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Client for the membership service, bound to the current service ticket.
 */
public final class MembershipApi extends BaseApiCall {

    private Retrofit retrofit;

    // APIs
    private MembershipUsersApi membershipUsersApi;

    public MembershipApi() {
        initClient();
    }

    /**
     * Rebuilds with the current ticket and clears the cached interface so it is recreated from the
     * new instance.
     */
    @Override final void initClient() {
        String serviceTicket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/membership/v1/", ServerEnvironment.getApiUrl()))
                .addConverterFactory(SysApplication.getInstance().getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                .build();

        // Refresh apis
        membershipUsersApi = null;
    }

    // Get membership user
    public final void getUser(ApiCallback callback2) {
        request(callback2, () -> requestMembershipUser());
    }

    /**
     * Created inside the request builder, so the first call after initClient picks up the rebuilt
     * Retrofit.
     */
    private Call requestMembershipUser() throws Exception {
        if (membershipUsersApi == null) {
            membershipUsersApi = retrofit.create(MembershipUsersApi.class);
        }
        return membershipUsersApi.getUser();
    }
}
