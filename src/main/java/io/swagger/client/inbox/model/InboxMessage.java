/*
 * Models one inbox message as a Gson-mapped bean: scalar fields for the id, thumbnail, deeplink
 * and creation time, a list of labels, and nested InboxMessageContext and InboxMessageUser objects
 * for the text and the two parties. Labels use a nested enum with its own TypeAdapter, so Gson
 * matches them by wire string and turns strings it does not know into null list entries instead of
 * failing. Every field has a getter, a void setter and a chaining setter, and labels also gets
 * addLabelsItem, which creates the list on first use. equals, hashCode and toString cover all
 * eight fields.
 */
package io.swagger.client.inbox.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * the message in the inbox
 */
@ApiModel(description = "the message in the inbox")
public class InboxMessage {
  
  @SerializedName(value = "messageId")
  private Long messageId = null;
  /**
   * Stays null until something assigns it; only addLabelsItem creates a list on its own, so
   * getLabels can return null and callers must check before iterating.
   */
  @SerializedName(value = "labels")
  private List<LabelsEnum> labels = null;
  @SerializedName(value = "thumbnail")
  private String thumbnail = null;
  /**
   * Holds the message text and its macro arguments in a separate object, compared and printed
   * through that object's own methods.
   */
  @SerializedName(value = "context")
  private InboxMessageContext context = null;
  @SerializedName(value = "createdAt")
  private DateTime createdAt = null;
  @SerializedName(value = "deeplink")
  private String deeplink = null;
  @SerializedName(value = "sender")
  private InboxMessageUser sender = null;
  @SerializedName(value = "receiver")
  private InboxMessageUser receiver = null;

  /**
   * the unique id of the message
   * @return messageId
   **/
  @ApiModelProperty(value = "the unique id of the message")
  public Long getMessageId() {
    return messageId;
  }

  public void setMessageId(Long messageId) {
    this.messageId = messageId;
  }
  
  public InboxMessage messageId(Long messageId) {
    this.messageId = messageId;
    return this;
  }

  /**
   * the labels applied to this message
   * @return labels
   **/
  @ApiModelProperty(value = "the labels applied to this message")
  public List<LabelsEnum> getLabels() {
    return labels;
  }

  public void setLabels(List<LabelsEnum> labels) {
    this.labels = labels;
  }
  
