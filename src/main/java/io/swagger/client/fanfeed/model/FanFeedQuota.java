/*
 * Reports how many fan posts the user may still make and whether they are a super fan, as two
 * boxed values Gson reads from the remainQuota and isSuperFan keys. A caller must treat -1 as no
 * limit before comparing the count with zero, and must handle null for either field when its key
 * is missing. equals, hashCode and toString cover both fields.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The fan posts the user may still make.
 */
@ApiModel(description = "The fan posts the user may still make.")
public class FanFeedQuota {

    /**
     * Example: with remainQuota -1, a check like remainQuota > 0 would treat an unlimited user as
     * having none left; test for -1 first, then for > 0.
     */
    @SerializedName("remainQuota")
    private Integer remainQuota = null;

    /**
     * A null Boolean unboxed in an if condition throws NullPointerException, so test with
     * Boolean.TRUE.equals(getIsSuperFan()).
     */
    @SerializedName("isSuperFan")
    private Boolean isSuperFan = null;

    /**
     * the posts left, -1 for no limit
     * @return remainQuota
     **/
    @ApiModelProperty(value = "the posts left, -1 for no limit")
    public Integer getRemainQuota() {
        return remainQuota;
    }

    public void setRemainQuota(Integer remainQuota) {
        this.remainQuota = remainQuota;
    }

    /**
     * whether the user is a super fan
     * @return isSuperFan
     **/
    @ApiModelProperty(value = "whether the user is a super fan")
    public Boolean getIsSuperFan() {
        return isSuperFan;
    }

    public void setIsSuperFan(Boolean isSuperFan) {
        this.isSuperFan = isSuperFan;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedQuota fanFeedQuota = (FanFeedQuota) o;
        // Both fields must match; a quota of 2 and a quota of 3 for the same user are unequal.
        return ObjectsCompat.equal(this.remainQuota, fanFeedQuota.remainQuota) &&
                ObjectsCompat.equal(this.isSuperFan, fanFeedQuota.isSuperFan);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(remainQuota, isSuperFan);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedQuota {\n");
        // Example: remainQuota -1 with isSuperFan null prints "class FanFeedQuota {\n
        // remainQuota: -1\n    isSuperFan: null\n}".
        sb.append("    remainQuota: ").append(toIndentedString(remainQuota)).append("\n");
        sb.append("    isSuperFan: ").append(toIndentedString(isSuperFan)).append("\n");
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
