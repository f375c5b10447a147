package mobi.quarador.music.standard;

import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.boost.ProductItem;
import mobi.quarador.music.standard.util.BillingCallback;
import mobi.quarador.music.standard.util.BillingManager.Reason;

/**
 * Billing callback for MainActivity. Only entitlement results and errors change state. The other
 * events only build a message string.
 */
final class MainActivity$1 implements BillingCallback {
    final MainActivity activity;

    MainActivity$1(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetListFinished(final List<ProductItem> list) {
        String tag = MainActivity.TAG;
        new StringBuilder("[MainActivity] billingUpdatesListener - onGetListFinished - list: ").append(list);
    }

    @Override
    public void onReady() {
        String tag = MainActivity.TAG;
    }

    @Override
    public void onDisconnected() {
        String tag = MainActivity.TAG;
    }

    @Override
    public void onEntitlementGetListFinished(final ProductItem productItem) {
        String tag = MainActivity.TAG;
        new StringBuilder("[MainActivity] billingUpdatesListener - onSubscriptionGetListFinished - sku: ").append(productItem.sku);
        // The entitlement product is stored on the application before getBackOrUpdate so that call
        // can see it.
        SysApplication.getInstance().mediaItem = productItem;
        activity.getBackOrUpdate();
    }

    @Override
    public void onPurchaseFinished(final boolean b, final String s) {
        String tag = MainActivity.TAG;
        new StringBuilder("[MainActivity] billingUpdatesListener - onPurchaseFinished - isTest: ").append(b).append(", sku: ").append(s);
    }

    @Override
    public void onPurchaseConsumeFinished(final ProductItem productItem) {
        String tag = MainActivity.TAG;
    }

    @Override
    public void onErrorOccur(final Reason reason, final String s) {
        // Every reason, including the two subscription failures, ends in getBackOrUpdate, so the
        // activity continues the same way after any billing error.
        switch (reason) {
            case FAIL_SUBSCRIPTION_GET_LIST: {
                String tag = MainActivity.TAG;
                break;
            }
            case FAIL_SUBSCRIPTION_CREATE_BILL: {
                String tag = MainActivity.TAG;
                break;
            }
            default:
                break;
        }
        activity.getBackOrUpdate();
    }
}
