/*
 * Wraps one feed post returned by a single-post request; Gson maps the JSON key "data" onto the
 * data field and leaves it null when the key is absent. Equality, hashing and the debug string all
 * depend on that one field alone.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * One feed post.
 */
@ApiModel(description = "One feed post.")
public class FeedGetPostResponse {

    /**
     * Null until set or deserialized, so callers must check getData before reading post fields.
     */
    @SerializedName("data")
    private FeedPost data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public FeedPost getData() {
        return data;
    }

    public void setData(FeedPost data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot fail here because the getClass check above already proved the exact
        // type.
        FeedGetPostResponse feedGetPostResponse = (FeedGetPostResponse) o;
        return ObjectsCompat.equal(this.data, feedGetPostResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedGetPostResponse {\n");
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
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
