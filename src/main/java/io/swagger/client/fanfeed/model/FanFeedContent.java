/*
 * Holds the body shared by posts, comments and replies: a numeric type, the text, a metadata
 * string and a locale, each bound to its JSON key by Gson. Every field except locale has both a
 * chaining method that returns this and a void setter, so a value can be built in one expression
 * such as new FanFeedContent().type(3).article("hi"). metadata is kept as a raw string; nothing
 * here parses it. equals, hashCode and toString cover all four fields.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The content of a fan post, comment or reply.
 */
@ApiModel(description = "The content of a fan post, comment or reply.")
public class FanFeedContent {

    /**
     * An Integer rather than an enum, so any number the server sends is kept as received; nothing
     * here rejects values outside those listed in the getter's description.
     */
    @SerializedName("type")
    private Integer type = null;

    @SerializedName("article")
    private String article = null;

    /**
     * A plain String: any JSON inside it stays unparsed text until a caller decodes it.
     */
    @SerializedName("metadata")
    private String metadata = null;

    @SerializedName("locale")
    private String locale = null;

    /**
     * Assigns and returns this for chaining; setType does the same assignment but returns nothing.
     */
    public FanFeedContent type(Integer type) {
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

    /**
     * Chaining form of setArticle; both overwrite the field, including with null.
     */
    public FanFeedContent article(String article) {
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

    public FanFeedContent metadata(String metadata) {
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
     * the language of the text
     * @return locale
     **/
    @ApiModelProperty(value = "the language of the text")
    public String getLocale() {
        return locale;
    }

    /**
     * Locale has no chaining method, so a chained build must end and call setLocale separately.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FanFeedContent fanFeedContent = (FanFeedContent) o;
        // All four fields take part, so the same text tagged with two different locales gives two
        // unequal contents.
        return ObjectsCompat.equal(this.type, fanFeedContent.type) &&
                ObjectsCompat.equal(this.article, fanFeedContent.article) &&
                ObjectsCompat.equal(this.metadata, fanFeedContent.metadata) &&
                ObjectsCompat.equal(this.locale, fanFeedContent.locale);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, in the same order.
        return ObjectsCompat.hash(type, article, metadata, locale);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FanFeedContent {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    article: ").append(toIndentedString(article)).append("\n");
        // metadata prints raw; any newlines inside it get the four-space indent from
        // toIndentedString, like a nested object's output.
        sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");
        sb.append("    locale: ").append(toIndentedString(locale)).append("\n");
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
