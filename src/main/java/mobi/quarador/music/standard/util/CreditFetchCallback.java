/*
 * Converts the billing-credit API reply for a CreditCallback. A BillingGetUserCreditResponse sets
 * the credit view model to the user credit as a double and reports success. Any other object, or
 * an API error, reports failure. A null callback just skips the notification.
 */
package mobi.quarador.music.standard.util;

import io.swagger.client.billing.model.BillingGetUserCreditResponse;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.escapexAPI.listener.CreditCallback;
import mobi.quarador.music.standard.application.SysApplication;

final class CreditFetchCallback implements ApiCallback {
    final CreditCallback callback;

    CreditFetchCallback(CreditCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        if (object instanceof BillingGetUserCreditResponse) {
            BillingGetUserCreditResponse result = (BillingGetUserCreditResponse) object;
            Long credit = result.getData().getUserCredit();
            new StringBuilder("getCredit: ").append(credit);
            // The view model is updated before the callback fires, so a listener told of success
            // already sees the new credit.
            SysApplication.getInstance().creditViewModel.setCredit(credit.doubleValue());
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    @Override
    public final void onError(Object object) {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
