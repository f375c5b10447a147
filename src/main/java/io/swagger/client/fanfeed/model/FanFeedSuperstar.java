/*
 * Describes one user's superstars on a post: who gave them, how many, and how that user appears,
 * through a display name, a portrait, and artist and super-fan flags. Gson fills the fields from
 * the JSON keys named in the annotations. Each field is a boxed type that is left null when its
 * key is absent. equals, hashCode and toString all walk the same six fields in the same order, so
 * a change to one of them must be made in all three.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The superstars one user gave a post.
 */
@ApiModel(description = "The superstars one user gave a post.")
public class FanFeedSuperstar {

    /**
     * All six fields are wrappers rather than primitives, so an absent key stays distinct from 0
     * or false. Unboxing any of them while it is null throws NullPointerException, for example in
     * if (getIsArtist()).
     */
    @SerializedName("memberAppProfileId")
    private Long memberAppProfileId = null;

    @SerializedName("superstar")
    private Integer superstar = null;

    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("userIcon")
    private String userIcon = null;

    @SerializedName("isArtist")
    private Boolean isArtist = null;

    @SerializedName("isSuperfan")
    private Boolean isSuperfan = null;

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
     * the superstars the user gave
     * @return superstar
     **/
    @ApiModelProperty(value = "the superstars the user gave")
    public Integer getSuperstar() {
        return superstar;
    }

    public void setSuperstar(Integer superstar) {
        this.superstar = superstar;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rather than instanceof keeps a subclass from comparing equal to
        // a plain FanFeedSuperstar.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedSuperstar fanFeedSuperstar = (FanFeedSuperstar) o;
        // Compares all six fields with ObjectsCompat.equal and stops at the first mismatch. Two
        // entries with the same memberAppProfileId but different superstar counts are therefore
        // unequal.
        return ObjectsCompat.equal(this.memberAppProfileId, fanFeedSuperstar.memberAppProfileId) &&
                ObjectsCompat.equal(this.superstar, fanFeedSuperstar.superstar) &&
                ObjectsCompat.equal(this.displayName, fanFeedSuperstar.displayName) &&
                ObjectsCompat.equal(this.userIcon, fanFeedSuperstar.userIcon) &&
                ObjectsCompat.equal(this.isArtist, fanFeedSuperstar.isArtist) &&
                ObjectsCompat.equal(this.isSuperfan, fanFeedSuperstar.isSuperfan);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields in the same order that equals compares them. A field added to one
        // must be added to the other, or equal objects could hash differently.
        return ObjectsCompat.hash(memberAppProfileId, superstar, displayName, userIcon, isArtist, isSuperfan);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedSuperstar {\n");
        sb.append("    memberAppProfileId: ").append(toIndentedString(memberAppProfileId)).append("\n");
        sb.append("    superstar: ").append(toIndentedString(superstar)).append("\n");
        sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
        sb.append("    userIcon: ").append(toIndentedString(userIcon)).append("\n");
        sb.append("    isArtist: ").append(toIndentedString(isArtist)).append("\n");
        sb.append("    isSuperfan: ").append(toIndentedString(isSuperfan)).append("\n");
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
        // Shifts every line after the first four spaces right, so a multi-line value nests under
        // its label. For example, "a\nb" becomes "a\n    b". A null value prints as the text
        // "null".
        return o.toString().replace("\n", "\n    ");
    }
}
