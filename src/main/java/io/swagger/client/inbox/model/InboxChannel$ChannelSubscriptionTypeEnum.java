package io.swagger.client.inbox.model;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(InboxChannel$ChannelSubscriptionTypeEnum$Adapter.class)
public enum InboxChannel$ChannelSubscriptionTypeEnum {
  /**
   * The constant name differs from its value; only the value string is written and matched.
   */
  TIME("REAL_TIME");

  private String value;

  InboxChannel$ChannelSubscriptionTypeEnum(String v) {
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
   * Exact, case-sensitive match on the value; null or any unlisted string returns null.
   */
  public static InboxChannel$ChannelSubscriptionTypeEnum fromValue(String v) {
    for (InboxChannel$ChannelSubscriptionTypeEnum b : InboxChannel$ChannelSubscriptionTypeEnum.values()) {
      if (String.valueOf(b.value).equals(v)) {
        return b;
      }
    }
    return null;
  }
}
