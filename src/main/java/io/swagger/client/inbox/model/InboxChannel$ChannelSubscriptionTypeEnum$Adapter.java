package io.swagger.client.inbox.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Converts through the wire string, so JSON carries REAL_TIME and not the constant name.
 */
public class InboxChannel$ChannelSubscriptionTypeEnum$Adapter extends TypeAdapter<InboxChannel$ChannelSubscriptionTypeEnum> {
  @Override
  public void write(JsonWriter jsonWriter, InboxChannel$ChannelSubscriptionTypeEnum enumeration) throws IOException {
    jsonWriter.value(enumeration.getValue());
  }
  @Override
  public InboxChannel$ChannelSubscriptionTypeEnum read(JsonReader jsonReader) throws IOException {
    String value = jsonReader.nextString();
    // An unknown string comes back as null, not an exception.
    return InboxChannel$ChannelSubscriptionTypeEnum.fromValue(String.valueOf(value));
  }
}
