package io.swagger.client.billing.model;

import com.google.gson.annotations.JsonAdapter;

/**
 * The adapter makes Gson use the value strings below instead of its default enum naming.
 */
@JsonAdapter(BillingProductDetail$PurchaseTypeEnum$Adapter.class)
  public enum BillingProductDetail$PurchaseTypeEnum {
    
    CONSUMABLE("CONSUMABLE"),
    
    RENEWABLE_SUBSCRIPTION("RENEWABLE_SUBSCRIPTION"),
    
    NON_RENEWABLE_SUBSCRIPTION("NON_RENEWABLE_SUBSCRIPTION");

    private String value;

    BillingProductDetail$PurchaseTypeEnum(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    @Override
    public final String toString() {
      return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match, so "consumable" yields null. Any unknown text returns null
     * rather than throwing.
     */
    public static BillingProductDetail$PurchaseTypeEnum fromValue(String text) {
      for (BillingProductDetail$PurchaseTypeEnum b : BillingProductDetail$PurchaseTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }
