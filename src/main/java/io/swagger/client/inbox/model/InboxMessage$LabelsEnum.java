package io.swagger.client.inbox.model;

import com.google.gson.annotations.JsonAdapter;

/**
 * Each value matches its constant name, but the adapter and toString use the value. Renaming a
 * constant leaves the JSON unchanged; editing a string does not.
 */
@JsonAdapter(InboxMessage$LabelsEnum$Adapter.class)
public enum InboxMessage$LabelsEnum {
  READ("READ"),
  UNREAD("UNREAD"),
  BOOST("BOOST"),
  ACTIVITY("ACTIVITY"),
  FEED("FEED"),
  FANFEED("FANFEED"),
  POST("POST"),
  COMMENT("COMMENT"),
  REPLY("REPLY"),
  MENTION("MENTION"),
  HASHTAG("HASHTAG"),
  MESSAGE("MESSAGE"),
  SYSTEM("SYSTEM"),
  REWARD("REWARD"),
  PUBLIC("PUBLIC"),
  SUPERFAN("SUPERFAN");

  private String value;

  InboxMessage$LabelsEnum(String v) {
    value = v;
  }

  public final String getValue() {
    return value;
  }

  @Override
  public final String toString() {
    return String.valueOf(value);
  }

  /**
   * Linear, case-sensitive scan; null or unknown input returns null.
   */
  public static InboxMessage$LabelsEnum fromValue(String v) {
    for (InboxMessage$LabelsEnum b : InboxMessage$LabelsEnum.values()) {
      if (String.valueOf(b.value).equals(v)) {
        return b;
      }
    }
    return null;
  }
}
