/*
 * Describes the text of a post, comment or reply along with its translation state, with Gson
 * filling each field from the JSON key named in its annotation. message is the source text and
 * locale is its language; translatedMessage holds the version for the user, and translationToggle
 * records which of the two is shown. macroArguments supplies values for macros in the text. Only
 * message has a fluent setter; the other fields use plain setters. equals, hashCode and toString
 * all cover the same five fields.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The text of a post, comment or reply.
 */
@ApiModel(description = "The text of a post, comment or reply.")
public class FeedMessageContext {

    @SerializedName("message")
    private String message = null;

    /**
     * Values are typed Object, so under Gson's default object handling a JSON number arrives as a
     * Double (for example, 3 reads as 3.0) and a nested object arrives as a map; callers must cast
     * accordingly.
     */
    @SerializedName("macroArguments")
    private Map<String, Object> macroArguments = null;

    @SerializedName("locale")
    private String locale = null;

    @SerializedName("translatedMessage")
    private String translatedMessage = null;

    /**
     * The only field with a non-null start value: a body without this key keeps false, while an
     * explicit JSON null sets it to null, so unboxing still needs a check.
     */
    @SerializedName("translationToggle")
    private Boolean translationToggle = false;

    /**
     * Returns this so the text can be set in a chain, for example new
     * FeedMessageContext().message(m).
     */
    public FeedMessageContext message(String message) {
        this.message = message;
        return this;
    }

    /**
     * the text
     * @return message
     **/
    @ApiModelProperty(value = "the text")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * the values of the macros in the text
     * @return macroArguments
     **/
    @ApiModelProperty(value = "the values of the macros in the text")
    public Map<String, Object> getMacroArguments() {
        // Returns the stored map itself, so caller edits change this object's equality and hash.
        return macroArguments;
    }

    public void setMacroArguments(Map<String, Object> macroArguments) {
        this.macroArguments = macroArguments;
    }

    /**
     * the language of the text
     * @return locale
     **/
    @ApiModelProperty(value = "the language of the text")
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * the text in the language of the user
     * @return translatedMessage
     **/
    @ApiModelProperty(value = "the text in the language of the user")
    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    /**
     * whether the translation is shown
     * @return translationToggle
     **/
    @ApiModelProperty(value = "whether the translation is shown")
    public Boolean getTranslationToggle() {
        return translationToggle;
    }

    public void setTranslationToggle(Boolean translationToggle) {
        this.translationToggle = translationToggle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedMessageContext feedMessageContext = (FeedMessageContext) o;
        // The map is compared as a whole, so the order of its entries does not matter, only its
        // key-value pairs.
        return ObjectsCompat.equal(this.message, feedMessageContext.message) &&
                ObjectsCompat.equal(this.macroArguments, feedMessageContext.macroArguments) &&
                ObjectsCompat.equal(this.locale, feedMessageContext.locale) &&
                ObjectsCompat.equal(this.translatedMessage, feedMessageContext.translatedMessage) &&
                ObjectsCompat.equal(this.translationToggle, feedMessageContext.translationToggle);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(message, macroArguments, locale, translatedMessage, translationToggle);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedMessageContext {\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    macroArguments: ").append(toIndentedString(macroArguments)).append("\n");
        sb.append("    locale: ").append(toIndentedString(locale)).append("\n");
        sb.append("    translatedMessage: ").append(toIndentedString(translatedMessage)).append("\n");
        // When the JSON has no such key, this line prints false rather than null, because of the
        // field's start value.
        sb.append("    translationToggle: ").append(toIndentedString(translationToggle)).append("\n");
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
