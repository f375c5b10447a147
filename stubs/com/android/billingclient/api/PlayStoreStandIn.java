// Stand-in for the Play Store behind the Google Play Billing Library in this build: holds only what a test's own calls put in.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The store's side of the billing stand-in. Empty by default, so the app sees no products, owns
 * nothing and every purchase ends unpaid. Only a test may list products or grant a purchase.
 */
public final class PlayStoreStandIn {

    private static final Map<String, SkuDetails> catalog = new HashMap<>();
    private static final Map<String, Purchase> grants = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    private PlayStoreStandIn() {
    }

    /** Lists a product; its "productId" is the sku. */
    public static synchronized void addSkuDetails(String skuType, SkuDetails details) {
        catalog.put(skuType + "/" + details.getSku(), details);
    }

    /** The next purchase flow for this purchase's sku ends paid with it. */
    public static synchronized void grantPurchase(String skuType, Purchase purchase) {
        grants.put(skuType + "/" + purchase.getSku(), purchase);
    }

    public static synchronized void reset() {
        catalog.clear();
        grants.clear();
        owned.clear();
    }

    static synchronized SkuDetails details(String skuType, String sku) {
        return catalog.get(skuType + "/" + sku);
    }

    static synchronized Purchase takeGrant(String skuType, String sku) {
        Purchase purchase = grants.remove(skuType + "/" + sku);
        if (purchase != null) {
            ownedList(skuType).add(purchase);
        }
        return purchase;
    }

    static synchronized List<Purchase> owned(String skuType) {
        return new ArrayList<>(ownedList(skuType));
    }

    static synchronized boolean consume(String purchaseToken) {
        for (List<Purchase> list : owned.values()) {
            Iterator<Purchase> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Purchase> ownedList(String skuType) {
        List<Purchase> list = owned.get(skuType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(skuType, list);
        }
        return list;
    }
}
