/*
 * Holds the single boosted count that Gson reads from a post's "boosted" JSON key, with equals and
 * hashCode over that one field and a multi-line toString for logs. The field starts null, so a
 * reply without the key leaves getBoosted returning null rather than zero.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * What the current user did on a post.
 */
@ApiModel(description = "What the current user did on a post.")
public class FeedPostMe {

    /**
     * The annotation fixes the JSON key, so renaming the Java field leaves the wire name
     * unchanged.
     */
    @SerializedName("boosted")
    private Integer boosted = null;

    /**
     * the boosts the current user gave the post
     * @return boosted
     **/
    @ApiModelProperty(value = "the boosts the current user gave the post")
    public Integer getBoosted() {
        return boosted;
    }

    public void setBoosted(Integer boosted) {
        this.boosted = boosted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof keeps equality symmetric: a subclass
        // instance never equals a plain FeedPostMe.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedPostMe feedPostMe = (FeedPostMe) o;
        return ObjectsCompat.equal(this.boosted, feedPostMe.boosted);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(boosted);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedPostMe {\n");
        sb.append("    boosted: ").append(toIndentedString(boosted)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as the word null, so an unset count shows as "boosted: null".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
