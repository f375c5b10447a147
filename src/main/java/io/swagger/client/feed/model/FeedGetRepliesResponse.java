/*
 * Holds a page of replies and nothing else: there is no result code or message, just the list Gson
 * reads from the JSON key "data". equals, hashCode and toString all depend on that list alone.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A page of replies.
 */
@ApiModel(description = "A page of replies.")
public class FeedGetRepliesResponse {

    /**
     * Stays null when the key is missing, which callers must tell apart from an empty page.
     */
    @SerializedName("data")
    private List<FeedReply> data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public List<FeedReply> getData() {
        // Returns the stored list itself, so caller edits change this object's equality and hash.
        return data;
    }

    public void setData(List<FeedReply> data) {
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
        FeedGetRepliesResponse feedGetRepliesResponse = (FeedGetRepliesResponse) o;
        return ObjectsCompat.equal(this.data, feedGetRepliesResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedGetRepliesResponse {\n");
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
        // Each line break in the list's text gains four spaces, so a multi-line reply lines up
        // under "data: ".
        return o.toString().replace("\n", "\n    ");
    }
}
