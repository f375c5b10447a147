// Stand-in for the Google Play Billing Library 1.x in this build: no store is reached, every purchase flow ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers from {@link PlayStoreStandIn}: the catalog and owned purchases a test put there. Without
 * them nothing is owned, no product is known and a launched flow comes back USER_CANCELED.
 * Listeners are called on the main thread, as the library does.
 */
public final class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Ready at once and always OK. The library binds to the Play Store service first, can
        // report an error, and may later call onBillingServiceDisconnected, which this stub never
        // calls.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, PlayStoreStandIn.owned(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = PlayStoreStandIn.details(params.getSkuType(), sku);
            if (details != null) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /**
     * Ends paid only when a test granted a purchase for this sku; that purchase is then owned until
     * consumed. Any other flow ends USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        // No purchase screen opens; the result is posted to the listener directly.
        final Purchase granted = PlayStoreStandIn.takeGrant(params.getSkuType(), params.getSku());
        if (granted == null) {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.OK,
                    Collections.singletonList(granted)));
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = !ready ? BillingResponse.SERVICE_DISCONNECTED
                : PlayStoreStandIn.consume(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }
}
