/*
 * Client for the membership service: it reads the member, updates the nickname and avatar, and
 * reads or saves per-app profile preferences. initClient rebuilds Retrofit on membership/v1 with
 * the current service ticket and clears both cached proxies. An avatar change takes two calls:
 * getAvatarUploadLink obtains a link, and then updatePortrait submits that link so the uploaded
 * file becomes the portrait.
 */
package mobi.quarador.music.api;

import io.swagger.client.member.api.MembershipUsersApi;
import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.util.Collections;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class MembershipApi extends BaseApiCall {

    private Retrofit retrofit;

    // APIs
    private MembershipUsersApi membershipUsersApi;
    private MembershipServiceApi serviceApi;

    public MembershipApi() {
        initClient();
    }

    @Override final void initClient() {
        String serviceTicket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/membership/v1/", ServerEnvironment.getApiUrl()))
                .addConverterFactory(SysApplication.getInstance().getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                .build();

        // Refresh apis
        membershipUsersApi = null;
        // Both proxies are cleared together so that neither keeps using the old ticket's client.
        serviceApi = null;
    }

    private MembershipServiceApi getServiceApi() {
        if (serviceApi == null) {
            serviceApi = retrofit.create(MembershipServiceApi.class);
        }
        return serviceApi;
    }

    // Get membership user
    public final void getUser(ApiCallback callback2) {
        request(callback2, () -> requestMembershipUser());
    }

    /**
     * Creates MembershipUsersApi lazily inside the call lambda rather than in a getter; initClient
     * clearing the field still forces a new proxy on the next call.
     */
    private Call requestMembershipUser() throws Exception {
        if (membershipUsersApi == null) {
            membershipUsersApi = retrofit.create(MembershipUsersApi.class);
        }
        return membershipUsersApi.getUser();
    }

    // Update the member's nickname
    final void updateMemberMe(final UpdateMemberMe updateMemberMe, ApiCallback callback2) {
        // Sends updateMemberMe as given; the reply goes to callback2 through request.
        request(callback2, () -> getServiceApi().membersMePut(updateMemberMe));
    }

    // Get a link to upload an avatar to
    final void getAvatarUploadLink(final String bearer, final String contentMd5, final Body1 body,
                                   ApiCallback callback2) {
        // bearer, contentMd5 and body pass straight through to the service; this class adds
        // nothing to them.
        request(callback2, () -> getServiceApi().membersMeUploadLinkPost(bearer, contentMd5, body));
    }

    // Make the uploaded file the member's avatar
    final void updatePortrait(final String uploadLink, ApiCallback callback2) {
        // The request body is a one-entry map under the key uploadLink.
        request(callback2, () -> getServiceApi().membersMePortraitPut(
                Collections.singletonMap("uploadLink", uploadLink)));
    }

    // Get the app profile preferences
    final void getPreferences(ApiCallback callback2) {
        // Preferences are scoped by shortPackageName, so each app reads its own set.
        request(callback2, () -> getServiceApi()
                .memberAppProfilesMePreferencesGet(SysApplication.shortPackageName));
    }

    // Save app profile preferences
    final void updatePreferences(final List<MemberAppProfilePreference> preferences,
                                 ApiCallback callback2) {
        // Saves the list under the same shortPackageName scope that getPreferences reads.
        request(callback2, () -> getServiceApi()
                .memberAppProfilesMePreferencesPut(SysApplication.shortPackageName, preferences));
    }
}
