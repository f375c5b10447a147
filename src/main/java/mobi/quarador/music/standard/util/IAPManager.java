package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;

/**
 * In-App-Purchase (IAP) Manager.
 *
 * 1. The target amount of credit/heart is remembered here.
 * In {@link BillingCallback#onPurchasesLoaded(List)} callback method the loaded products are
 * stored and the purchase is retried; a proper SKU of in-app product is chosen as target purchase item.
 * 2. Call Billing Manager's purchaseItem method to purchase the item.
 * 3. The callback method {@link BillingCallback#onResult(boolean, String)} is notified for
 * test purchases as well; it fetches the credit and reports success or failure to the listener.
 */
public final class IAPManager {

    /**
     * Singleton instance.
     */
    private static IAPManager instance;
    /**
     * Handles the billing requests.
     */
    private BillingManager billingManager;
    /**
     * A functional listener be responsible to pass result as end user requirement such as UI or
     * analytics.
     */
    IAPListener listener;
    /**
     * A listener receiving the events of the billing manager.
     */
    private BillingCallback billingListener = new BillingUpdatesCallback(this);
    /**
     * To record which product item is available.
     */
    List<ProductItem> skuList = new ArrayList<>();
    /**
     * Check whether a product list is ready for use as future purchase.
     */
    boolean listReady;
    /**
     * To be remembered the target amount of credit designed to fetch by the IAP feature.
     */
    int targetAmount;

    /**
     * To provide a singleton of this object for use.
     *
     * @return an instance of this object.
     */
    public static IAPManager getInstance() {
        // Created lazily on first use; the creation is not synchronized.
        if (instance == null) {
            instance = new IAPManager();
        }
        return instance;
    }

    /**
     * To notify for a cancel case of purchase.
     */
    final void notifyCancel() {
        if (listener != null) {
            listener.onStatusChanged(IAPStatus.onCancel);
        }
    }

    /**
     * To do purchase the item from the SKU list.
     *
     * @param position The index of the {@link ProductItem} in the purchase list
     */
    private void purchaseSku(int position) {
        // position indexes skuList in its loaded order, not the sorted amounts.
        billingManager.purchaseItem(skuList.get(position));
    }

    /**
     * The method to process the purchase of credit. On the first call the billing manager is created
     * and the product list is loaded. If the total before purchase {@literal >=} the target, simply
     * cancel, otherwise decide a product of the purchase.
     *
     * <ul>
     * <li>The smallest product covering the missing amount is chosen, or the largest one if none does.</li>
     * </ul>
     *
     * @param targetAmount the amount that the user would like to charge to the credit
     * @param listener     proceed this if you need to do something in listening to the purchase
     */
    final void purchaseHearts(int targetAmount, IAPListener listener) {
        // Target and listener are saved first because the first call only starts loading;
        // onPurchasesLoaded calls back in with these saved values.
        this.targetAmount = targetAmount;
        this.listener = listener;
        if (billingManager == null) {
            Activity topActivity = SysApplication.getInstance().currentActivity;
            new StringBuilder("purchaseHearts - topActivity: ").append(topActivity);
            billingManager = new BillingManager(topActivity, billingListener);
            billingManager.loadItems(true);
            // No purchase happens on this call; it continues when the product list arrives.
            return;
        }
        int size = skuList.size();
        // An empty list is reported as FAIL_GET_LIST only once per load. listReady is then
        // cleared, so later calls return silently.
        if (size == 0) {
            if (listReady) {
                billingListener.onError(BillingManager.Reason.FAIL_GET_LIST, "size is zero");
                billingManager.disconnect();
                listReady = false;
            }
            return;
        }
        // getCredit must return a parseable number. Example: target 100 with credit 30 gives
        // expect 70; credit 120 gives -20, which cancels.
        double currentCredit = Double.parseDouble(SysApplication.getInstance().creditViewModel.getStars());
        double expect = targetAmount - currentCredit;
        if (expect <= 0) {
            notifyCancel();
            return;
        }
        size = skuList.size();
        int[] intArray = new int[size];
        // Maps each amount to its index in skuList. With duplicate amounts the last index wins.
        LongSparseArray<Integer> array = new LongSparseArray<>();
        for (int i = 0; i < size; i++) {
            intArray[i] = skuList.get(i).amount;
            array.put(intArray[i], i);
        }
        Arrays.sort(intArray);
        int index = 0;
        // Picks the smallest amount at or above expect. Example: amounts 50, 100, 200 and expect
        // 70 select 100. Expect 250 matches none, so 200 is bought.
        for (int i = 0; i < size; i++) {
            int sku = intArray[i];
            if (sku >= expect) {
                index = sku;
                break;
            }
        }
        // Amounts must be positive, since 0 here means that no product covered the missing credit.
        if (index > 0) {
            purchaseSku(array.get(index));
        } else {
            //Find max one, and purchase it
            purchaseSku(array.get(intArray[size - 1]));
        }
    }

    /**
     * To clean resources, or disconnect the connection if it is being occupied.
     */
    public final void release() {
        if (billingManager != null) {
            billingManager.disconnect();
            billingManager = null;
        }
    }
}
