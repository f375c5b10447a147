/*
 * Wraps the id of the product that a new bill is for, which Gson writes under the key "productId".
 * It is filled by the chaining productId(...) or by setProductId, and equals, hashCode and
 * toString read only that field.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The product of a new bill.
 */
@ApiModel(description = "The product of a new bill.")
public class BillingCreateBillProduct {

    /**
     * Starts null, and nothing here requires it to be set before the object is sent.
     */
    @SerializedName("productId")
    private Long productId = null;

    /**
     * Returns this after assigning, so new BillingCreateBillProduct().productId(3L) gives a ready
     * object in one expression.
     */
    public BillingCreateBillProduct productId(Long productId) {
        this.productId = productId;
        return this;
    }

    /**
     * the product id
     * @return productId
     **/
    @ApiModelProperty(value = "the product id")
    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * Compares productId alone, after the same-instance and same-class checks. A subclass instance
     * never equals this class, because getClass is compared and not instanceof.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingCreateBillProduct billingCreateBillProduct = (BillingCreateBillProduct) o;
        return ObjectsCompat.equal(this.productId, billingCreateBillProduct.productId);
    }

    @Override
    public int hashCode() {
        // Hash uses the same single field as equals, which keeps the two consistent.
        return ObjectsCompat.hash(productId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillProduct {\n");
        sb.append("    productId: ").append(toIndentedString(productId)).append("\n");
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
