/*
 * Holds the JSON request body for a user search. Gson writes each field under the key named in its
 * SerializedName annotation. Callers fill the object with the chaining methods, which return this,
 * or with the plain setters, and may mix the two. equals, hashCode and toString all read the same
 * four fields in the same order, so a new field has to be added to all three.
 */
package io.swagger.client.baboon.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A user search by name.
 */
@ApiModel(description = "A user search by name.")
public class BaboonSearchQuery {

    /**
     * Every field starts null, so a query made with new carries no values until a chaining method
     * or setter assigns them.
     */
    @SerializedName("pattern")
    private String pattern = null;

    @SerializedName("limit")
    private Integer limit = null;

    @SerializedName("forumId")
    private String forumId = null;

    @SerializedName("offset")
    private Integer offset = null;

    /**
     * Assigns the pattern and returns this same object, so a whole query fits in one expression;
     * for example, new BaboonSearchQuery().pattern("ann").limit(20).offset(40) sets three fields
     * and leaves forumId null.
     */
    public BaboonSearchQuery pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    /**
     * the text the display name contains
     * @return pattern
     **/
    @ApiModelProperty(value = "the text the display name contains")
    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * limit is a boxed Integer, so null is possible and is kept apart from 0; nothing here checks
     * its sign or range.
     */
    public BaboonSearchQuery limit(Integer limit) {
        this.limit = limit;
        return this;
    }

    /**
     * the numbers of items to return
     * @return limit
     **/
    @ApiModelProperty(value = "the numbers of items to return")
    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public BaboonSearchQuery forumId(String forumId) {
        this.forumId = forumId;
        return this;
    }

    /**
     * name of the artist's forum
     * @return forumId
     **/
    @ApiModelProperty(value = "name of the artist's forum")
    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    /**
     * Together with limit, offset pages through the matches: with a limit of 20, the third page
     * uses offset 40, which is 2 × 20.
     */
    public BaboonSearchQuery offset(Integer offset) {
        this.offset = offset;
        return this;
    }

    /**
     * the number of items to skip
     * @return offset
     **/
    @ApiModelProperty(value = "the number of items to skip")
    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Two queries are equal only when they are exactly the same class and all four fields match
     * through ObjectsCompat.equal. Because the test uses getClass and not instanceof, an instance
     * of a subclass never equals a BaboonSearchQuery.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaboonSearchQuery baboonSearchQuery = (BaboonSearchQuery) o;
        return ObjectsCompat.equal(this.pattern, baboonSearchQuery.pattern) &&
                ObjectsCompat.equal(this.limit, baboonSearchQuery.limit) &&
                ObjectsCompat.equal(this.forumId, baboonSearchQuery.forumId) &&
                ObjectsCompat.equal(this.offset, baboonSearchQuery.offset);
    }

    /**
     * Hashes the same four fields that equals compares, so equal queries always give equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(pattern, limit, forumId, offset);
    }

    /**
     * Builds a multi-line debug string with one indented "name: value" line per field, for example
     * "    limit: 20", and prints "null" for any field that is not set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BaboonSearchQuery {\n");
        sb.append("    pattern: ").append(toIndentedString(pattern)).append("\n");
        sb.append("    limit: ").append(toIndentedString(limit)).append("\n");
        sb.append("    forumId: ").append(toIndentedString(forumId)).append("\n");
        sb.append("    offset: ").append(toIndentedString(offset)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value becomes the literal text "null", so o is never dereferenced. Otherwise
        // every newline in the value's text gains four spaces after it, so "a\nb" becomes "a\n
        // b" and the later lines sit under the field name.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
