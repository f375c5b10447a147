/*
 * Models a payload with no fields. Every instance of this exact class therefore equals every
 * other, and all of them share one hash code.
 */
package io.swagger.client.billing.model;

import io.swagger.annotations.ApiModel;

/**
 * The payment transaction opened for a new bill.
 */
@ApiModel(description = "The payment transaction opened for a new bill.")
public class BillingCreateBillResponseDataTransactionResponse {

    /**
     * Returns true for any non-null object of exactly this class, since there are no fields to
     * compare.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return true;
    }

    /**
     * The constant 0 follows from equals: because all instances are equal, they must all hash
     * alike.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints only the class header and the closing brace, since there is no field to list.
        StringBuilder sb = new StringBuilder();
        sb.append("class BillingCreateBillResponseDataTransactionResponse {\n");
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
