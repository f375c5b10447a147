/*
 * Handles the server's answer to a subscription bill request for a BillingManager. On success it
 * stores the bill id and transaction response in the manager's package-private fields, tells the
 * listener, and opens the store's subscription flow once the client is connected. The store result
 * then reaches BillingManager.onPurchasesUpdated, which verifies the receipt against that stored
 * bill id. Failures are reported as FAIL_SUBSCRIPTION_CREATE_BILL.
 */
package mobi.quarador.music.standard.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import io.swagger.client.billing.model.BillingApiGatewayResponse;
import io.swagger.client.billing.model.BillingCreateBillResponse;
import io.swagger.client.billing.model.BillingCreateBillResponseData;
import io.swagger.client.billing.model.BillingResponse;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.standard.model.ProductItem;

public final class SubscriptionBillCallback implements ApiCallback {
	final BillingManager manager;
	final ProductItem item;

	public SubscriptionBillCallback(BillingManager manager, ProductItem item) {
		this.manager = manager;
		this.item = item;
	}

	@Override
	public void onSuccess(Object o) {
		if (o instanceof BillingCreateBillResponse) {
			BillingCreateBillResponseData data = ((BillingCreateBillResponse) o).getData();
			// Must be set before the flow launches, because onPurchasesUpdated reads it to verify
			// the receipt.
			manager.activeBillId = data.getBillId();
			manager.transactionResponse = data.getTransactionResponse();
			new StringBuilder().append("Billing_createBill - activeBillId: ").append(manager.activeBillId);
			if (manager.listener != null) manager.listener.onPurchaseConsumed(item);
			manager.runWhenConnected(() -> launchSubscriptionFlow(item));
		} else {
			String msg = "Billing_createBill fail";
			if (o instanceof BillingResponse) {
				BillingResponse response = (BillingResponse) o;
				msg = "[" + response.getCode() + ": " + response.getMessage() + "]";
			} else if (o instanceof BillingApiGatewayResponse) {
				msg = "[" + ((BillingApiGatewayResponse) o).getMessage() + "]";
			}
			if (manager.listener != null) manager.listener.onError(BillingManager.Reason.FAIL_SUBSCRIPTION_CREATE_BILL, msg);
		}
	}

	private void launchSubscriptionFlow(final ProductItem item) {
		// Returns silently once the manager has disconnected.
		if (manager.billingClient == null) return;

		// Same flow as the in-app purchase, but with type "subs".
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setSku(item.sku).setType(BillingClient.SkuType.SUBS).build();
		manager.billingClient.launchBillingFlow(manager.activity, billingFlowParams);
	}

	@Override
	public void onError(Object o) {
		if (manager.listener != null) {
			// Any error object is reported as Timeout.
			manager.listener.onError(BillingManager.Reason.FAIL_SUBSCRIPTION_CREATE_BILL, "Timeout");
		}
	}
}
