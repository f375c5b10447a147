/*
 * Lists the payment platforms, ANDROID and IOS, each stored with the string used for it in JSON.
 * Gson goes through the nested Adapter, which writes getValue and reads a string back through
 * fromValue.
 */
package io.swagger.client.billing.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * the payment platform
 */
@JsonAdapter(value = BillingPlatform.Adapter.class)
public enum BillingPlatform {

    ANDROID("ANDROID"),  IOS("IOS");
    private String value;

    BillingPlatform(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
    public final String toString() {
        return String.valueOf(this.value);
    }

    /**
     * Returns null, not an exception, for any string that equals no constant's value, such as
     * "ios", so reading an unknown platform leaves the field null.
     */
    public static BillingPlatform fromValue(String value) {
        for (BillingPlatform b : BillingPlatform.values()) {
            if (String.valueOf(b.value).equals(value)) {
                return b;
            }
        }
        return null;
    }

    public static class Adapter extends TypeAdapter<BillingPlatform> {
        @Override
        public void write(JsonWriter jsonWriter, BillingPlatform enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public BillingPlatform read(JsonReader jsonReader) throws IOException {
            String object = String.valueOf(jsonReader.nextString());

            return BillingPlatform.fromValue(String.valueOf(object));
        }
    }
}