  /**
   * Stores the caller's list reference as it is, so later changes to that list show through
   * getLabels and change the results of equals and hashCode.
   */
  public InboxMessage labels(List<LabelsEnum> labels) {
    this.labels = labels;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and then appends. Call order is kept and duplicates are
   * not filtered, so adding READ twice gives [READ, READ].
   */
  public InboxMessage addLabelsItem(LabelsEnum labelsItem) {
    if (this.labels == null) {
      this.labels = new ArrayList<LabelsEnum>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  /**
   * the thumbnail url
   * @return thumbnail
   **/
  @ApiModelProperty(value = "the thumbnail url")
  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }
  
  public InboxMessage thumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
    return this;
  }

  /**
   * Get context
   * @return context
   **/
  @ApiModelProperty(value = "")
  public InboxMessageContext getContext() {
    return context;
  }

  public void setContext(InboxMessageContext context) {
    this.context = context;
  }
  
  public InboxMessage context(InboxMessageContext context) {
    this.context = context;
    return this;
  }

  /**
   * created time in UTC
   * @return createdAt
   **/
  @ApiModelProperty(value = "created time in UTC")
  public DateTime getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(DateTime createdAt) {
    this.createdAt = createdAt;
  }
  
  public InboxMessage createdAt(DateTime createdAt) {
    this.createdAt = createdAt;
    return this;
  }

  /**
   * the related url of the content
   * @return deeplink
   **/
  @ApiModelProperty(value = "the related url of the content")
  public String getDeeplink() {
    return deeplink;
  }

  public void setDeeplink(String deeplink) {
    this.deeplink = deeplink;
  }
  
  public InboxMessage deeplink(String deeplink) {
    this.deeplink = deeplink;
    return this;
  }

  /**
   * Get sender
   * @return sender
   **/
  @ApiModelProperty(value = "")
  public InboxMessageUser getSender() {
    return sender;
  }

  public void setSender(InboxMessageUser sender) {
    this.sender = sender;
  }
  
  public InboxMessage sender(InboxMessageUser sender) {
    this.sender = sender;
    return this;
  }

  /**
   * Get receiver
   * @return receiver
   **/
  @ApiModelProperty(value = "")
  public InboxMessageUser getReceiver() {
    return receiver;
  }

  public void setReceiver(InboxMessageUser receiver) {
    this.receiver = receiver;
  }
  
  public InboxMessage receiver(InboxMessageUser receiver) {
    this.receiver = receiver;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InboxMessage inboxMessage = (InboxMessage) o;
    // Each field goes through ObjectsCompat.equal, including the labels list and the nested
    // context, sender and receiver objects; the chain stops at the first mismatch.
    return ObjectsCompat.equal(this.messageId, inboxMessage.messageId) &&
        ObjectsCompat.equal(this.labels, inboxMessage.labels) &&
        ObjectsCompat.equal(this.thumbnail, inboxMessage.thumbnail) &&
        ObjectsCompat.equal(this.context, inboxMessage.context) &&
        ObjectsCompat.equal(this.createdAt, inboxMessage.createdAt) &&
        ObjectsCompat.equal(this.deeplink, inboxMessage.deeplink) &&
        ObjectsCompat.equal(this.sender, inboxMessage.sender) &&
        ObjectsCompat.equal(this.receiver, inboxMessage.receiver);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares; update both together when a field is
    // added.
    return ObjectsCompat.hash(messageId, labels, thumbnail, context, createdAt, deeplink, sender, receiver);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InboxMessage {\n");
    
    sb.append("    messageId: ").append(toIndentedString(messageId)).append("\n");
    // Labels print through the list's own toString, and each constant prints its wire value,
    // giving for example [READ, UNREAD].
    sb.append("    labels: ").append(toIndentedString(labels)).append("\n");
    sb.append("    thumbnail: ").append(toIndentedString(thumbnail)).append("\n");
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
    sb.append("    deeplink: ").append(toIndentedString(deeplink)).append("\n");
    sb.append("    sender: ").append(toIndentedString(sender)).append("\n");
    sb.append("    receiver: ").append(toIndentedString(receiver)).append("\n");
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
    // Indents the continuation lines of nested dumps such as sender and receiver by four more
    // spaces, so they sit under their field name.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * JsonAdapter makes Gson read and write labels, including list elements, through Adapter and the
   * value field rather than through the constant names.
   */
  @JsonAdapter(LabelsEnum.Adapter.class)
  public enum LabelsEnum {
    /**
     * Every wire value here matches its constant name, but matching still goes through the value
     * field, so renaming a constant alone does not change the JSON.
     */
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

    LabelsEnum(String v) {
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
     * Scans the constants in declaration order and compares wire values exactly. A different case
     * such as "read", or a null argument, returns null.
     */
    public static LabelsEnum fromValue(String v) {
      for (LabelsEnum b : LabelsEnum.values()) {
        if (String.valueOf(b.value).equals(v)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<LabelsEnum> {
      @Override
      public void write(JsonWriter jsonWriter, LabelsEnum enumeration) throws IOException {
        // Emits the constant's wire string into the JSON array or field.
        jsonWriter.value(enumeration.getValue());
      }
      @Override
      public LabelsEnum read(JsonReader jsonReader) throws IOException {
        // Maps each string back through fromValue, so an unrecognised label becomes a null
        // element: ["READ","NEW"] reads as [READ, null].
        String value = jsonReader.nextString();
        return LabelsEnum.fromValue(String.valueOf(value));
      }
    }
  }
}
