/*
 * Holds one size of a post's photo as a single URL string, which Gson reads from the JSON key
 * "mediaPhotoUrl"; instances are the values of the name-keyed map in FeedMultimedia. equals,
 * hashCode and toString depend on the URL alone, so two resolutions with the same URL are equal.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The photo of a post in one size.
 */
@ApiModel(description = "The photo of a post in one size.")
public class FeedMultimediaResolution {

    /**
     * Kept exactly as received, with no parsing; it is null when the key is absent.
     */
    @SerializedName("mediaPhotoUrl")
    private String mediaPhotoUrl = null;

    /**
     * the photo in this size
     * @return mediaPhotoUrl
     **/
    @ApiModelProperty(value = "the photo in this size")
    public String getMediaPhotoUrl() {
        return mediaPhotoUrl;
    }

    public void setMediaPhotoUrl(String mediaPhotoUrl) {
        this.mediaPhotoUrl = mediaPhotoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedMultimediaResolution feedMultimediaResolution = (FeedMultimediaResolution) o;
        return ObjectsCompat.equal(this.mediaPhotoUrl, feedMultimediaResolution.mediaPhotoUrl);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, matching what equals compares.
        return ObjectsCompat.hash(mediaPhotoUrl);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedMultimediaResolution {\n");
        sb.append("    mediaPhotoUrl: ").append(toIndentedString(mediaPhotoUrl)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A missing URL prints as null instead of throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
