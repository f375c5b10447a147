/*
 * Models one inbox channel as a Gson-mapped bean with an id, a name and a subscription type. The
 * subscription type is a nested enum with its own TypeAdapter that converts between constants and
 * wire strings, so JSON carries "REAL_TIME" and not the constant name TIME. Each field has a
 * getter, a void setter and a chaining setter that returns this, and equals, hashCode and toString
 * each cover the same three fields.
 */
package io.swagger.client.inbox.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A channel in inbox
 */
public class InboxChannel {
  @SerializedName(value = "channelId")
  private Integer channelId = null;
  @SerializedName(value = "channelName")
  private String channelName = null;
  @SerializedName(value = "channelSubscriptionType")
  private ChannelSubscriptionTypeEnum channelSubscriptionType = null;

  /**
   * id for the channel
   * @return channelId
   **/
  @ApiModelProperty(value = "id for the channel")
  public Integer getChannelId() {
    return channelId;
  }

  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }
  
  public InboxChannel channelId(Integer channelId) {
    this.channelId = channelId;
    return this;
  }

  /**
   * channel name
   * @return channelName
   **/
  @ApiModelProperty(value = "channel name")
  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }
  
  public InboxChannel channelName(String channelName) {
    this.channelName = channelName;
    return this;
  }

  /**
   * indicates the channel is for receiving real time message
   * @return channelSubscriptionType
   **/
  @ApiModelProperty(value = "indicates the channel is for receiving real time message")
  public ChannelSubscriptionTypeEnum getChannelSubscriptionType() {
    return channelSubscriptionType;
  }

  public void setChannelSubscriptionType(ChannelSubscriptionTypeEnum channelSubscriptionType) {
    this.channelSubscriptionType = channelSubscriptionType;
  }
  
  public InboxChannel channelSubscriptionType(ChannelSubscriptionTypeEnum channelSubscriptionType) {
    this.channelSubscriptionType = channelSubscriptionType;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares classes with getClass, so a subclass instance never equals an InboxChannel even
    // when all three fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InboxChannel inboxChannel = (InboxChannel) o;
    return ObjectsCompat.equal(this.channelId, inboxChannel.channelId) &&
        ObjectsCompat.equal(this.channelName, inboxChannel.channelName) &&
        ObjectsCompat.equal(this.channelSubscriptionType, inboxChannel.channelSubscriptionType);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal channels produce equal hashes.
    return ObjectsCompat.hash(channelId, channelName, channelSubscriptionType);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InboxChannel {\n");
    
    sb.append("    channelId: ").append(toIndentedString(channelId)).append("\n");
    sb.append("    channelName: ").append(toIndentedString(channelName)).append("\n");
    sb.append("    channelSubscriptionType: ").append(toIndentedString(channelSubscriptionType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each line break so nested multi-line values stay indented under their
    // field name.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * JsonAdapter makes Gson use Adapter for every value of this enum. Without it, Gson's default
   * enum handling would match on the constant name TIME instead of the wire value.
   */
  @JsonAdapter(ChannelSubscriptionTypeEnum.Adapter.class)
  public enum ChannelSubscriptionTypeEnum {
    /**
     * The only constant. Its wire value REAL_TIME differs from its name, so anything that builds
     * the wire form must use getValue or toString, not name().
     */
    TIME("REAL_TIME");

    private String value;

    ChannelSubscriptionTypeEnum(String v) {
      value = v;
    }
    public final String getValue() {
      return value;
    }
    @Override
    public final String toString() {
      // Returns the wire value, so string concatenation with a constant yields REAL_TIME.
      return String.valueOf(value);
    }
    /**
     * Searches values() in order and compares each wire value with v, case-sensitively. It returns
     * null rather than throwing when nothing matches, and that includes v being null.
     */
    public static ChannelSubscriptionTypeEnum fromValue(String v) {
      for (ChannelSubscriptionTypeEnum b : ChannelSubscriptionTypeEnum.values()) {
        if (String.valueOf(b.value).equals(v)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<ChannelSubscriptionTypeEnum> {
      @Override
      public void write(JsonWriter jsonWriter, ChannelSubscriptionTypeEnum enumeration) throws IOException {
        // Writes the wire string, so serialized JSON holds REAL_TIME.
        jsonWriter.value(enumeration.getValue());
      }
      @Override
      public ChannelSubscriptionTypeEnum read(JsonReader jsonReader) throws IOException {
        // Reads the token as a string and maps it back through fromValue. An unrecognised value
        // such as "OTHER" yields null instead of an exception.
        String value = jsonReader.nextString();
        return ChannelSubscriptionTypeEnum.fromValue(String.valueOf(value));
      }
    }
  }
}
