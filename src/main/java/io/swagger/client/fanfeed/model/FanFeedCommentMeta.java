/*
 * Carries the reply and superstar figures attached to a comment, held inside FanFeedComment as its
 * meta. replyCount is a single number, while topReplies holds full FanFeedReply objects, and
 * nothing here keeps the list's size in step with the count. Only replyCount has a chaining method
 * that returns this; the other fields are set through void setters. equals, hashCode and toString
 * cover all three fields.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The replies and boosts of a comment.
 */
@ApiModel(description = "The replies and boosts of a comment.")
public class FanFeedCommentMeta {

    /**
     * Boxed Integer so an absent key reads as null, which a caller must tell apart from 0 before
     * unboxing.
     */
    @SerializedName("replyCount")
    private Integer replyCount = null;

    /**
     * Each FanFeedReply nests its own user and content, so equals and toString on this class
     * descend two levels below the comment.
     */
    @SerializedName("topReplies")
    private List<FanFeedReply> topReplies = null;

    /**
     * Null when the key is absent, which is a different value from 0 for a user who gave none.
     */
    @SerializedName("selfSuperstarCount")
    private Integer selfSuperstarCount = null;

    /**
     * Assigns replyCount and returns this so calls can chain, e.g. new
     * FanFeedCommentMeta().replyCount(4); setReplyCount does the same assignment without returning
     * anything.
     */
    public FanFeedCommentMeta replyCount(Integer replyCount) {
        this.replyCount = replyCount;
        return this;
    }

    /**
     * the replies to the comment
     * @return replyCount
     **/
    @ApiModelProperty(value = "the replies to the comment")
    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * the latest replies to the comment
     * @return topReplies
     **/
    @ApiModelProperty(value = "the latest replies to the comment")
    public List<FanFeedReply> getTopReplies() {
        // Returns the stored list itself, so edits a caller makes to it change this object.
        return topReplies;
    }

    public void setTopReplies(List<FanFeedReply> topReplies) {
        this.topReplies = topReplies;
    }

    /**
     * the superstars the current user gave the post
     * @return selfSuperstarCount
     **/
    @ApiModelProperty(value = "the superstars the current user gave the post")
    public Integer getSelfSuperstarCount() {
        return selfSuperstarCount;
    }

    public void setSelfSuperstarCount(Integer selfSuperstarCount) {
        this.selfSuperstarCount = selfSuperstarCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedCommentMeta fanFeedCommentMeta = (FanFeedCommentMeta) o;
        // All three fields must match, so two metas with the same replyCount but different
        // topReplies compare unequal.
        return ObjectsCompat.equal(this.replyCount, fanFeedCommentMeta.replyCount) &&
                ObjectsCompat.equal(this.topReplies, fanFeedCommentMeta.topReplies) &&
                ObjectsCompat.equal(this.selfSuperstarCount, fanFeedCommentMeta.selfSuperstarCount);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping equal objects on equal hash codes.
        return ObjectsCompat.hash(replyCount, topReplies, selfSuperstarCount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedCommentMeta {\n");
        sb.append("    replyCount: ").append(toIndentedString(replyCount)).append("\n");
        sb.append("    topReplies: ").append(toIndentedString(topReplies)).append("\n");
        sb.append("    selfSuperstarCount: ").append(toIndentedString(selfSuperstarCount)).append("\n");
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
        // Example: a nested reply whose toString is "a\nb" becomes "a\n    b"; a null field prints
        // as the word null.
        return o.toString().replace("\n", "\n    ");
    }
}
