/*
 * Holds the decoded reply to verifying a bill. Gson puts the payload into data from the key
 * "data", and the test-purchase flag sits one level down, in
 * BillingVerifyBillResponseData.getTesting().
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The result of verifying a bill.
 */
@ApiModel(description = "The result of verifying a bill.")
public class BillingVerifyBillResponse {

    /**
     * Null when the reply has no "data" key, so reading getData().getTesting() needs a null check
     * first.
     */
    @SerializedName("data")
    private BillingVerifyBillResponseData data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public BillingVerifyBillResponseData getData() {
        return data;
    }

    public void setData(BillingVerifyBillResponseData data) {
        this.data = data;
    }

    /**
     * Equal only when both payloads match through ObjectsCompat.equal, after the same-instance and
     * same-class checks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingVerifyBillResponse billingVerifyBillResponse = (BillingVerifyBillResponse) o;
        return ObjectsCompat.equal(this.data, billingVerifyBillResponse.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same single payload that equals compares.
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingVerifyBillResponse {\n");
        // The nested payload's lines are indented four spaces by toIndentedString so they sit
        // under "data:".
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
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
