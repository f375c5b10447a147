package mobi.quarador.music.standard.util;

import mobi.quarador.music.escapexAPI.listener.CreditCallback;
import mobi.quarador.music.standard.util.listener.IAPStatus;

/**
 * The class to be notified for callback event from fetching the latest credit.
 */
final class PurchaseCallback implements CreditCallback {
    /**
     * The Manager.
     */
    final IAPManager manager;

    /**
     * Constructor.
     *
     * @param manager the reference of IAP Manager
     */
    PurchaseCallback(IAPManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess() {
        // The listener is read when the callback runs, so the status goes to whoever called
        // purchaseHearts last.
        if (manager.listener != null) {
            manager.listener.onStatusChanged(IAPStatus.onSuccess);
        }
    }

    @Override
    public final void onFailure() {
        if (manager.listener != null) {
            manager.listener.onStatusChanged(IAPStatus.onFail);
        }
    }
}
