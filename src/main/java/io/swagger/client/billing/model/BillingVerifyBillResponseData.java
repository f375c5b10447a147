/*
 * Carries the flag that a verify-bill reply returns, which Gson reads from the key "testing". It
 * is nested inside BillingVerifyBillResponse, and equals, hashCode and toString use only this
 * field.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Payload of a verify-bill response.
 */
@ApiModel(description = "Payload of a verify-bill response.")
public class BillingVerifyBillResponseData {

    /**
     * This Boolean has three states: true, false, or null when the key is absent. An if on
     * getTesting() would unbox null and throw, while Boolean.TRUE.equals(getTesting()) treats the
     * missing case as false.
     */
    @SerializedName("testing")
    private Boolean testing = null;

    /**
     * whether the receipt came from a test purchase
     * @return testing
     **/
    @ApiModelProperty(value = "whether the receipt came from a test purchase")
    public Boolean getTesting() {
        return testing;
    }

    public void setTesting(Boolean testing) {
        this.testing = testing;
    }

    /**
     * Two payloads are equal only when their testing values match through ObjectsCompat.equal, and
     * only when they are exactly the same class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingVerifyBillResponseData billingVerifyBillResponseData = (BillingVerifyBillResponseData) o;
        return ObjectsCompat.equal(this.testing, billingVerifyBillResponseData.testing);
    }

    @Override
    public int hashCode() {
        // Hashes the single field that equals compares, keeping the two consistent.
        return ObjectsCompat.hash(testing);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingVerifyBillResponseData {\n");
        // Prints "    testing: true", "false" or "null", so a missing flag is visible in logs.
        sb.append("    testing: ").append(toIndentedString(testing)).append("\n");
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
