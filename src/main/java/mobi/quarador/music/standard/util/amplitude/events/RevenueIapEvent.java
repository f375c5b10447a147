/*
 * Reports an in-app purchase to RevenueTracker, AppsFlyer and the Facebook app events logger,
 * using values read through the base class. The static sendRevenue does all the work and needs no
 * instance; getInstance only supplies a shared object holding the event name. RevenueTracker is
 * called only when the order id does not begin with "testCreditCard" and a product id is present.
 * The AppsFlyer and Facebook calls run for every purchase whose price parses. Afterwards the
 * receipt, signature, product id and price keys are reset, whether or not anything failed.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.evtelin.revenue.RevenueTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;

public class RevenueIapEvent extends AmplitudeEventBase {
    private static RevenueIapEvent instance = null;
    private final String eventName;

    public RevenueIapEvent() {
        this.eventName = "RevenueIAP";
    }

    /**
     * Creates the shared instance on the first call; the inner null check under the class lock
     * prevents a second construction by a racing caller.
     */
    public static RevenueIapEvent getInstance() {
        if (instance == null) {
            synchronized (RevenueIapEvent.class) {
                if (instance == null) {
                    instance = new RevenueIapEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from parsing or from a tracker stops the remaining tracker calls but is only
     * logged. The resets after the try block still run.
     */
    public static void sendRevenue() {
        try {
            // r_price must parse as a double, otherwise none of the three trackers is called.
            double price = Double.parseDouble(getNumberValue("r_price"));
            String productId = getStringValue("r_productId");
            String receipt = getStringValue("receipt");
            String receiptSignature = getStringValue("receiptSignature");
            String str = getStringValue("IAP_ORDER_ID");
            // A null order id throws here and lands in the catch. RevenueTracker is given 70% of
            // the price, so a price of 9.99 is tracked as about 6.993.
            if (!str.startsWith("testCreditCard") && hasValue(productId)) {
                StringBuilder sb = new StringBuilder();
                sb.append("REVENUE_PRICE * 0.7 = ").append(price * 0.7);
                RevenueTracker tracker = RevenueTracker.INSTANCE;
                tracker.trackPurchase(productId, price*0.7, "", receipt, receiptSignature);
                sb.append("needs.eventProperties = ").append("productId = ").append(productId).append(", price = ").append(price).append(", type = ").append("IAP").append(", receipt = ").append(receipt).append(", receiptSignature = ").append(receiptSignature);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append("productId = ").append(productId).append(", price = ").append(price).append(", type = ").append("IAP").append(", receipt = ").append(receipt).append(", receiptSignature = ").append(receiptSignature);
            }
            // AppsFlyer and Facebook both receive the full price, not the 70% share, and Facebook
            // records it in USD.
            Map<String, Object> eventValues = new HashMap();
            eventValues.put("af_revenue", price);
            eventValues.put("af_content_type", "");
            eventValues.put("af_content_id", productId);
            eventValues.put("af_currency", "");
            AppsFlyerLib.getInstance().trackEvent(SysApplication.getInstance(), "af_purchase", eventValues);

            AppEventsLogger logger = AppEventsLogger.newLogger(SysApplication.getInstance().getApplicationContext());
            BigDecimal decimalPrice = BigDecimal.valueOf(price);
            Currency currency = Currency.getInstance("USD");
            logger.logPurchase(decimalPrice, currency);
        }catch (Exception e) {
            Log.e("RevenueIAP", "Exception e = " + e);
        }
        // IAP_ORDER_ID is not among the keys reset here.
        SysApplication.sharedStringMap.put("receipt", "");
        SysApplication.sharedStringMap.put("receiptSignature", "");
        SysApplication.sharedStringMap.put("r_productId", "");
        SysApplication.sharedStringMap.put("r_price", "0.00");
    }
}
