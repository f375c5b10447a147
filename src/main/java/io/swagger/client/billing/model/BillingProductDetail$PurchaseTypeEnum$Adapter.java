package io.swagger.client.billing.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the enum's wire string and reads it back through fromValue, so an unrecognised string
 * becomes null rather than an exception.
 */
public class BillingProductDetail$PurchaseTypeEnum$Adapter extends TypeAdapter<BillingProductDetail$PurchaseTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final BillingProductDetail$PurchaseTypeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }
      @Override
      public BillingProductDetail$PurchaseTypeEnum read(final JsonReader jsonReader) throws IOException {
        String value =  String.valueOf(jsonReader.nextString());
        return BillingProductDetail$PurchaseTypeEnum.fromValue(String.valueOf(value));
      }
    }
