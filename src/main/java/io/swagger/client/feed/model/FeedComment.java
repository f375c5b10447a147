/*
 * Models a comment on a post: its ids, an author, a message context, a creation time, a reply
 * count and a short list of replies. Gson fills each field from the JSON key of the same name.
 * Callers can also build a comment by chaining the fluent methods, each of which sets one field
 * and returns this, as in new FeedComment().postId(7L).commentId(3L). equals, hashCode and
 * toString cover all seven fields in one fixed order, so a new field must be added to all three.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * A comment on a post.
 */
@ApiModel(description = "A comment on a post.")
public class FeedComment {

    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("author")
    private FeedStarUser author = null;

    @SerializedName("context")
    private FeedMessageContext context = null;

    /**
     * Gson has no built-in handling for Joda DateTime. The Gson instance that reads this class
     * must have a type adapter registered for it, or this field cannot be parsed.
     */
    @SerializedName("createdAt")
    private DateTime createdAt = null;

    /**
     * Nothing here ties replyCount to topReplies.size(). The two are set independently, so neither
     * can be derived from the other.
     */
    @SerializedName("replyCount")
    private Integer replyCount = null;

    @SerializedName("topReplies")
    private List<FeedReply> topReplies = null;

    /**
     * Has the same effect as setPostId but returns this, so calls can be chained. The other fluent
     * methods below follow the same pattern.
     */
    public FeedComment postId(Long postId) {
        this.postId = postId;
        return this;
    }

    /**
     * the post id
     * @return postId
     **/
    @ApiModelProperty(value = "the post id")
    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public FeedComment commentId(Long commentId) {
        this.commentId = commentId;
        return this;
    }

    /**
     * the comment id
     * @return commentId
     **/
    @ApiModelProperty(value = "the comment id")
    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public FeedComment author(FeedStarUser author) {
        this.author = author;
        return this;
    }

    /**
     * 
     * @return author
     **/
    @ApiModelProperty(value = "")
    public FeedStarUser getAuthor() {
        return author;
    }

    public void setAuthor(FeedStarUser author) {
        this.author = author;
    }

    public FeedComment context(FeedMessageContext context) {
        this.context = context;
        return this;
    }

    /**
     * 
     * @return context
     **/
    @ApiModelProperty(value = "")
    public FeedMessageContext getContext() {
        return context;
    }

    public void setContext(FeedMessageContext context) {
        this.context = context;
    }

    public FeedComment createdAt(DateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * the time the comment was created
     * @return createdAt
     **/
    @ApiModelProperty(value = "the time the comment was created")
    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public FeedComment replyCount(Integer replyCount) {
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
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * comment and its equals and hashCode.
     */
    public FeedComment topReplies(List<FeedReply> topReplies) {
        this.topReplies = topReplies;
        return this;
    }

    /**
     * the latest replies to the comment
     * @return topReplies
     **/
    @ApiModelProperty(value = "the latest replies to the comment")
    public List<FeedReply> getTopReplies() {
        // Returns the stored list itself, or null when the JSON had no "topReplies" key. Callers
        // iterating over it must check for null first.
        return topReplies;
    }

    public void setTopReplies(List<FeedReply> topReplies) {
        this.topReplies = topReplies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rather than instanceof keeps a subclass from comparing equal to
        // a plain FeedComment.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedComment feedComment = (FeedComment) o;
        // Every field takes part in the comparison. Two copies of one comment fetched at different
        // times are unequal once replyCount or topReplies has changed, even though postId and
        // commentId match.
        return ObjectsCompat.equal(this.postId, feedComment.postId) &&
                ObjectsCompat.equal(this.commentId, feedComment.commentId) &&
                ObjectsCompat.equal(this.author, feedComment.author) &&
                ObjectsCompat.equal(this.context, feedComment.context) &&
                ObjectsCompat.equal(this.createdAt, feedComment.createdAt) &&
                ObjectsCompat.equal(this.replyCount, feedComment.replyCount) &&
                ObjectsCompat.equal(this.topReplies, feedComment.topReplies);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields in the same order that equals compares them. A field added
        // to one must be added to the other, or equal comments could hash differently.
        return ObjectsCompat.hash(postId, commentId, author, context, createdAt, replyCount, topReplies);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedComment {\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        sb.append("    commentId: ").append(toIndentedString(commentId)).append("\n");
        sb.append("    author: ").append(toIndentedString(author)).append("\n");
        sb.append("    context: ").append(toIndentedString(context)).append("\n");
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
        sb.append("    replyCount: ").append(toIndentedString(replyCount)).append("\n");
        // topReplies prints through the list's toString. toIndentedString shifts each later line
        // four spaces, so the nested replies sit under this label.
        sb.append("    topReplies: ").append(toIndentedString(topReplies)).append("\n");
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
