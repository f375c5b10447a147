/*
 * Represents one reply under a comment, tying it to both its comment and its post by id, with the
 * author and body nested as FanFeedUser and FanFeedContent. Instances arrive through Gson inside
 * FanFeedCommentMeta.topReplies or FanFeedReplyListResponse.replyList. Every field is a nullable
 * box with a plain getter and a void setter, and equals, hashCode and toString all cover the same
 * six fields.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A reply to a comment on a fan post.
 */
@ApiModel(description = "A reply to a comment on a fan post.")
public class FanFeedReply {

    /**
     * Boxed Long; a missing key leaves it null, and unboxing it then throws NullPointerException.
     */
    @SerializedName("replyId")
    private Long replyId = null;

    /**
     * The reply holds both its commentId and its postId, so it can be traced to its post without
     * the parent comment; nothing checks that the two ids belong together.
     */
    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("user")
    private FanFeedUser user = null;

    @SerializedName("content")
    private FanFeedContent content = null;

    /**
     * Milliseconds, not seconds; check for null before unboxing.
     */
    @SerializedName("createTime")
    private Long createTime = null;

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

    /**
     * 
     * @return user
     **/
    @ApiModelProperty(value = "")
    public FanFeedUser getUser() {
        return user;
    }

    public void setUser(FanFeedUser user) {
        this.user = user;
    }

    /**
     * 
     * @return content
     **/
    @ApiModelProperty(value = "")
    public FanFeedContent getContent() {
        return content;
    }

    public void setContent(FanFeedContent content) {
        this.content = content;
    }

    /**
     * the time the reply was created, in milliseconds
     * @return createTime
     **/
    @ApiModelProperty(value = "the time the reply was created, in milliseconds")
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedReply fanFeedReply = (FanFeedReply) o;
        // replyId alone does not decide equality: the same reply fetched twice with changed
        // content or user compares unequal.
        return ObjectsCompat.equal(this.replyId, fanFeedReply.replyId) &&
                ObjectsCompat.equal(this.commentId, fanFeedReply.commentId) &&
                ObjectsCompat.equal(this.postId, fanFeedReply.postId) &&
                ObjectsCompat.equal(this.user, fanFeedReply.user) &&
                ObjectsCompat.equal(this.content, fanFeedReply.content) &&
                ObjectsCompat.equal(this.createTime, fanFeedReply.createTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, keeping equal replies on equal hash
        // codes.
        return ObjectsCompat.hash(replyId, commentId, postId, user, content, createTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedReply {\n");
        sb.append("    replyId: ").append(toIndentedString(replyId)).append("\n");
        sb.append("    commentId: ").append(toIndentedString(commentId)).append("\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        // Nested user and content objects go through toIndentedString so that their blocks sit one
        // level deeper.
        sb.append("    user: ").append(toIndentedString(user)).append("\n");
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
        sb.append("    createTime: ").append(toIndentedString(createTime)).append("\n");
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
        // Example: a value whose toString is "a\nb" becomes "a\n    b"; a null field prints as the
        // word null.
        return o.toString().replace("\n", "\n    ");
    }
}
