/*
 * Holds the result of creating a bill: the new bill id and a nested transaction response object.
 * Gson reads them from the JSON keys billId and transactionResponse. Both start as null, so a
 * response that lacks either key leaves it null. Fluent methods return this for chaining, and
 * equals, hashCode and toString use both fields.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

public class BillingCreateBillResponseData {
    /**
     * Boxed Long, so this stays null rather than zero when the JSON has no billId.
     */
    @SerializedName("billId")
    private Long billId = null;

    /**
     * Gson fills this nested object from the JSON object under transactionResponse, using the
     * field names of its own type.
     */
    @SerializedName("transactionResponse")
    private BillingCreateBillResponseDataTransactionResponse transactionResponse = null;

    /**
     * Returns this, so the id and the transaction response can be set in one chain.
     */
    public BillingCreateBillResponseData billId(Long billId) {
        this.billId = billId;
        return this;
    }

    /**
     * the bill id
     * @return billId
     **/
    @ApiModelProperty(value = "the bill id")
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public BillingCreateBillResponseData transactionResponse(BillingCreateBillResponseDataTransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
        return this;
    }

    /**
     * Get transactionResponse
     * @return transactionResponse
     **/
    @ApiModelProperty(value = "")
    public BillingCreateBillResponseDataTransactionResponse getTransactionResponse() {
        return transactionResponse;
    }

    public void setTransactionResponse(BillingCreateBillResponseDataTransactionResponse transactionResponse) {
        this.transactionResponse = transactionResponse;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match; a subclass instance never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingCreateBillResponseData createBillResponseData = (BillingCreateBillResponseData) o;
        return ObjectsCompat.equal(this.billId, createBillResponseData.billId) &&
                ObjectsCompat.equal(this.transactionResponse, createBillResponseData.transactionResponse);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects give equal hash codes.
        return ObjectsCompat.hash(billId, transactionResponse);
    }


    /**
     * Prints both fields, and the transaction response appears as an indented nested block.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillResponseData {\n");

        sb.append("    billId: ").append(toIndentedString(billId)).append("\n");
        sb.append("    transactionResponse: ").append(toIndentedString(transactionResponse)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
