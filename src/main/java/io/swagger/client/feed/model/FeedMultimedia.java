/*
 * Describes a post's media: the main photo URL plus a map of the same photo in other sizes, each a
 * FeedMultimediaResolution keyed by a name. Gson fills both fields from the JSON keys in the
 * annotations, and equals, hashCode and toString all cover both fields.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The media of a post.
 */
@ApiModel(description = "The media of a post.")
public class FeedMultimedia {

    @SerializedName("mediaPhotoUrl")
    private String mediaPhotoUrl = null;

    /**
     * Looking up a name the server did not send returns null from the map, and the whole map is
     * null when the key is absent, so both cases need checks.
     */
    @SerializedName("resolutions")
    private Map<String, FeedMultimediaResolution> resolutions = null;

    /**
     * the photo of the post
     * @return mediaPhotoUrl
     **/
    @ApiModelProperty(value = "the photo of the post")
    public String getMediaPhotoUrl() {
        return mediaPhotoUrl;
    }

    public void setMediaPhotoUrl(String mediaPhotoUrl) {
        this.mediaPhotoUrl = mediaPhotoUrl;
    }

    /**
     * the photo in other sizes, by name (e.g. preview)
     * @return resolutions
     **/
    @ApiModelProperty(value = "the photo in other sizes, by name (e.g. preview)")
    public Map<String, FeedMultimediaResolution> getResolutions() {
        // Returns the live map, not a copy.
        return resolutions;
    }

    public void setResolutions(Map<String, FeedMultimediaResolution> resolutions) {
        this.resolutions = resolutions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedMultimedia feedMultimedia = (FeedMultimedia) o;
        // Map equality ignores entry order, so two objects match when every name maps to equal
        // resolutions.
        return ObjectsCompat.equal(this.mediaPhotoUrl, feedMultimedia.mediaPhotoUrl) &&
                ObjectsCompat.equal(this.resolutions, feedMultimedia.resolutions);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(mediaPhotoUrl, resolutions);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedMultimedia {\n");
        sb.append("    mediaPhotoUrl: ").append(toIndentedString(mediaPhotoUrl)).append("\n");
        // Each resolution's multi-line text gains four extra spaces per line, so it nests under
        // "resolutions: ".
        sb.append("    resolutions: ").append(toIndentedString(resolutions)).append("\n");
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
