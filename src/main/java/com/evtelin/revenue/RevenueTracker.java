/*
 * Forwards a purchase as one event through the shared hub singleton. Each call builds a fresh
 * property map, so later calls never alter a map already handed to the hub.
 */
package com.evtelin.revenue;

import com.evtelin.trackers.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports in-app purchase revenue through the analytics hub.
 */
public final class RevenueTracker {

  /**
   * The single shared instance; the private constructor keeps others from being made.
   */
  public static final RevenueTracker INSTANCE = new RevenueTracker();

  private RevenueTracker() {
  }

  /**
   * Logs a "Revenue" event with the product, the price, the revenue type and the store receipt
   * and its signature. Nothing is sent before the hub exists.
   */
  public void trackPurchase(String productId, double price, String revenueType, String receipt,
                            String receiptSignature) {
    Tracker tracker = Tracker.instance;
    // Before Tracker.create has run, the purchase is dropped, not queued.
    if (tracker == null) {
      return;
    }
    Map<String, Object> properties = new HashMap<>();
    properties.put("productId", productId);
    // The double price is autoboxed to a Double in the map.
    properties.put("price", price);
    properties.put("revenueType", revenueType);
    properties.put("receipt", receipt);
    properties.put("receiptSignature", receiptSignature);
    tracker.trackEventWithProperties("Revenue", properties);
  }
}
