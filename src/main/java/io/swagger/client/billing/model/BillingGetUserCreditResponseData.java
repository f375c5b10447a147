/*
 * Carries the credit a user holds, which Gson reads from the key "userCredit". It is the payload
 * nested inside BillingGetUserCreditResponse, and equals, hashCode and toString use only that one
 * number.
 */
package io.swagger.client.billing.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Payload of a user-credit response.
 */
@ApiModel(description = "Payload of a user-credit response.")
public class BillingGetUserCreditResponseData {

    /**
     * This is a boxed Long, so a missing key leaves null and not 0. Unboxing it to long without a
     * check throws NullPointerException.
     */
    @SerializedName("userCredit")
    private Long userCredit = null;

    /**
     * the credit the user holds
     * @return userCredit
     **/
    @ApiModelProperty(value = "the credit the user holds")
    public Long getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(Long userCredit) {
        this.userCredit = userCredit;
    }

    /**
     * Two payloads are equal only when their userCredit values match through ObjectsCompat.equal.
     * A subclass instance never matches, because the classes are compared exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillingGetUserCreditResponseData billingGetUserCreditResponseData = (BillingGetUserCreditResponseData) o;
        return ObjectsCompat.equal(this.userCredit, billingGetUserCreditResponseData.userCredit);
    }

    @Override
    public int hashCode() {
        // Hashes userCredit, the only field that equals compares, so equal payloads share a hash
        // code.
        return ObjectsCompat.hash(userCredit);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingGetUserCreditResponseData {\n");
        // A credit of 150 prints as "    userCredit: 150", and a missing one prints as "null".
        sb.append("    userCredit: ").append(toIndentedString(userCredit)).append("\n");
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
