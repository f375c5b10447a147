/*
 * Carries a message's text plus a map of named arguments for it, both mapped from JSON by Gson.
 * putMacroArgumentsItem creates the map on first use, while macroArguments and setMacroArguments
 * store whatever map reference the caller passes. equals, hashCode and toString use both fields,
 * so changing the map after it is stored changes their results.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.Map;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * the context of the message. %@ refers to the tagged user ID.
 */
@ApiModel(description = "the context of the message. %@ refers to the tagged user ID. Refers detail to [the spec](https://wiki.example/display/EP/Macro+Message)")
public class InboxMessageContext {
  
  @SerializedName(value = "message")
  private String message = null;
  /**
   * The values are typed Object, so Gson builds them from the JSON shape alone: objects become
   * maps, arrays become lists and numbers become Double, so 3 reads back as 3.0.
   */
  @SerializedName(value = "macroArguments")
  private Map<String, Object> macroArguments = null;

  /**
   * context
   * @return message
   **/
  @ApiModelProperty(required = true, value = "context")
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
  
  public InboxMessageContext message(String message) {
    this.message = message;
    return this;
  }

  /**
   * Get macroArguments
   * @return macroArguments
   **/
  @ApiModelProperty(value = "")
  public Map<String, Object> getMacroArguments() {
    return macroArguments;
  }

  public void setMacroArguments(Map<String, Object> macroArguments) {
    this.macroArguments = macroArguments;
  }
  
  public InboxMessageContext macroArguments(Map<String, Object> macroArguments) {
    this.macroArguments = macroArguments;
    return this;
  }

  /**
   * Creates a HashMap on the first call. Putting a key that already exists replaces its old value,
   * so putting "a"→1 then "a"→2 leaves only "a"→2.
   */
  public InboxMessageContext putMacroArgumentsItem(String key, Object macroArgumentsItem) {
    if (this.macroArguments == null) {
      this.macroArguments = new HashMap<String, Object>();
    }
    this.macroArguments.put(key, macroArgumentsItem);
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
    InboxMessageContext inboxMessageContext = (InboxMessageContext) o;
    // Compares the text and the whole argument map through ObjectsCompat.equal; both must match.
    return ObjectsCompat.equal(this.message, inboxMessageContext.message) &&
        ObjectsCompat.equal(this.macroArguments, inboxMessageContext.macroArguments);
  }

  @Override
  public int hashCode() {
    return ObjectsCompat.hash(message, macroArguments);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class InboxMessageContext {\n");
    
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    // The map prints through its own toString as key=value pairs inside braces, and
    // toIndentedString indents any line breaks in it.
    sb.append("    macroArguments: ").append(toIndentedString(macroArguments)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
