/*
 * Holds one string, the upload link, which Gson reads from and writes to the JSON key
 * "uploadLink". equals and hashCode both rest only on that field through ObjectsCompat, so two
 * instances with the same link are interchangeable as map keys. toString prints the link in the
 * nested block layout the other models share.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A link to upload a file to.
 */
@ApiModel(description = "A link to upload a file to.")
public class MemberMeUploadLink {

    @SerializedName("uploadLink")
    private String uploadLink = null;

    /**
     * the link that takes the file by PUT
     * @return uploadLink
     **/
    @ApiModelProperty(value = "the link that takes the file by PUT")
    public String getUploadLink() {
        return uploadLink;
    }

    public void setUploadLink(String uploadLink) {
        this.uploadLink = uploadLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() is compared rather than instanceof, so an instance of a subclass is never
        // equal to one of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MemberMeUploadLink memberMeUploadLink = (MemberMeUploadLink) o;
        return ObjectsCompat.equal(this.uploadLink, memberMeUploadLink.uploadLink);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(uploadLink);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MemberMeUploadLink {\n");
        sb.append("    uploadLink: ").append(toIndentedString(uploadLink)).append("\n");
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
        // Indents every line after the first by four spaces, so a nested model's multi-line text
        // stays inside this block: "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}
