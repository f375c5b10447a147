/*
 * Wraps the id of the payment method chosen for a new bill, which Gson writes under the key
 * "methodId". Callers set it with the chaining methodId(...) or with setMethodId, and equals,
 * hashCode and toString all use that one field.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The payment method of a new bill.
 */
@ApiModel(description = "The payment method of a new bill.")
public class BillingCreateBillPaymentMethod {

    /**
     * A boxed Long that starts null, so an object made with new and never given an id carries no
     * value for this key.
     */
    @SerializedName("methodId")
    private Long methodId = null;

    /**
     * Assigns the id and returns this, so new BillingCreateBillPaymentMethod().methodId(7L) builds
     * and fills the object in one expression.
     */
    public BillingCreateBillPaymentMethod methodId(Long methodId) {
        this.methodId = methodId;
        return this;
    }

    /**
     * the payment method id
     * @return methodId
     **/
    @ApiModelProperty(value = "the payment method id")
    public Long getMethodId() {
        return methodId;
    }

    public void setMethodId(Long methodId) {
        this.methodId = methodId;
    }

    /**
     * Equality rests on methodId alone, checked after the same-instance and same-class tests.
     * Because getClass is compared, a subclass instance never matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingCreateBillPaymentMethod billingCreateBillPaymentMethod = (BillingCreateBillPaymentMethod) o;
        return ObjectsCompat.equal(this.methodId, billingCreateBillPaymentMethod.methodId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects always share a hash
        // code.
        return ObjectsCompat.hash(methodId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillPaymentMethod {\n");
        sb.append("    methodId: ").append(toIndentedString(methodId)).append("\n");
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
