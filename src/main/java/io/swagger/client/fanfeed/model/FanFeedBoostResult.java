/*
 * Holds the server's answer to a superstar boost: whether it went through, the credit taken and
 * left, the credit missing, and the user's running total of superstars on the post. Gson fills
 * each field from the key in its @SerializedName, and every field is boxed, so any key the
 * response omits reads back as null. equals, hashCode and toString all cover the five fields in
 * the same order.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The result of a boost.
 */
@ApiModel(description = "The result of a boost.")
public class FanFeedBoostResult {

    /**
     * Test it with Integer.valueOf(1).equals(resp) or check for null first, since unboxing a
     * missing value throws a NullPointerException.
     */
    @SerializedName("resp")
    private Integer resp = null;

    /**
     * The JSON key is "decutStar" exactly as written; the field may be renamed only if the
     * annotation keeps that string.
     */
    @SerializedName("decutStar")
    private Integer decutStar = null;

    /**
     * Declared Long while the other counts are Integer, so mixing them in arithmetic unboxes and
     * widens the result to long.
     */
    @SerializedName("remainingStar")
    private Long remainingStar = null;

    @SerializedName("lackStar")
    private Integer lackStar = null;

    /**
     * Uses the same JSON key as the request's superStarCount, but here it holds the user's total
     * on the post, not just the amount in this boost.
     */
    @SerializedName("superStarCount")
    private Integer superStarCount = null;

    /**
     * 1 when the boost was made
     * @return resp
     **/
    @ApiModelProperty(value = "1 when the boost was made")
    public Integer getResp() {
        return resp;
    }

    public void setResp(Integer resp) {
        this.resp = resp;
    }

    /**
     * the credit taken
     * @return decutStar
     **/
    @ApiModelProperty(value = "the credit taken")
    public Integer getDecutStar() {
        return decutStar;
    }

    public void setDecutStar(Integer decutStar) {
        this.decutStar = decutStar;
    }

    /**
     * the credit left
     * @return remainingStar
     **/
    @ApiModelProperty(value = "the credit left")
    public Long getRemainingStar() {
        return remainingStar;
    }

    public void setRemainingStar(Long remainingStar) {
        this.remainingStar = remainingStar;
    }

    /**
     * the credit missing for the boost
     * @return lackStar
     **/
    @ApiModelProperty(value = "the credit missing for the boost")
    public Integer getLackStar() {
        return lackStar;
    }

    public void setLackStar(Integer lackStar) {
        this.lackStar = lackStar;
    }

    /**
     * the superstars the user gave the post in all
     * @return superStarCount
     **/
    @ApiModelProperty(value = "the superstars the user gave the post in all")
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
        FanFeedBoostResult fanFeedBoostResult = (FanFeedBoostResult) o;
        // All five fields must match, so two results that differ only in remainingStar are
        // unequal.
        return ObjectsCompat.equal(this.resp, fanFeedBoostResult.resp) &&
                ObjectsCompat.equal(this.decutStar, fanFeedBoostResult.decutStar) &&
                ObjectsCompat.equal(this.remainingStar, fanFeedBoostResult.remainingStar) &&
                ObjectsCompat.equal(this.lackStar, fanFeedBoostResult.lackStar) &&
                ObjectsCompat.equal(this.superStarCount, fanFeedBoostResult.superStarCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping the equals and hashCode
        // contract.
        return ObjectsCompat.hash(resp, decutStar, remainingStar, lackStar, superStarCount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedBoostResult {\n");
        sb.append("    resp: ").append(toIndentedString(resp)).append("\n");
        sb.append("    decutStar: ").append(toIndentedString(decutStar)).append("\n");
        sb.append("    remainingStar: ").append(toIndentedString(remainingStar)).append("\n");
        sb.append("    lackStar: ").append(toIndentedString(lackStar)).append("\n");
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
        // Number values contain no line breaks, so the replace only matters if a field ever holds
        // multi-line text.
        return o.toString().replace("\n", "\n    ");
    }
}
