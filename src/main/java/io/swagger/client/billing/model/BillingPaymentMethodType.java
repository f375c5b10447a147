/*
 * Defines the two payment method kinds and how Gson reads and writes them as JSON strings. Each
 * constant carries its wire string; getValue and toString return it, fromValue maps a string back
 * to a constant, and the nested Adapter, bound through @JsonAdapter, routes Gson through those two
 * methods.
 */
package io.swagger.client.billing.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(value = BillingPaymentMethodType.Adapter.class)
public enum BillingPaymentMethodType {

    GOOGLE_PLAY("GOOGLE_PLAY"),  APP_STORE("APP_STORE");
    private String value;

    BillingPaymentMethodType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
    public final String toString() {
        return String.valueOf(this.value);
    }

    /**
     * Linear scan over the constants with an exact, case-sensitive match: "APP_STORE" yields
     * APP_STORE, while "app_store" or null yields null rather than an exception.
     */
    public static BillingPaymentMethodType fromValue(String value) {
        for (BillingPaymentMethodType b : BillingPaymentMethodType.values()) {
            if (String.valueOf(b.value).equals(value)) {
                return b;
            }
        }
        return null;
    }

    public static class Adapter extends TypeAdapter<BillingPaymentMethodType> {
        @Override
        public void write(JsonWriter jsonWriter, BillingPaymentMethodType enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public BillingPaymentMethodType read(JsonReader jsonReader) throws IOException {
            String object = String.valueOf(jsonReader.nextString());

            return BillingPaymentMethodType.fromValue(String.valueOf(object));
        }
    }
}
