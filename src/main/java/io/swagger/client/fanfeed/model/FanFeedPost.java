/*
 * Models one post of the fan feed as Gson decodes it: id, author, body, a media status, three
 * counters, a preview list of comments, a share link and a creation time. It sits at the top of
 * the nesting, holding FanFeedUser, FanFeedContent and FanFeedComment objects, and each comment in
 * turn holds its own user, content and meta with replies. equals, hashCode and toString walk that
 * whole tree, so their cost grows with the number of embedded comments and replies. Only getters
 * and void setters exist; no field has a chaining method.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A post of the fan feed.
 */
@ApiModel(description = "A post of the fan feed.")
public class FanFeedPost {

    /**
     * Boxed Long; a missing key leaves it null, and unboxing it then throws NullPointerException.
     */
    @SerializedName("postId")
    private Long postId = null;

    /**
     * Nested author object; null when the key is absent, so check it before reading from it.
     */
    @SerializedName("user")
    private FanFeedUser user = null;

    @SerializedName("content")
    private FanFeedContent content = null;

    /**
     * Boxed, so a missing status is null rather than 0; compare it with equals or an unboxed int,
     * since == on two Integer objects compares references.
     */
    @SerializedName("status")
    private Integer status = null;

    /**
     * A counter kept separately from the comments list; nothing here keeps the two in step.
     */
    @SerializedName("commentCount")
    private Integer commentCount = null;

    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    /**
     * The two superstar counters are independent fields; setting one never updates the other.
     */
    @SerializedName("selfSuperstarCount")
    private Integer selfSuperstarCount = null;

    /**
     * Only the comments sent with the post; its size is not tied to commentCount, and it is null
     * when the key is absent.
     */
    @SerializedName("comments")
    private List<FanFeedComment> comments = null;

    @SerializedName("shareUrl")
    private String shareUrl = null;

    /**
     * Milliseconds, not seconds; check for null before unboxing.
     */
    @SerializedName("createTime")
    private Long createTime = null;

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
     * the media state: 3 while the media is processed
     * @return status
     **/
    @ApiModelProperty(value = "the media state: 3 while the media is processed")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * the comments of the post
     * @return commentCount
     **/
    @ApiModelProperty(value = "the comments of the post")
    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * the superstars the post received
     * @return superstarCount
     **/
    @ApiModelProperty(value = "the superstars the post received")
    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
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

    /**
     * the latest comments of the post
     * @return comments
     **/
    @ApiModelProperty(value = "the latest comments of the post")
    public List<FanFeedComment> getComments() {
        // Returns the stored list itself, so a caller adding or removing comments changes this
        // post.
        return comments;
    }

    public void setComments(List<FanFeedComment> comments) {
        this.comments = comments;
    }

    /**
     * the link to share the post
     * @return shareUrl
     **/
    @ApiModelProperty(value = "the link to share the post")
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * the time the post was created, in milliseconds
     * @return createTime
     **/
    @ApiModelProperty(value = "the time the post was created, in milliseconds")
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
        FanFeedPost fanFeedPost = (FanFeedPost) o;
        // All ten fields must match, so a post whose counters changed between two fetches is
        // unequal to its earlier copy even with the same postId; compare getPostId() to match the
        // same post.
        return ObjectsCompat.equal(this.postId, fanFeedPost.postId) &&
                ObjectsCompat.equal(this.user, fanFeedPost.user) &&
                ObjectsCompat.equal(this.content, fanFeedPost.content) &&
                ObjectsCompat.equal(this.status, fanFeedPost.status) &&
                ObjectsCompat.equal(this.commentCount, fanFeedPost.commentCount) &&
                ObjectsCompat.equal(this.superstarCount, fanFeedPost.superstarCount) &&
                ObjectsCompat.equal(this.selfSuperstarCount, fanFeedPost.selfSuperstarCount) &&
                ObjectsCompat.equal(this.comments, fanFeedPost.comments) &&
                ObjectsCompat.equal(this.shareUrl, fanFeedPost.shareUrl) &&
                ObjectsCompat.equal(this.createTime, fanFeedPost.createTime);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, including the comments list, so
        // mutating any of them while the post is a HashMap key or HashSet member leaves it in the
        // wrong bucket.
        return ObjectsCompat.hash(postId, user, content, status, commentCount, superstarCount, selfSuperstarCount, comments, shareUrl, createTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedPost {\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        sb.append("    user: ").append(toIndentedString(user)).append("\n");
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    commentCount: ").append(toIndentedString(commentCount)).append("\n");
        sb.append("    superstarCount: ").append(toIndentedString(superstarCount)).append("\n");
        sb.append("    selfSuperstarCount: ").append(toIndentedString(selfSuperstarCount)).append("\n");
        // The list prints through its own toString, and each embedded comment's multi-line block
        // gets four extra spaces after every newline, keeping the nesting readable.
        sb.append("    comments: ").append(toIndentedString(comments)).append("\n");
        sb.append("    shareUrl: ").append(toIndentedString(shareUrl)).append("\n");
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
        // Example: a value whose toString is "a\nb" comes back as "a\n    b"; a null field prints
        // as the word null.
        return o.toString().replace("\n", "\n    ");
    }
}
