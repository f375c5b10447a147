/*
 * Client for the inbox service: it lists activity or boost messages and marks a message as read,
 * with every call scoped by SysApplication.shortPackageName. initClient builds a Retrofit on the
 * inbox/v1 path with the current membership service ticket and drops the cached InboxMessageApi,
 * which getInboxMessageApi recreates on its next use. Each public method hands a call-building
 * lambda to the inherited request method.
 */
package mobi.quarador.music.api;

import io.swagger.client.inbox.api.InboxMessageApi;
import io.swagger.client.inbox.model.InboxMessage;
import io.swagger.client.inbox.model.InboxUpdatedLabel;

import java.util.Collections;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.TextStyler;

import retrofit2.Call;
import retrofit2.Retrofit;

final class InboxApi extends BaseApiCall {

    private Retrofit retrofit;

    private InboxMessageApi inboxMessageApi;

    /**
     * Builds the client at once, reading the current service ticket from ApiCenter during
     * construction.
     */
    InboxApi() {
        initClient();
    }

    @Override
    final void initClient() {
        String serviceTicket =
                ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
        // The trailing slash in the base URL keeps Retrofit's relative API paths under inbox/v1.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/inbox/v1/", ServerEnvironment.getApiUrl()))
                .addConverterFactory(SysApplication.getInstance().getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(serviceTicket))
                .build();
        // Cleared so the next getter builds a proxy from the new Retrofit rather than one tied to
        // the old ticket's client.
        inboxMessageApi = null;
    }

    private InboxMessageApi getInboxMessageApi() {
        if (inboxMessageApi == null) {
            inboxMessageApi = retrofit.create(InboxMessageApi.class);
        }
        return inboxMessageApi;
    }

    // Get message activity
    final void getActivityMessages(int startIndex, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getMessages");
        logBuilder.append(" - startIndex: ").append(startIndex);
        logBuilder.append(", limit: ").append(20);

        // Messages come in pages of 20 starting at startIndex.
        request(callback2, () -> requestActivityMessages(startIndex, 20));
    }

    private Call requestActivityMessages(int startIndex, int limit) throws Exception {
        // Filters to the ACTIVITY label only, passed as a one-item list through toCsvParams.
        return getInboxMessageApi().getMessages(
                SysApplication.shortPackageName,
                TextStyler.toCsvParams(
                        Collections.singletonList(InboxMessage.LabelsEnum.ACTIVITY.getValue())),
                startIndex,
                limit);
    }

    // Get message boost
    final void getBoostMessages(int startIndex, ApiCallback callback2) {
        StringBuilder logBuilder = new StringBuilder("getMessages");
        logBuilder.append(" - startIndex: ").append(startIndex);
        logBuilder.append(", limit: ").append(20);

        request(callback2, () -> requestBoostMessages(startIndex, 20));
    }

    /**
     * Same as requestActivityMessages, but with the BOOST label.
     */
    private Call requestBoostMessages(int startIndex, int limit) throws Exception {
        return getInboxMessageApi().getMessages(
                SysApplication.shortPackageName,
                TextStyler
                        .toCsvParams(Collections.singletonList(InboxMessage.LabelsEnum.BOOST.getValue())),
                startIndex,
                limit);
    }

    // Mark as read
    final void markAsRead(final long messageId) {
        // No callback is given, so the outcome is not reported to the caller.
        request(null, () -> requestMarkMessageRead(messageId));
    }

    private Call requestMarkMessageRead(long messageId) throws Exception {
        // Sends READ as the single label in the update for messageId.
        return getInboxMessageApi().updateMessageLabels(SysApplication.shortPackageName,
                messageId,
                new InboxUpdatedLabel().addLabelsItem(InboxUpdatedLabel.LabelsEnum.READ));
    }
}
