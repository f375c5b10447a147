/*
 * Models the response as a plain list of per-post superstar lists. It takes all list behaviour
 * from ArrayList and only narrows equality and the printed form.
 */
package io.swagger.client.fanfeed.model;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;

/**
 * The superstar bars of posts.
 */
@ApiModel(description = "The superstar bars of posts.")
public class FanFeedSuperstarBarResponse extends ArrayList<FanFeedSuperstarList> {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // ArrayList.equals alone accepts any List with the same elements in the same order. This
        // getClass check also requires the other object to be a FanFeedSuperstarBarResponse.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedSuperstarBarResponse {\n");
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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
