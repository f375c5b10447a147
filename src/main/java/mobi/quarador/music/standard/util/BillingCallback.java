/*
 * Declares the callbacks for billing events: readiness, loaded and completed purchases,
 * consumption, errors with a BillingManager.Reason, plain results and disconnection.
 */
package mobi.quarador.music.standard.util;

import java.util.List;

import mobi.quarador.music.standard.model.ProductItem;

public interface BillingCallback {
    void onReady();
    void onPurchasesLoaded(List<ProductItem> products);
    void onPurchased(ProductItem product);
    void onError(BillingManager.Reason reason, String message);
    void onResult(boolean success, String message);
    void onDisconnected();
    void onPurchaseConsumed(ProductItem product);
}
