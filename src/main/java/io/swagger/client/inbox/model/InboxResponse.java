/*
 * Carries the outcome of an inbox update as an Integer code and a String message from the JSON
 * keys "code" and "message". The two fields are independent: equals needs both to match, and
 * hashCode hashes both, so equal objects still give the same hash. Both start null, so a body that
 * omits either leaves its getter returning null.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The result of an inbox update.
 */
@ApiModel(description = "The result of an inbox update.")
public class InboxResponse {

    /**
     * A boxed Integer, so an absent code is null rather than 0, and comparing it with == against
     * an int would unbox it and throw.
     */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("message")
    private String message = null;

    /**
     * the result code
     * @return code
     **/
    @ApiModelProperty(value = "the result code")
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * the result message
     * @return message
     **/
    @ApiModelProperty(value = "the result message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InboxResponse inboxResponse = (InboxResponse) o;
        return ObjectsCompat.equal(this.code, inboxResponse.code) &&
                ObjectsCompat.equal(this.message, inboxResponse.message);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(code, message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class InboxResponse {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        // A message containing newlines prints with its later lines shifted four spaces, so it
        // stays inside the braces.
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
