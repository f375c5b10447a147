/*
 * Holds the decoded list of a user's bills, which Gson reads from the JSON key "data". equals,
 * hashCode and toString all work from that one list.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The bills that a user has made.
 */
@ApiModel(description = "The bills that a user has made.")
public class BillingGetBillsResponse {

    /**
     * Null when "data" is missing, which is not the same as an empty list of bills, so callers
     * must handle both cases.
     */
    @SerializedName("data")
    private List<BillingBill> data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public List<BillingBill> getData() {
        return data;
    }

    public void setData(List<BillingBill> data) {
        this.data = data;
    }

    /**
     * Equal only when both lists match through ObjectsCompat.equal, after the same-instance and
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
        BillingGetBillsResponse billingGetBillsResponse = (BillingGetBillsResponse) o;
        return ObjectsCompat.equal(this.data, billingGetBillsResponse.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same list that equals compares, so equal responses share a hash code.
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingGetBillsResponse {\n");
        // The list's text can run over several lines, and toIndentedString indents each later line
        // so the whole list nests under "data:".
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
