/*
 * Holds the error body that the gateway answers with, which Gson reads into a single message
 * field. equals, hashCode and toString all rest on that one field.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * An error answered by the API gateway.
 */
@ApiModel(description = "An error answered by the API gateway.")
public class BillingApiGatewayResponse {

    /**
     * Null when the body has no "message" key, so code that shows the error should not assume any
     * text is present.
     */
    @SerializedName("message")
    private String message = null;

    /**
     * the error message
     * @return message
     **/
    @ApiModelProperty(value = "the error message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Two responses are equal only when they are exactly the same class and their messages match
     * through ObjectsCompat.equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingApiGatewayResponse billingApiGatewayResponse = (BillingApiGatewayResponse) o;
        return ObjectsCompat.equal(this.message, billingApiGatewayResponse.message);
    }

    @Override
    public int hashCode() {
        // Hashes only message, the same field that equals compares.
        return ObjectsCompat.hash(message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingApiGatewayResponse {\n");
        // A message with line breaks is indented by toIndentedString, so "a\nb" prints as "a\n
        // b" under the "message:" label.
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
