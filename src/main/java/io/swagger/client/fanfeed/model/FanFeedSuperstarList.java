/*
 * Pairs a post id with the list of superstar entries users gave that post, as Gson reads them from
 * the "postId" and "superstarList" keys. The class description says the list is highest first, but
 * nothing here sorts it. Its order is whatever order the JSON carried.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The superstars of one post, highest first.
 */
@ApiModel(description = "The superstars of one post, highest first.")
public class FanFeedSuperstarList {

    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("superstarList")
    private List<FanFeedSuperstar> superstarList = null;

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
     * the users who gave superstars
     * @return superstarList
     **/
    @ApiModelProperty(value = "the users who gave superstars")
    public List<FanFeedSuperstar> getSuperstarList() {
        // Returns the stored list itself, not a copy. Changes a caller makes to it show up in this
        // object and in its equals and hashCode.
        return superstarList;
    }

    public void setSuperstarList(List<FanFeedSuperstar> superstarList) {
        this.superstarList = superstarList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedSuperstarList fanFeedSuperstarList = (FanFeedSuperstarList) o;
        return ObjectsCompat.equal(this.postId, fanFeedSuperstarList.postId) &&
                ObjectsCompat.equal(this.superstarList, fanFeedSuperstarList.superstarList);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(postId, superstarList);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedSuperstarList {\n");
        sb.append("    postId: ").append(toIndentedString(postId)).append("\n");
        // The list's own toString prints each FanFeedSuperstar over several lines.
        // toIndentedString pushes every line after the first four spaces right, so the entries
        // nest under this label.
        sb.append("    superstarList: ").append(toIndentedString(superstarList)).append("\n");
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
