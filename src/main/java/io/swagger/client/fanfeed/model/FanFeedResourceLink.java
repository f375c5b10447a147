/*
 * Holds a single URL that Gson fills from the "url" key of a JSON object, with equality, hashing
 * and a printed form all built from that one field. The getter's description says the URL takes a
 * file by PUT, so callers upload to it rather than read from it.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A link to upload a file to.
 */
@ApiModel(description = "A link to upload a file to.")
public class FanFeedResourceLink {

    /**
     * Stays null when the JSON lacks the key, so getUrl can return null.
     */
    @SerializedName("url")
    private String url = null;

    /**
     * the link that takes the file by PUT
     * @return url
     **/
    @ApiModelProperty(value = "the link that takes the file by PUT")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain FanFeedResourceLink, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedResourceLink fanFeedResourceLink = (FanFeedResourceLink) o;
        return ObjectsCompat.equal(this.url, fanFeedResourceLink.url);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(url);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedResourceLink {\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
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
