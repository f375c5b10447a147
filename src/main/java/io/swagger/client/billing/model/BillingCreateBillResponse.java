/*
 * Holds the decoded reply to creating a bill. Gson puts the payload into data from the JSON key
 * "data", and equals, hashCode and toString all defer to that nested object.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The result of creating a bill.
 */
@ApiModel(description = "The result of creating a bill.")
public class BillingCreateBillResponse {

    /**
     * Null if the reply has no "data" key. The payload's own fields live in
     * BillingCreateBillResponseData.
     */
    @SerializedName("data")
    private BillingCreateBillResponseData data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public BillingCreateBillResponseData getData() {
        return data;
    }

    public void setData(BillingCreateBillResponseData data) {
        this.data = data;
    }

    /**
     * Equal only when both data payloads match through ObjectsCompat.equal, so the outcome rests
     * on the payload type's own comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingCreateBillResponse billingCreateBillResponse = (BillingCreateBillResponse) o;
        return ObjectsCompat.equal(this.data, billingCreateBillResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillResponse {\n");
        // The payload's toString spans several lines, and toIndentedString indents all but the
        // first so they nest under "data:".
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
