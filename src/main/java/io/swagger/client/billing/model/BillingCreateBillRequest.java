/*
 * Body for creating a bill. The product, payment method and price are marked required, and six
 * optional strings for customer contact and address follow. Gson maps each field to its
 * SerializedName key, and every field starts as null, so a value that is never set stays null.
 * Each property has a fluent method that returns this, a getter and a setter over the same field.
 * equals, hashCode and toString cover all nine fields in the same order. Nothing in the class
 * enforces the required markers.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The bill information to create a bill record.
 */
@ApiModel(description = "The bill information to create a bill record.")
public class BillingCreateBillRequest {
    /**
     * Uses BillingCreateBillProduct, a request-side type that is separate from the BillingProduct
     * a returned BillingBill carries.
     */
    @SerializedName("product")
    private BillingCreateBillProduct product = null;

    /**
     * Uses the request-side BillingCreateBillPaymentMethod rather than the BillingPaymentMethod a
     * returned bill exposes.
     */
    @SerializedName("paymentMethod")
    private BillingCreateBillPaymentMethod paymentMethod = null;

    /**
     * The same BillingProductPrice type that a returned BillingBill exposes as billPrice.
     */
    @SerializedName("billPrice")
    private BillingProductPrice billPrice = null;

    /**
     * This field and the five that follow are optional by their model descriptions and stay null
     * unless a caller sets them.
     */
    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("phoneNumber")
    private String phoneNumber = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("postalCode")
    private String postalCode = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("address")
    private String address = null;

    /**
     * Fluent setter, e.g. new
     * BillingCreateBillRequest().product(p).paymentMethod(m).billPrice(price) fills the three
     * required fields in one chain before the optional customer fields are added.
     */
    public BillingCreateBillRequest product(BillingCreateBillProduct product) {
        this.product = product;
        return this;
    }

    /**
     * Get product
     * @return product
     **/
    @ApiModelProperty(required = true, value = "")
    public BillingCreateBillProduct getProduct() {
        return product;
    }

    public void setProduct(BillingCreateBillProduct product) {
        this.product = product;
    }

    public BillingCreateBillRequest paymentMethod(BillingCreateBillPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    /**
     * Get paymentMethod
     * @return paymentMethod
     **/
    @ApiModelProperty(required = true, value = "")
    public BillingCreateBillPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(BillingCreateBillPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BillingCreateBillRequest billPrice(BillingProductPrice billPrice) {
        this.billPrice = billPrice;
        return this;
    }

    /**
     * Get billPrice
     * @return billPrice
     **/
    @ApiModelProperty(required = true, value = "")
    public BillingProductPrice getBillPrice() {
        return billPrice;
    }

    public void setBillPrice(BillingProductPrice billPrice) {
        this.billPrice = billPrice;
    }

    /**
     * Sets the customer name. The same chaining applies to the five customer fields after it.
     */
    public BillingCreateBillRequest displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Customer name. For midtrans use only.
     * @return displayName
     **/
    @ApiModelProperty(value = "Customer name. For midtrans use only.")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public BillingCreateBillRequest phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    /**
     * Customer phone. For midtrans use only.
     * @return phoneNumber
     **/
    @ApiModelProperty(value = "Customer phone. For midtrans use only.")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public BillingCreateBillRequest email(String email) {
        this.email = email;
        return this;
    }

    /**
     * Customer email. For midtrans use only.
     * @return email
     **/
    @ApiModelProperty(value = "Customer email. For midtrans use only.")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BillingCreateBillRequest postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /**
     * Customer address - postal code. For midtrans use only.
     * @return postalCode
     **/
    @ApiModelProperty(value = "Customer address - postal code. For midtrans use only.")
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public BillingCreateBillRequest city(String city) {
        this.city = city;
        return this;
    }

    /**
     * Customer address - city. For midtrans use only.
     * @return city
     **/
    @ApiModelProperty(value = "Customer address - city. For midtrans use only.")
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public BillingCreateBillRequest address(String address) {
        this.address = address;
        return this;
    }

    /**
     * Customer address - address. For midtrans use only.
     * @return address
     **/
    @ApiModelProperty(value = "Customer address - address. For midtrans use only.")
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * Two requests are equal only when all nine fields match under ObjectsCompat.equal. The check
     * runs from product down to address and stops at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a subclass instance is never equal to a plain request.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingCreateBillRequest createBillRequest = (BillingCreateBillRequest) o;
        return ObjectsCompat.equal(this.product, createBillRequest.product) &&
                ObjectsCompat.equal(this.paymentMethod, createBillRequest.paymentMethod) &&
                ObjectsCompat.equal(this.billPrice, createBillRequest.billPrice) &&
                ObjectsCompat.equal(this.displayName, createBillRequest.displayName) &&
                ObjectsCompat.equal(this.phoneNumber, createBillRequest.phoneNumber) &&
                ObjectsCompat.equal(this.email, createBillRequest.email) &&
                ObjectsCompat.equal(this.postalCode, createBillRequest.postalCode) &&
                ObjectsCompat.equal(this.city, createBillRequest.city) &&
                ObjectsCompat.equal(this.address, createBillRequest.address);
    }

    /**
     * Hashes the same nine fields that equals compares, so equal requests give equal hash codes.
     * Any new field must be added to both.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(product, paymentMethod, billPrice, displayName, phoneNumber, email, postalCode, city, address);
    }


    /**
     * One "name: value" line per field, with nested objects printed as indented blocks, for
     * example the product and the price.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillRequest {\n");

        sb.append("    product: ").append(toIndentedString(product)).append("\n");
        sb.append("    paymentMethod: ").append(toIndentedString(paymentMethod)).append("\n");
        sb.append("    billPrice: ").append(toIndentedString(billPrice)).append("\n");
        sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
        sb.append("    phoneNumber: ").append(toIndentedString(phoneNumber)).append("\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    postalCode: ").append(toIndentedString(postalCode)).append("\n");
        sb.append("    city: ").append(toIndentedString(city)).append("\n");
        sb.append("    address: ").append(toIndentedString(address)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field, such as a customer field that was never set, prints as the text null.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces: "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}
