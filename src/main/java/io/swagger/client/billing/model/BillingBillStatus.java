/*
 * Lists the four bill statuses and ties each constant to the exact string used in JSON. The nested
 * Adapter, attached through JsonAdapter, makes Gson write that string and read it back through
 * fromValue.
 */
package io.swagger.client.billing.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The bill status.
 */
@JsonAdapter(BillingBillStatus.Adapter.class)
public enum BillingBillStatus {


    /**
     * Status ACTIVE.
     */
    ACTIVE("ACTIVE"),
    /**
     * Status FAILED.
     */
    FAILED("FAILED"),
    /**
     * Status PENDING.
     */
    PENDING("PENDING"),
    /**
     * Status EXPIRED.
     */
    EXPIRED("EXPIRED");

    /**
     * The JSON string for this constant; getValue and toString both return it.
     */
    private String value;

    BillingBillStatus(String value) {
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
     * Converts the enumeration to and from its JSON string value.
     */
    public static class Adapter extends TypeAdapter<BillingBillStatus> {
        /**
         * Writes the constant's string, for example the text PENDING for PENDING, not the Java
         * constant name.
         */
        @Override
        public void write(final JsonWriter jsonWriter, final BillingBillStatus enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public BillingBillStatus read(final JsonReader jsonReader) throws IOException {
            String value = jsonReader.nextString();
            return BillingBillStatus.fromValue(String.valueOf(value));
        }
    }

    /**
     * Convert the {@link String} to the enumeration.
     *
     */
    public static BillingBillStatus fromValue(String v) {
        // A linear, case-sensitive scan over all constants: "EXPIRED" gives EXPIRED, while
        // "expired", an unknown string or null gives null.
        for (BillingBillStatus b : BillingBillStatus.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
}
