/*
 * Models one reply to a comment as Gson reads it: three Long ids naming the post, comment and
 * reply, the author, a message context and a Joda DateTime creation time. Each field has a plain
 * getter and setter plus a fluent method of the same name that sets it and returns this, so a
 * reply can be built in one chain such as new FeedReply().postId(1L).commentId(2L).replyId(3L).
 * equals, hashCode and toString all walk the same six fields, so a field added to the class must
 * be added to all three to keep equal objects hashing alike.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

import org.joda.time.DateTime;

/**
 * A reply to a comment.
 */
@ApiModel(description = "A reply to a comment.")
public class FeedReply {

    /**
     * Ids are boxed Longs that start null, so an id missing from the JSON stays null, and unboxing
     * it into a long would throw NullPointerException.
     */
    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("replyId")
    private Long replyId = null;

    @SerializedName("author")
    private FeedStarUser author = null;

    @SerializedName("context")
    private FeedMessageContext context = null;

    @SerializedName("createdAt")
    private DateTime createdAt = null;

    /**
     * Returns this rather than void, unlike setPostId, and that is what allows chaining; both
     * write the same field.
     */
    public FeedReply postId(Long postId) {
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

    public FeedReply commentId(Long commentId) {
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

    public FeedReply replyId(Long replyId) {
        this.replyId = replyId;
        return this;
    }

    /**
     * the reply id
     * @return replyId
     **/
    @ApiModelProperty(value = "the reply id")
    public Long getReplyId() {
        return replyId;
    }

    public void setReplyId(Long replyId) {
        this.replyId = replyId;
    }

    public FeedReply author(FeedStarUser author) {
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

    public FeedReply context(FeedMessageContext context) {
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

    public FeedReply createdAt(DateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * the time the reply was created
     * @return createdAt
     **/
    @ApiModelProperty(value = "the time the reply was created")
    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass equality means a subclass of FeedReply never equals a FeedReply even with
        // identical fields, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedReply feedReply = (FeedReply) o;
        // All six fields must match, so two replies with the same replyId but a different author
        // object are not equal.
        return ObjectsCompat.equal(this.postId, feedReply.postId) &&
                ObjectsCompat.equal(this.commentId, feedReply.commentId) &&
                ObjectsCompat.equal(this.replyId, feedReply.replyId) &&
                ObjectsCompat.equal(this.author, feedReply.author) &&
                ObjectsCompat.equal(this.context, feedReply.context) &&
                ObjectsCompat.equal(this.createdAt, feedReply.createdAt);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields, in the same order, that equals compares, so equal replies give
        // equal hashes.
        return ObjectsCompat.hash(postId, commentId, replyId, author, context, createdAt);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedReply {\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        sb.append("    commentId: ").append(toIndentedString(commentId)).append("\n");
        sb.append("    replyId: ").append(toIndentedString(replyId)).append("\n");
        sb.append("    author: ").append(toIndentedString(author)).append("\n");
        sb.append("    context: ").append(toIndentedString(context)).append("\n");
        sb.append("    createdAt: ").append(toIndentedString(createdAt)).append("\n");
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
        // Nested values such as author print their own multi-line toString, and adding four spaces
        // after each newline indents their inner lines under the "author: " line, so "class X {\n
        // a: 1\n}" becomes "class X {\n        a: 1\n    }".
        return o.toString().replace("\n", "\n    ");
    }
}
