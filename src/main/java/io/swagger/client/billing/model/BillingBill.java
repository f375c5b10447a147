/*
 * Holds one bill as it is sent and received in JSON. Gson maps each field to the key named in its
 * SerializedName annotation, and every field starts as null, so a key missing from the payload
 * leaves that field null. Each property has a fluent method that sets the value and returns this
 * for chaining, plus a plain getter and setter over the same field. equals, hashCode and toString
 * all walk the same eleven fields in the same order, and toString uses toIndentedString to print
 * nested objects as indented blocks.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * The bill information.
 */
@ApiModel(description = "The bill information.")
public class BillingBill {
    /**
     * Boxed Long, so a bill whose JSON has no billId keeps null here rather than a default of
     * zero.
     */
    @SerializedName("billId")
    private Long billId = null;

    /**
     * A nested object that Gson fills from the JSON object under this key, using the field names
     * of BillingProduct.
     */
    @SerializedName("product")
    private BillingProduct product = null;

    @SerializedName("paymentMethod")
    private BillingPaymentMethod paymentMethod = null;

    @SerializedName("billPrice")
    private BillingProductPrice billPrice = null;

    /**
     * Read through the JsonAdapter on BillingBillStatus, so a status string the enum does not list
     * ends up as null here rather than failing the whole parse.
     */
    @SerializedName("billStatus")
    private BillingBillStatus billStatus = null;

    /**
     * Joda DateTime values. This class does no date parsing itself; turning the JSON text into a
     * DateTime is left to the Gson instance that reads the bill.
     */
    @SerializedName("createdAt")
    private DateTime createdAt = null;

    @SerializedName("updatedAt")
    private DateTime updatedAt = null;

    /**
     * Boxed like billId, so a first bill or a non-subscription bill can carry null here.
     */
    @SerializedName("originalBillId")
    private Long originalBillId = null;

    @SerializedName("billStartAt")
    private DateTime billStartAt = null;

    @SerializedName("billEndAt")
    private DateTime billEndAt = null;

    @SerializedName("billDescription")
    private String billDescription = null;

    /**
     * Fluent form of setBillId: it assigns the field and returns this, so calls chain, e.g. new
     * BillingBill().billId(7L).billDescription("monthly"). Every property below follows the same
     * pattern, and the fluent method and the setter write the same field.
     */
    public BillingBill billId(Long billId) {
        this.billId = billId;
        return this;
    }

    /**
     * The bill identify.
     * @return billId
     **/
    @ApiModelProperty(value = "The bill identify.")
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public BillingBill product(BillingProduct product) {
        this.product = product;
        return this;
    }

    /**
     * Get product
     * @return product
     **/
    @ApiModelProperty(value = "")
    public BillingProduct getProduct() {
        return product;
    }

    public void setProduct(BillingProduct product) {
        this.product = product;
    }

