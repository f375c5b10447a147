/*
 * A request body that carries one change to the member profile, the nickname, under the JSON key
 * "nickName". equals and hashCode both use only that field through ObjectsCompat, and toString
 * nests it in the shared block layout.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * Changes to the member profile.
 */
@ApiModel(description = "Changes to the member profile.")
public class UpdateMemberMe {

    @SerializedName("nickName")
    private String nickName = null;

    /**
     * the nickname
     * @return nickName
     **/
    @ApiModelProperty(value = "the nickname")
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdateMemberMe updateMemberMe = (UpdateMemberMe) o;
        // Two bodies with the same nickname, or both without one, are equal.
        return ObjectsCompat.equal(this.nickName, updateMemberMe.nickName);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(nickName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdateMemberMe {\n");
        sb.append("    nickName: ").append(toIndentedString(nickName)).append("\n");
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
        // Each newline in the value gets four spaces after it, so a multi-line nickname keeps its
        // lines inside the block.
        return o.toString().replace("\n", "\n    ");
    }
}
