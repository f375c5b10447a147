/*
 * Wraps a page of replies in a single replyList field that Gson reads from JSON. Nothing here
 * holds a paging cursor or a total count, and equals, hashCode and toString depend on the list
 * alone.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A page of replies.
 */
@ApiModel(description = "A page of replies.")
public class FanFeedReplyListResponse {

    /**
     * Stays null, not empty, when the key is absent, so check for null before iterating.
     */
    @SerializedName("replyList")
    private List<FanFeedReply> replyList = null;

    /**
     * the replies
     * @return replyList
     **/
    @ApiModelProperty(value = "the replies")
    public List<FanFeedReply> getReplyList() {
        // Returns the stored list itself, so changes a caller makes to it change this response.
        return replyList;
    }

    public void setReplyList(List<FanFeedReply> replyList) {
        this.replyList = replyList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedReplyListResponse fanFeedReplyListResponse = (FanFeedReplyListResponse) o;
        // Equality rests on replyList alone, so two pages holding matching replies compare equal.
        return ObjectsCompat.equal(this.replyList, fanFeedReplyListResponse.replyList);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(replyList);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedReplyListResponse {\n");
        // Each reply's multi-line toString output gains four spaces after every newline, nesting
        // it under the replyList label.
        sb.append("    replyList: ").append(toIndentedString(replyList)).append("\n");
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
