/*
 * Holds one payment method of a bill as a plain data object that Gson reads and writes by the JSON
 * keys given in each @SerializedName, while the Swagger annotations carry its documentation text.
 * Every field has three accessors: a fluent method that sets it and returns this for chaining, a
 * getter and a void setter. equals, hashCode and toString all read the same six fields, so two
 * instances that compare equal also hash alike.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

@ApiModel(description = "the payment method to pay the bill")
public class BillingPaymentMethod {
    /**
     * Every JSON key here matches its field name, so a Java field can be renamed without changing
     * the wire format as long as the annotation value stays.
     */
    @SerializedName(value = "methodId")
    private Long methodId;

    @SerializedName(value = "methodType")
    private BillingPaymentMethodType methodType;

    @SerializedName(value = "platform")
    private BillingPlatform platform;

    @SerializedName(value = "methodName")
    private String methodName;

    @SerializedName(value = "methodCode")
    private String methodCode;

    @SerializedName(value = "subscriptionExtendable")
    private Boolean subscriptionExtendable;

    /**
     * Fluent setter: it returns this so calls can chain, e.g. new
     * BillingPaymentMethod().methodId(5L).methodName("x"), unlike setMethodId, which returns
     * nothing.
     */
    public BillingPaymentMethod methodId(Long methodId) {
        this.methodId = methodId;
        return this;
    }

    @ApiModelProperty(value = "the payment method id")
    public Long getMethodId() {
        return methodId;
    }

    public void setMethodId(Long methodId) {
        this.methodId = methodId;
    }

    public BillingPaymentMethod methodType(BillingPaymentMethodType methodType) {
        this.methodType = methodType;
        return this;
    }

    @ApiModelProperty(value = "")
    public BillingPaymentMethodType getMethodType() {
        return methodType;
    }

    public void setMethodType(BillingPaymentMethodType methodType) {
        this.methodType = methodType;
    }

    public BillingPaymentMethod platform(BillingPlatform platform) {
        this.platform = platform;
        return this;
    }

    @ApiModelProperty(value = "")
    public BillingPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(BillingPlatform platform) {
        this.platform = platform;
    }

    public BillingPaymentMethod methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    @ApiModelProperty(value = "the name registered in the payment platform", example = "samplecorp.android.a062samplex")
    public String getMethodName() {
        return this.methodName;
    }
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public BillingPaymentMethod methodCode(String methodCode) {
        this.methodCode = methodCode;
        return this;
    }

    @ApiModelProperty(value = "the code registered in the payment platform to identify a specific product", example = "em_heart_0199")
    public String getMethodCode() {
        return this.methodCode;
    }
    public void setMethodCode(String methodCode) {
        this.methodCode = methodCode;
    }

    public BillingPaymentMethod subscriptionExtendable(Boolean subscriptionExtendable) {
        this.subscriptionExtendable = subscriptionExtendable;
        return this;
    }

    @ApiModelProperty(value = "the payment method can extend subscription bills", example = "false")
    public Boolean getSubscriptionExtendable() {
        return this.subscriptionExtendable;
    }
    public void setSubscriptionExtendable(Boolean subscriptionExtendable) {
        this.subscriptionExtendable = subscriptionExtendable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a BillingPaymentMethod even with identical fields, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingPaymentMethod billingPaymentMethod = (BillingPaymentMethod) o;
        // Fields are compared pairwise through ObjectsCompat.equal, in the same order that
        // hashCode lists them; a field added to one of the two methods must be added to the other.
        return ObjectsCompat.equal(this.methodId, billingPaymentMethod.methodId) &&
                ObjectsCompat.equal(this.methodType, billingPaymentMethod.methodType) &&
                ObjectsCompat.equal(this.platform, billingPaymentMethod.platform) &&
                ObjectsCompat.equal(this.methodName, billingPaymentMethod.methodName) &&
                ObjectsCompat.equal(this.methodCode, billingPaymentMethod.methodCode) &&
                ObjectsCompat.equal(this.subscriptionExtendable, billingPaymentMethod.subscriptionExtendable);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, which keeps the equals/hashCode
        // contract; adding a field here that equals ignores would break it.
        return ObjectsCompat.hash(methodId, methodType, platform, methodName, methodCode, subscriptionExtendable);
    }
    @Override
    public String toString() {
        // Produces one line per field inside a "class BillingPaymentMethod {" block, e.g. an
        // instance with only methodId 7 set prints methodId: 7 and null for the other five fields.
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingPaymentMethod {\n");
        sb.append("    methodId: ").append(toIndentedString(this.methodId)).append("\n");
        // methodType and platform print their wire strings, since both enums override toString to
        // return their value.
        sb.append("    methodType: ").append(toIndentedString(this.methodType)).append("\n");
        sb.append("    platform: ").append(toIndentedString(this.platform)).append("\n");
        sb.append("    methodName: ").append(toIndentedString(this.methodName)).append("\n");
        sb.append("    methodCode: ").append(toIndentedString(this.methodCode)).append("\n");
        sb.append("    subscriptionExtendable: ").append(toIndentedString(this.subscriptionExtendable)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    /**
     * Puts four spaces after every line break in a value's text so a nested multi-line toString
     * stays aligned under its field; a null value is written as the text null instead of being
     * dereferenced.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
