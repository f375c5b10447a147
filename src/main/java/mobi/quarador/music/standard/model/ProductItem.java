/*
 * Joins a backend billing product (name, USD price, SKU, credit amount, ids, per-country prices)
 * with the price the Play store reports for it. The store fields start empty and are set later.
 * The purchasing flag marks the item while its purchase is in progress.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.billing.model.BillingProductPrice;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A credit pack or subscription sold through Google Play: the backend product joined with its
 * Play store details.
 */
public class ProductItem {

    public String name;
    /** USD price from the backend, as BigDecimal text such as "0.99". */
    public String price;
    public String sku;
    /** Credits the product gives. */
    public int amount;
    public long productId;
    public long methodId;
    /**
     * Backend prices per country, keyed as the billing API returns them.
     */
    public Map<String, BillingProductPrice> countryPrices;
    /** ISO-8601 period of a subscription, such as "P1M". */
    public String initialDuration;
    /** Price as the store formats it, with its currency code. */
    public String storePrice;
    public String currencyCode;
    /**
     * In millionths of the currency unit, so 990000 stands for 0.99.
     */
    public long storeAmountMicros;
    /** True while a purchase of this item runs. */
    public boolean purchasing;

    public ProductItem(String name, String price, String sku, int amount) {
        this.name = name;
        this.price = price;
        this.sku = sku;
        this.amount = amount;
    }

    public BigDecimal getPriceUsd() {
        // Throws NumberFormatException when price is not decimal text, and NullPointerException
        // when it is null.
        return new BigDecimal(price);
    }

    public void setStoreAmount(long micros) {
        this.storeAmountMicros = micros;
    }
}
