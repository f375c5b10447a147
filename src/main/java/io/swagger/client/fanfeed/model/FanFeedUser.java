/*
 * Describes the author of fan content: an id, a display name, a portrait, artist and super-fan
 * flags, and a superstar count. Gson fills each field from the JSON key of the same name and
 * leaves it null when the key is missing. equals, hashCode and toString each cover all six fields
 * in the same order.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The author of fan content.
 */
@ApiModel(description = "The author of fan content.")
public class FanFeedUser {

    /**
     * Every field is a wrapper type, so a missing key reads as null rather than 0 or false.
     * Unboxing a null one, for example int n = getSuperstarCount(), throws NullPointerException.
     */
    @SerializedName("memberAppProfileId")
    private Long memberAppProfileId = null;

    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("userIcon")
    private String userIcon = null;

    @SerializedName("isArtist")
    private Boolean isArtist = null;

    @SerializedName("isSuperfan")
    private Boolean isSuperfan = null;

    /**
     * This field is serialized as "superstarCount", whereas FanFeedSuperstar uses the key
     * "superstar" for its count. JSON written for one type therefore does not fill this field of
     * the other.
     */
    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    /**
     * the user id
     * @return memberAppProfileId
     **/
    @ApiModelProperty(value = "the user id")
    public Long getMemberAppProfileId() {
        return memberAppProfileId;
    }

    public void setMemberAppProfileId(Long memberAppProfileId) {
        this.memberAppProfileId = memberAppProfileId;
    }

    /**
     * the display name of the user
     * @return displayName
     **/
    @ApiModelProperty(value = "the display name of the user")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * the portrait of the user
     * @return userIcon
     **/
    @ApiModelProperty(value = "the portrait of the user")
    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    /**
     * whether the user is the artist
     * @return isArtist
     **/
    @ApiModelProperty(value = "whether the user is the artist")
    public Boolean getIsArtist() {
        return isArtist;
    }

    public void setIsArtist(Boolean isArtist) {
        this.isArtist = isArtist;
    }

    /**
     * whether the user is a super fan
     * @return isSuperfan
     **/
    @ApiModelProperty(value = "whether the user is a super fan")
    public Boolean getIsSuperfan() {
        return isSuperfan;
    }

    public void setIsSuperfan(Boolean isSuperfan) {
        this.isSuperfan = isSuperfan;
    }

    /**
     * the superstars the user gave
     * @return superstarCount
     **/
    @ApiModelProperty(value = "the superstars the user gave")
    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rather than instanceof keeps a subclass from ever equalling a
        // plain FanFeedUser.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedUser fanFeedUser = (FanFeedUser) o;
        // Every field takes part in the comparison. Two users with the same memberAppProfileId but
        // a different superstarCount are therefore unequal.
        return ObjectsCompat.equal(this.memberAppProfileId, fanFeedUser.memberAppProfileId) &&
                ObjectsCompat.equal(this.displayName, fanFeedUser.displayName) &&
                ObjectsCompat.equal(this.userIcon, fanFeedUser.userIcon) &&
                ObjectsCompat.equal(this.isArtist, fanFeedUser.isArtist) &&
                ObjectsCompat.equal(this.isSuperfan, fanFeedUser.isSuperfan) &&
                ObjectsCompat.equal(this.superstarCount, fanFeedUser.superstarCount);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, in the same order. Adding a field to equals
        // without adding it here would let equal users hash differently.
        return ObjectsCompat.hash(memberAppProfileId, displayName, userIcon, isArtist, isSuperfan, superstarCount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedUser {\n");
        sb.append("    memberAppProfileId: ").append(toIndentedString(memberAppProfileId)).append("\n");
        sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
        sb.append("    userIcon: ").append(toIndentedString(userIcon)).append("\n");
        sb.append("    isArtist: ").append(toIndentedString(isArtist)).append("\n");
        sb.append("    isSuperfan: ").append(toIndentedString(isSuperfan)).append("\n");
        sb.append("    superstarCount: ").append(toIndentedString(superstarCount)).append("\n");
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
        // The values printed here are numbers, strings or booleans, which fit on one line, so the
        // replace usually changes nothing. Only a displayName or userIcon that contains "\n" gets
        // its later lines indented.
        return o.toString().replace("\n", "\n    ");
    }
}
