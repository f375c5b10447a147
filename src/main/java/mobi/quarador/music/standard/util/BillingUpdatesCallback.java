/*
 * Turns billing events into IAPManager state and listener status. A loaded product list resumes
 * the pending purchase. A finished purchase is tracked and triggers a credit fetch, whose
 * PurchaseCallback reports success or failure. Errors that have a code report failure.
 */
package mobi.quarador.music.standard.util;

import android.text.TextUtils;
import android.util.Log;

import com.evtelin.Property;

import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.util.amplitude.events.RevenueIapEvent;
import mobi.quarador.music.standard.util.listener.IAPStatus;

/**
 * The class to receive notification of the callback events from the billing manager.
 */
final class BillingUpdatesCallback implements BillingCallback {
    /**
     * The Reference.
     */
    final IAPManager iapManager;

    /**
     * Constructor.
     *
     * @param iapManager the reference of IAP Manager
     */
    BillingUpdatesCallback(IAPManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public final void onPurchasesLoaded(List<ProductItem> list) {
        new StringBuilder("[IAPManager] billingUpdatesListener - onGetListFinished - list: ").append(list);
        // Clearing first keeps products from an earlier load out of the list that purchaseHearts
        // indexes into.
        iapManager.skuList.clear();
        iapManager.skuList.addAll(list);
        iapManager.listReady = true;
        // The billing manager exists by now, so this call goes straight to choosing a product. An
        // empty list with listReady set reports FAIL_GET_LIST instead.
        iapManager.purchaseHearts(iapManager.targetAmount, iapManager.listener);
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onPurchased(ProductItem i) {
        new StringBuilder("[IAPManager] billingUpdatesListener - onSubscriptionGetListFinished - sku: ").append(i.productId);
    }

    @Override
    public final void onReady() {
        iapManager.notifyCancel();
    }

    @Override
    public final void onPurchaseConsumed(ProductItem t) {
        // Copies the consumed product's amount, price and sku into the application-wide shared
        // string map.
        Map<String, String> paymentMap = SysApplication.sharedStringMap;
        paymentMap.put("purchase_text", String.valueOf(t.amount));
        paymentMap.put("purchase_charge", t.price);
        paymentMap.put("r_productId", t.sku);
        paymentMap.put("r_price", t.price);
    }

    @Override
    public final void onResult(boolean isTest, String sku) {
        new StringBuilder("[IAPManager] billingUpdatesListener - onPurchaseFinished - isTest: ")
                .append(isTest).append(", sku: ").append(sku);
        IAPManager i = iapManager;
        // Test mode is set before the event is tracked, so IAPSuccess is sent under the matching
        // mode.
        SysApplication.getInstance().analyticsClient.setTestMode(isTest);
        SysApplication.getInstance().analyticsClient.trackEvent("IAPSuccess", new Property().addProperty("product_id", sku));
        RevenueIapEvent.sendRevenue();
        // The credit is fetched only when HelperUtil has a user account and the user is logged in.
        // Otherwise PurchaseCallback is never called and the listener hears nothing.
        HelperUtil.fetchCredit(new PurchaseCallback(i));
    }

    @Override
    public final void onError(BillingManager.Reason reason, String message) {
        // The code stays null for any reason not listed, and then the error is not reported at
        // all.
        String exCode = null;
        switch (reason) {
            case FAIL_SETUP:
                exCode = "EX-2001";
                break;
            case FAIL_GET_LIST:
                exCode = "EX-2002";
                break;
            case FAIL_CREATE_BILL:
                exCode = "EX-2003";
                break;
            case FAIL_PURCHASE:
                exCode = "EX-2004";
                break;
            case FAIL_VERIFY_BILL:
                exCode = "EX-2005";
                break;
        }
        if (!TextUtils.isEmpty(exCode)) {
            IAPManager iapManager = this.iapManager;
            // Exceptions from analytics or from the listener are logged here and not passed back
            // to the billing manager.
            try {
                SysApplication.getInstance().analyticsClient.trackEvent("IAPFailure", new Property().addProperty("msg", message));
                new StringBuilder().append(exCode).append(": ").append(message);
                if (iapManager.listener != null) {
                    iapManager.listener.onStatusChanged(IAPStatus.onFail);
                }
            } catch (Exception e) {
                Log.e("IAPManager", "onErrorMessage: ", e);
            }
        }
    }
}