    public BillingBill paymentMethod(BillingPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    /**
     * Get paymentMethod
     * @return paymentMethod
     **/
    @ApiModelProperty(value = "")
    public BillingPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(BillingPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BillingBill billPrice(BillingProductPrice billPrice) {
        this.billPrice = billPrice;
        return this;
    }

    /**
     * Get billPrice
     * @return billPrice
     **/
    @ApiModelProperty(value = "")
    public BillingProductPrice getBillPrice() {
        return billPrice;
    }

    public void setBillPrice(BillingProductPrice billPrice) {
        this.billPrice = billPrice;
    }

    public BillingBill billStatus(BillingBillStatus billStatus) {
        this.billStatus = billStatus;
        return this;
    }

    /**
     * Get billStatus
     * @return billStatus
     **/
    @ApiModelProperty(value = "")
    public BillingBillStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillingBillStatus billStatus) {
        this.billStatus = billStatus;
    }

    public BillingBill createdAt(DateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * The created time in UTC that the bill is created
     * @return createdAt
     **/
    @ApiModelProperty(value = "The created time in UTC that the bill is created")
    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public BillingBill updatedAt(DateTime updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    /**
     * The updated time in UTC that the bill is updated
     * @return updatedAt
     **/
    @ApiModelProperty(value = "The updated time in UTC that the bill is updated")
    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(DateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    public BillingBill originalBillId(Long originalBillId) {
        this.originalBillId = originalBillId;
        return this;
    }

    /**
     * the previous bill id. Not empty if the product type is SUBSCRIPTION and the bill is not the first one.
     * @return originalBillId
     **/
    @ApiModelProperty(value = "the previous bill id. Not empty if the product type is SUBSCRIPTION and the bill is not the first one.")
    public Long getOriginalBillId() {
        return originalBillId;
    }

    public void setOriginalBillId(Long originalBillId) {
        this.originalBillId = originalBillId;
    }

    public BillingBill billStartAt(DateTime billStartAt) {
        this.billStartAt = billStartAt;
        return this;
    }

    /**
     * the bill start date. Not empty if the product type is SUBSCRIPTION.
     * @return billStartAt
     **/
    @ApiModelProperty(value = "the bill start date. Not empty if the product type is SUBSCRIPTION.")
    public DateTime getBillStartAt() {
        return billStartAt;
    }

    public void setBillStartAt(DateTime billStartAt) {
        this.billStartAt = billStartAt;
    }

    public BillingBill billEndAt(DateTime billEndAt) {
        this.billEndAt = billEndAt;
        return this;
    }

    /**
     * the bill end date. Not empty if the product type is SUBSCRIPTION.
     * @return billEndAt
     **/
    @ApiModelProperty(value = "the bill end date. Not empty if the product type is SUBSCRIPTION.")
    public DateTime getBillEndAt() {
        return billEndAt;
    }

    public void setBillEndAt(DateTime billEndAt) {
        this.billEndAt = billEndAt;
    }

    public BillingBill billDescription(String billDescription) {
        this.billDescription = billDescription;
        return this;
    }

    /**
     * the bill description
     * @return billDescription
     **/
    @ApiModelProperty(value = "the bill description")
    public String getBillDescription() {
        return billDescription;
    }

    public void setBillDescription(String billDescription) {
        this.billDescription = billDescription;
    }


    /**
     * Two bills are equal only when all eleven fields match under ObjectsCompat.equal. The &&
     * chain stops at the first mismatch, and billId is checked first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain BillingBill, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingBill bill = (BillingBill) o;
        return ObjectsCompat.equal(this.billId, bill.billId) &&
                ObjectsCompat.equal(this.product, bill.product) &&
                ObjectsCompat.equal(this.paymentMethod, bill.paymentMethod) &&
                ObjectsCompat.equal(this.billPrice, bill.billPrice) &&
                ObjectsCompat.equal(this.billStatus, bill.billStatus) &&
                ObjectsCompat.equal(this.createdAt, bill.createdAt) &&
                ObjectsCompat.equal(this.updatedAt, bill.updatedAt) &&
                ObjectsCompat.equal(this.originalBillId, bill.originalBillId) &&
                ObjectsCompat.equal(this.billStartAt, bill.billStartAt) &&
                ObjectsCompat.equal(this.billEndAt, bill.billEndAt) &&
                ObjectsCompat.equal(this.billDescription, bill.billDescription);
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal bills give equal hash codes. A
     * new field must be added to equals, hashCode and toString together to keep this true.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(billId, product, paymentMethod, billPrice, billStatus, createdAt, updatedAt, originalBillId, billStartAt, billEndAt, billDescription);
    }


    /**
     * Builds a multi-line dump with one "name: value" line per field inside "class BillingBill {
     * ... }". Nested model objects print their own blocks, shifted right by toIndentedString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingBill {\n");

        sb.append("    billId: ").append(toIndentedString(billId)).append("\n");
        sb.append("    product: ").append(toIndentedString(product)).append("\n");
        sb.append("    paymentMethod: ").append(toIndentedString(paymentMethod)).append("\n");
        sb.append("    billPrice: ").append(toIndentedString(billPrice)).append("\n");
        sb.append("    billStatus: ").append(toIndentedString(billStatus)).append("\n");
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
        sb.append("    updatedAt: ").append(toIndentedString(updatedAt)).append("\n");
        sb.append("    originalBillId: ").append(toIndentedString(originalBillId)).append("\n");
        sb.append("    billStartAt: ").append(toIndentedString(billStartAt)).append("\n");
        sb.append("    billEndAt: ").append(toIndentedString(billEndAt)).append("\n");
        sb.append("    billDescription: ").append(toIndentedString(billDescription)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null instead of failing on o.toString().
        if (o == null) {
            return "null";
        }
        // Adds four spaces after every line break, so every line after the first is indented:
        // "a\nb" becomes "a\n    b". This lines a nested object's inner lines up under the outer
        // field.
        return o.toString().replace("\n", "\n    ");
    }
}
