package io.swagger.client.inbox.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes getValue() and reads through fromValue, so an unlisted label string yields null instead
 * of throwing.
 */
public class InboxMessage$LabelsEnum$Adapter extends TypeAdapter<InboxMessage$LabelsEnum> {
  @Override
  public void write(JsonWriter jsonWriter, InboxMessage$LabelsEnum enumeration) throws IOException {
    jsonWriter.value(enumeration.getValue());
  }
  @Override
  public InboxMessage$LabelsEnum read(JsonReader jsonReader) throws IOException {
    String value = jsonReader.nextString();
    return InboxMessage$LabelsEnum.fromValue(String.valueOf(value));
  }
}
