/*
 * Wraps the map Gson reads from the "data" key: post ids as string keys, each mapped to the
 * current user's FeedBoost for that post. Equality, hashing and the printed form all rest on that
 * one map.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The boosts of the current user, by post id.
 */
@ApiModel(description = "The boosts of the current user, by post id.")
public class FeedGetBoostsResponse {

    /**
     * The keys are Strings, so look a post up with its id as text. For post 42, use
     * getData().get("42"), because get(42L) never matches a String key and returns null. The map
     * itself is null when the JSON has no "data" key.
     */
    @SerializedName("data")
    private Map<String, FeedBoost> data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public Map<String, FeedBoost> getData() {
        return data;
    }

    public void setData(Map<String, FeedBoost> data) {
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
        FeedGetBoostsResponse feedGetBoostsResponse = (FeedGetBoostsResponse) o;
        return ObjectsCompat.equal(this.data, feedGetBoostsResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedGetBoostsResponse {\n");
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
