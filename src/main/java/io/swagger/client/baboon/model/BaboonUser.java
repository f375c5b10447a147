/*
 * Describes one user in a search result as Gson reads it from JSON. It has four nullable fields,
 * each under the key in its SerializedName, with getters and setters but no chaining methods.
 * equals, hashCode and toString read the same four fields in the same order.
 */
package io.swagger.client.baboon.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A user found by a search.
 */
@ApiModel(description = "A user found by a search.")
public class BaboonUser {

    /**
     * This is a boxed Long and not a long, so a response without "userId" leaves null here instead
     * of 0. Unboxing it without a null check throws.
     */
    @SerializedName("userId")
    private Long userId = null;

    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("portraitUrl")
    private String portraitUrl = null;

    /**
     * This Boolean has three states: true, false, or null when the key is absent.
     * Boolean.TRUE.equals(getIsSuperFan()) tests it without the risk of an unboxing exception.
     */
    @SerializedName("isSuperFan")
    private Boolean isSuperFan = null;

    /**
     * the user id
     * @return userId
     **/
    @ApiModelProperty(value = "the user id")
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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
     * @return portraitUrl
     **/
    @ApiModelProperty(value = "the portrait of the user")
    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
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

    /**
     * Two users are equal only when all four fields match. The same userId with a changed
     * displayName or portraitUrl therefore counts as a different object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaboonUser baboonUser = (BaboonUser) o;
        return ObjectsCompat.equal(this.userId, baboonUser.userId) &&
                ObjectsCompat.equal(this.displayName, baboonUser.displayName) &&
                ObjectsCompat.equal(this.portraitUrl, baboonUser.portraitUrl) &&
                ObjectsCompat.equal(this.isSuperFan, baboonUser.isSuperFan);
    }

    /**
     * Combines the same four fields that equals compares, so equal users land on equal hash codes
     * in sets and maps.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(userId, displayName, portraitUrl, isSuperFan);
    }

    /**
     * Prints each field on its own line, for example "    isSuperFan: null" when the key was
     * missing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BaboonUser {\n");
        sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
        sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
        sb.append("    portraitUrl: ").append(toIndentedString(portraitUrl)).append("\n");
        sb.append("    isSuperFan: ").append(toIndentedString(isSuperFan)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value prints as "null" instead of throwing. Any other value gets four spaces
        // after each newline in its text.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
