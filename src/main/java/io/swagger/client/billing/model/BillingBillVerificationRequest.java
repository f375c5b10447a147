/*
 * Request body for verifying a bill: it carries the bill id and the receipt that the payment
 * method returned. Gson writes the two string fields under their SerializedName keys. Both are
 * marked required in the model annotations, but nothing in this class checks them, so callers must
 * set both before sending. Fluent methods return this for chaining, and equals, hashCode and
 * toString cover both fields.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "the bill information to valify")
public class BillingBillVerificationRequest {
	
    @SerializedName("paymentMethodBillId")
    private String paymentMethodBillId = null;

    @SerializedName("paymentMethodReceipt")
    private String paymentMethodReceipt = null;

    /**
     * Chainable, e.g. new
     * BillingBillVerificationRequest().paymentMethodBillId(id).paymentMethodReceipt(receipt)
     * builds the whole body in one expression.
     */
    public BillingBillVerificationRequest paymentMethodBillId(String paymentMethodBillId) {
        this.paymentMethodBillId = paymentMethodBillId;
        return this;
    }

    /**
     * the bill id gotten from the payment method
     * @return paymentMethodBillId
     **/
    @ApiModelProperty(required = true, value = "the bill id gotten from the payment method")
    public String getPaymentMethodBillId() {
        return paymentMethodBillId;
    }

    public void setPaymentMethodBillId(String paymentMethodBillId) {
        this.paymentMethodBillId = paymentMethodBillId;
    }

    public BillingBillVerificationRequest paymentMethodReceipt(String paymentMethodReceipt) {
        this.paymentMethodReceipt = paymentMethodReceipt;
        return this;
    }

    /**
     * the receipt gotten from the payment method
     * @return paymentMethodReceipt
     **/
    @ApiModelProperty(required = true, value = "the receipt gotten from the payment method")
    public String getPaymentMethodReceipt() {
        return paymentMethodReceipt;
    }

    public void setPaymentMethodReceipt(String paymentMethodReceipt) {
        this.paymentMethodReceipt = paymentMethodReceipt;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so a subclass instance never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingBillVerificationRequest billingBillVerificationRequest = (BillingBillVerificationRequest) o;
        // Equal only when both the bill id and the receipt match; a null field matches only under
        // ObjectsCompat.equal's handling.
        return ObjectsCompat.equal(this.paymentMethodBillId, billingBillVerificationRequest.paymentMethodBillId) &&
                ObjectsCompat.equal(this.paymentMethodReceipt, billingBillVerificationRequest.paymentMethodReceipt);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal requests give equal hash
        // codes.
        return ObjectsCompat.hash(paymentMethodBillId, paymentMethodReceipt);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingBillVerificationRequest {\n");

        sb.append("    paymentMethodBillId: ").append(toIndentedString(paymentMethodBillId)).append("\n");
        sb.append("    paymentMethodReceipt: ").append(toIndentedString(paymentMethodReceipt)).append("\n");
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
