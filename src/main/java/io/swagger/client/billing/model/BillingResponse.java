/*
 * Carries an error body with a numeric code, a message, a stack trace string and a free-form
 * arguments value, each bound by @SerializedName and left null when missing from the JSON. Every
 * field has a getter, a setter and a chaining method that returns this, and equals, hashCode and
 * toString cover all four fields.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "the error body")
public class BillingResponse  {
  
  @SerializedName("code")
  private Integer code = null;

  @SerializedName("message")
  private String message = null;

  @SerializedName("stackTrace")
  private String stackTrace = null;

  /**
   * Declared as Object, so Gson chooses the runtime type from the JSON: an object such as
   * {"id":1,"enabled":true} arrives as a map, and a bare number arrives as a Double.
   */
  @SerializedName("arguments")
  private Object arguments = null;

  /**
   * code
   * @return code
   **/
  @ApiModelProperty(value = "code")
  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

  public BillingResponse code(Integer code) {
    this.code = code;
    return this;
  }

  /**
   * message
   * @return message
   **/
  @ApiModelProperty(value = "message")
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public BillingResponse message(String message) {
    this.message = message;
    return this;
  }

  /**
   * The detail stack trace message for debug purpose. The property is not shown on producion site.
   * @return stackTrace
   **/
  @ApiModelProperty(value = "The detail stack trace message for debug purpose. The property is not shown on producion site.")
  public String getStackTrace() {
    return stackTrace;
  }

  public void setStackTrace(String stackTrace) {
    this.stackTrace = stackTrace;
  }

  public BillingResponse stackTrace(String stackTrace) {
    this.stackTrace = stackTrace;
    return this;
  }

  /**
   * Get arguments
   * @return arguments
   **/
  @ApiModelProperty(example = "{\"id\":1,\"enabled\":true,\"reason\":\"reason\"}", value = "")
  public Object getArguments() {
    return arguments;
  }

  public void setArguments(Object arguments) {
    this.arguments = arguments;
  }

  public BillingResponse arguments(Object arguments) {
    this.arguments = arguments;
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
    BillingResponse billingResponse = (BillingResponse) o;
    // Compares all four fields; because arguments is an Object, its comparison depends on the
    // runtime type Gson produced for it.
    return ObjectsCompat.equal(this.code, billingResponse.code) &&
        ObjectsCompat.equal(this.message, billingResponse.message) &&
        ObjectsCompat.equal(this.stackTrace, billingResponse.stackTrace) &&
        ObjectsCompat.equal(this.arguments, billingResponse.arguments);
  }

  /**
   * Hashes the same four fields that equals compares, so equal responses share a hash code.
   */
  @Override
  public int hashCode() { return ObjectsCompat.hash(code, message, stackTrace, arguments); }

  @Override
  public String toString() {
    // Multi-line values, such as a stackTrace that contains newlines, go through toIndentedString
    // so each continuation line sits under its label.
    return "class BillingResponse {\n" +
        "    code: " + toIndentedString(code) + "\n" +
        "    message: " + toIndentedString(message) + "\n" +
        "    stackTrace: " + toIndentedString(stackTrace) + "\n" +
        "    arguments: " + toIndentedString(arguments) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // For example, "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
