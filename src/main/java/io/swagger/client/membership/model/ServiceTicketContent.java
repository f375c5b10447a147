/*
 * Carries three flags about the ticket's user, each read by Gson from its own JSON key. The fields
 * are Boolean, not boolean, so each has three states: true, false, or null when the key was absent
 * or never set. equals compares all three in turn and hashCode mixes the same three, which keeps
 * the two consistent.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * What the service ticket says of its user.
 */
@ApiModel(description = "What the service ticket says of its user.")
public class ServiceTicketContent {

    /**
     * Unboxing a null value into a boolean throws NullPointerException, so compare with
     * Boolean.TRUE or check for null before using any of these flags as a condition.
     */
    @SerializedName("isArtist")
    private Boolean isArtist = null;

    @SerializedName("isSuperFan")
    private Boolean isSuperFan = null;

    @SerializedName("isNew")
    private Boolean isNew = null;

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
     * whether the user signed up with this ticket
     * @return isNew
     **/
    @ApiModelProperty(value = "whether the user signed up with this ticket")
    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceTicketContent serviceTicketContent = (ServiceTicketContent) o;
        // Every flag must match, null included: {true, null, false} equals only another {true,
        // null, false}, never {true, false, false}.
        return ObjectsCompat.equal(this.isArtist, serviceTicketContent.isArtist) &&
                ObjectsCompat.equal(this.isSuperFan, serviceTicketContent.isSuperFan) &&
                ObjectsCompat.equal(this.isNew, serviceTicketContent.isNew);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(isArtist, isSuperFan, isNew);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ServiceTicketContent {\n");
        // A null flag prints as the word null, so the output shows which keys were missing.
        sb.append("    isArtist: ").append(toIndentedString(isArtist)).append("\n");
        sb.append("    isSuperFan: ").append(toIndentedString(isSuperFan)).append("\n");
        sb.append("    isNew: ").append(toIndentedString(isNew)).append("\n");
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
