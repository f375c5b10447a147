/*
 * A request body with no fields, so its JSON form is an empty object. Every instance equals every
 * other instance of exactly this class, and hashCode returns the constant 0 to agree with that.
 * toString prints only the empty class block.
 */
package io.swagger.client.membership.model;

import io.swagger.annotations.ApiModel;

/**
 * An old account to move to the membership service.
 */
@ApiModel(description = "An old account to move to the membership service.")
public class MigrationRequest {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A subclass instance fails this getClass() test, so only exact instances count as equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MigrationRequest {\n");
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
