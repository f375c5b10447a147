/*
 * Carries how many superstars the current user gave one post, read by Gson from "superstarCount".
 * Instances appear as the values of the map in FeedGetBoostsResponse, whose keys name the post.
 * Equality, hashing and the printed form all rest on that single field.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The boosts of a post.
 */
@ApiModel(description = "The boosts of a post.")
public class FeedBoost {

    /**
     * Null when the server omits the key, which is different from 0. Unboxing it into an int
     * throws NullPointerException in that case.
     */
    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    /**
     * the superstars the current user gave the post
     * @return superstarCount
     **/
    @ApiModelProperty(value = "the superstars the current user gave the post")
    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rather than instanceof means a subclass instance never equals a
        // plain FeedBoost.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedBoost feedBoost = (FeedBoost) o;
        return ObjectsCompat.equal(this.superstarCount, feedBoost.superstarCount);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(superstarCount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedBoost {\n");
        sb.append("    superstarCount: ").append(toIndentedString(superstarCount)).append("\n");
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
