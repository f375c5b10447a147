/*
 * Wraps one page of comments returned for a fan post, which Gson maps from the commentList and
 * topFanComments keys. The two lists are independent: nothing here merges them, removes a comment
 * that appears in both, or checks their order. equals, hashCode and toString always cover both
 * lists together.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A page of comments on a fan post.
 */
@ApiModel(description = "A page of comments on a fan post.")
public class FanFeedCommentListResponse {

    /**
     * Stays null, not empty, when the response omits the key, so a caller must check for null
     * before iterating.
     */
    @SerializedName("commentList")
    private List<FanFeedComment> commentList = null;

    @SerializedName("topFanComments")
    private List<FanFeedComment> topFanComments = null;

    /**
     * the comments, newest first
     * @return commentList
     **/
    @ApiModelProperty(value = "the comments, newest first")
    public List<FanFeedComment> getCommentList() {
        // Returns the stored list itself, with no copy made here, so changes a caller makes to it
        // change this response.
        return commentList;
    }

    public void setCommentList(List<FanFeedComment> commentList) {
        this.commentList = commentList;
    }

    /**
     * the comments of the top fans
     * @return topFanComments
     **/
    @ApiModelProperty(value = "the comments of the top fans")
    public List<FanFeedComment> getTopFanComments() {
        return topFanComments;
    }

    public void setTopFanComments(List<FanFeedComment> topFanComments) {
        this.topFanComments = topFanComments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedCommentListResponse fanFeedCommentListResponse = (FanFeedCommentListResponse) o;
        // Both lists take part: a response with the same commentList but a different
        // topFanComments compares unequal.
        return ObjectsCompat.equal(this.commentList, fanFeedCommentListResponse.commentList) &&
                ObjectsCompat.equal(this.topFanComments, fanFeedCommentListResponse.topFanComments);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, in the same order, so equal responses hash alike.
        return ObjectsCompat.hash(commentList, topFanComments);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedCommentListResponse {\n");
        // The list prints through its own toString, and any newlines inside its elements' output
        // gain four spaces from toIndentedString.
        sb.append("    commentList: ").append(toIndentedString(commentList)).append("\n");
        sb.append("    topFanComments: ").append(toIndentedString(topFanComments)).append("\n");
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
