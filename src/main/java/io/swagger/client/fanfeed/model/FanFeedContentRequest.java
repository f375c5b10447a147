/*
 * Carries the body the client sends to create a post, comment or reply, mirroring FanFeedContent
 * but with a deeplink field in place of locale. Gson writes each field under its @SerializedName
 * key, and with default Gson settings fields left null are omitted from the JSON. Every field has
 * a chaining method returning this, so a request can be built in one expression, e.g. new
 * FanFeedContentRequest().type(3).article("text"). equals, hashCode and toString cover all four
 * fields.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The content of a new fan post, comment or reply.
 */
@ApiModel(description = "The content of a new fan post, comment or reply.")
public class FanFeedContentRequest {

    /**
     * Boxed, so leaving it unset keeps it null rather than sending 0.
     */
    @SerializedName("type")
    private Integer type = null;

    @SerializedName("article")
    private String article = null;

    /**
     * A String, not an object: media or sticker JSON must already be serialized into it, because
     * Gson writes a String field as one quoted JSON string value.
     */
    @SerializedName("metadata")
    private String metadata = null;

    @SerializedName("deeplink")
    private String deeplink = null;

    /**
     * Assigns and returns this; setType does the same assignment without returning, so either can
     * be used before the request is sent.
     */
    public FanFeedContentRequest type(Integer type) {
        this.type = type;
        return this;
    }

    /**
     * the content type: 1 video, 3 photo
     * @return type
     **/
    @ApiModelProperty(value = "the content type: 1 video, 3 photo")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public FanFeedContentRequest article(String article) {
        this.article = article;
        return this;
    }

    /**
     * the text
     * @return article
     **/
    @ApiModelProperty(value = "the text")
    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public FanFeedContentRequest metadata(String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * the JSON of the media or sticker
     * @return metadata
     **/
    @ApiModelProperty(value = "the JSON of the media or sticker")
    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Chaining form of setDeeplink; with default Gson settings, a null deeplink is left out of the
     * written JSON.
     */
    public FanFeedContentRequest deeplink(String deeplink) {
        this.deeplink = deeplink;
        return this;
    }

    /**
     * the link a tap opens
     * @return deeplink
     **/
    @ApiModelProperty(value = "the link a tap opens")
    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedContentRequest fanFeedContentRequest = (FanFeedContentRequest) o;
        // All four fields must match; two requests differing only in deeplink compare unequal.
        return ObjectsCompat.equal(this.type, fanFeedContentRequest.type) &&
                ObjectsCompat.equal(this.article, fanFeedContentRequest.article) &&
                ObjectsCompat.equal(this.metadata, fanFeedContentRequest.metadata) &&
                ObjectsCompat.equal(this.deeplink, fanFeedContentRequest.deeplink);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal requests on equal hash codes.
        return ObjectsCompat.hash(type, article, metadata, deeplink);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedContentRequest {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    article: ").append(toIndentedString(article)).append("\n");
        sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");
        // The deeplink prints as stored; a null value prints as the word null.
        sb.append("    deeplink: ").append(toIndentedString(deeplink)).append("\n");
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
        // Example: a metadata value "a\nb" is printed as "a\n    b", so its second line stays
        // under the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
