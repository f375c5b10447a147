package io.swagger.client.billing.model;

import com.google.gson.annotations.JsonAdapter;

/**
 * The adapter makes Gson use the value strings below instead of its default enum naming.
 */
@JsonAdapter(BillingProductDetail$ProductTypeEnum$Adapter.class)
  public enum BillingProductDetail$ProductTypeEnum {
    
    CREDIT("CREDIT"),
    
    SUBSCRIPTION("SUBSCRIPTION");

    private String value;

    BillingProductDetail$ProductTypeEnum(String value) {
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
     * Exact, case-sensitive match, so "credit" yields null. Any unknown text returns null rather
     * than throwing.
     */
    public static BillingProductDetail$ProductTypeEnum fromValue(String text) {
      for (BillingProductDetail$ProductTypeEnum b : BillingProductDetail$ProductTypeEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
  }
