/*
 * Wraps a translated text: Gson reads the JSON key "data" into one FeedMessageContext, which
 * carries both the source and the translated message. Equality, hashing and the debug string
 * depend only on that object, so they change whenever its own fields change.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A translated text.
 */
@ApiModel(description = "A translated text.")
public class FeedGetTranslationResponse {

    /**
     * Null until set or deserialized; an absent key leaves it null.
     */
    @SerializedName("data")
    private FeedMessageContext data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public FeedMessageContext getData() {
        return data;
    }

    public void setData(FeedMessageContext data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedGetTranslationResponse feedGetTranslationResponse = (FeedGetTranslationResponse) o;
        // Passes the nested object to ObjectsCompat.equal, so its own comparison of all five
        // fields, including translationToggle, decides the result.
        return ObjectsCompat.equal(this.data, feedGetTranslationResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedGetTranslationResponse {\n");
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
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
        // A null data prints as null, not as an exception.
        return o.toString().replace("\n", "\n    ");
    }
}
