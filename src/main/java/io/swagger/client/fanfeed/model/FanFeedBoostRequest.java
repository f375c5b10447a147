/*
 * Builds the JSON body for giving superstars on a post: which user receives them and how many. The
 * fluent targetUserId(...) and superStarCount(...) setters each return this, so a request can be
 * assembled in one chain before it is passed to the boost call; the plain setters make the same
 * writes. equals, hashCode and toString all cover both fields in the same order.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Superstars to give a user on a post.
 */
@ApiModel(description = "Superstars to give a user on a post.")
public class FanFeedBoostRequest {

    /**
     * Boxed, so an unset value stays null instead of becoming 0.
     */
    @SerializedName("targetUserId")
    private Long targetUserId = null;

    /**
     * No range check is made here; any Integer, including zero or a negative, is kept as given.
     */
    @SerializedName("superStarCount")
    private Integer superStarCount = null;

    /**
     * Chaining example: new FanFeedBoostRequest().targetUserId(42L).superStarCount(3) yields a
     * request whose toString shows targetUserId: 42 and superStarCount: 3.
     */
    public FanFeedBoostRequest targetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    /**
     * the user who gets the superstars
     * @return targetUserId
     **/
    @ApiModelProperty(value = "the user who gets the superstars")
    public Long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public FanFeedBoostRequest superStarCount(Integer superStarCount) {
        this.superStarCount = superStarCount;
        return this;
    }

    /**
     * the superstars to give
     * @return superStarCount
     **/
    @ApiModelProperty(value = "the superstars to give")
    public Integer getSuperStarCount() {
        return superStarCount;
    }

    public void setSuperStarCount(Integer superStarCount) {
        this.superStarCount = superStarCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedBoostRequest fanFeedBoostRequest = (FanFeedBoostRequest) o;
        // Both fields must match, so a request to the same user for 3 superstars is not equal to
        // one for 5.
        return ObjectsCompat.equal(this.targetUserId, fanFeedBoostRequest.targetUserId) &&
                ObjectsCompat.equal(this.superStarCount, fanFeedBoostRequest.superStarCount);
    }

    @Override
    public int hashCode() {
        // Hashes both fields that equals compares, so equal requests hash alike.
        return ObjectsCompat.hash(targetUserId, superStarCount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedBoostRequest {\n");
        sb.append("    targetUserId: ").append(toIndentedString(targetUserId)).append("\n");
        sb.append("    superStarCount: ").append(toIndentedString(superStarCount)).append("\n");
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
        // Number values contain no line breaks, so the replace leaves them unchanged here.
        return o.toString().replace("\n", "\n    ");
    }
}
