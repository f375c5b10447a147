/*
 * Carries the reason sent as the JSON body when blocking the author of a post, comment or reply;
 * Gson writes the single field under the "reason" key. The fluent reason(...) setter returns this,
 * so a body can be built in one expression, and equals, hashCode and toString cover that one
 * field.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Why a user is blocked.
 */
@ApiModel(description = "Why a user is blocked.")
public class FanFeedBlockReason {

    @SerializedName("reason")
    private String reason = null;

    /**
     * Returns this for chaining, e.g. new FanFeedBlockReason().reason("spam") can be passed
     * straight into a block call.
     */
    public FanFeedBlockReason reason(String reason) {
        this.reason = reason;
        return this;
    }

    /**
     * the reason
     * @return reason
     **/
    @ApiModelProperty(value = "the reason")
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps equals symmetric when subclasses exist.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedBlockReason fanFeedBlockReason = (FanFeedBlockReason) o;
        return ObjectsCompat.equal(this.reason, fanFeedBlockReason.reason);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal reasons hash alike.
        return ObjectsCompat.hash(reason);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedBlockReason {\n");
        sb.append("    reason: ").append(toIndentedString(reason)).append("\n");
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
        // A reason with line breaks, such as "a\nb", prints as "a\n    b", so its second line
        // stays indented under the field.
        return o.toString().replace("\n", "\n    ");
    }
}
