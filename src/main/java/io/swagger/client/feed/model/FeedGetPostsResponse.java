/*
 * Carries a page of feed posts along with a result code and message, with Gson mapping each field
 * from the JSON key named in its annotation. Unlike the comment page, it offers only plain setters
 * and no fluent ones. equals, hashCode and toString all walk the same three fields in the same
 * order.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A page of feed posts.
 */
@ApiModel(description = "A page of feed posts.")
public class FeedGetPostsResponse {

    /**
     * Boxed so an absent code stays null, distinct from any real value; unboxing it unchecked
     * throws.
     */
    @SerializedName("code")
    private Integer code = null;

    @SerializedName("data")
    private List<FeedPost> data = null;

    @SerializedName("message")
    private String message = null;

    /**
     * the result code
     * @return code
     **/
    @ApiModelProperty(value = "the result code")
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public List<FeedPost> getData() {
        // Returns the live list, so editing it changes this response's equals and hashCode; that
        // matters while the object sits in a hash-based collection.
        return data;
    }

    public void setData(List<FeedPost> data) {
        this.data = data;
    }

    /**
     * the result message
     * @return message
     **/
    @ApiModelProperty(value = "the result message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedGetPostsResponse feedGetPostsResponse = (FeedGetPostsResponse) o;
        return ObjectsCompat.equal(this.code, feedGetPostsResponse.code) &&
                ObjectsCompat.equal(this.data, feedGetPostsResponse.data) &&
                ObjectsCompat.equal(this.message, feedGetPostsResponse.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so two equal pages always give the same
        // hash.
        return ObjectsCompat.hash(code, data, message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FeedGetPostsResponse {\n");
        sb.append("    code: ").append(toIndentedString(code)).append("\n");
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
        // A null message prints as the word null through toIndentedString instead of throwing.
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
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
