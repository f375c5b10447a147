/*
 * Holds the decoded response of a user search. Gson fills the results list from the JSON key
 * "results", and equals, hashCode and toString all work from that one list.
 */
package io.swagger.client.baboon.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The users found by a search.
 */
@ApiModel(description = "The users found by a search.")
public class BaboonSearchResult {

    /**
     * Stays null when the response has no "results" key, so callers have to tell a missing list
     * apart from an empty one.
     */
    @SerializedName("results")
    private List<BaboonUser> results = null;

    /**
     * 
     * @return results
     **/
    @ApiModelProperty(value = "")
    public List<BaboonUser> getResults() {
        return results;
    }

    public void setResults(List<BaboonUser> results) {
        this.results = results;
    }

    /**
     * Compares only the results list, through ObjectsCompat.equal, after ruling out null and any
     * other class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaboonSearchResult baboonSearchResult = (BaboonSearchResult) o;
        return ObjectsCompat.equal(this.results, baboonSearchResult.results);
    }

    @Override
    public int hashCode() {
        // Hashes the same single list that equals compares, which keeps the two consistent.
        return ObjectsCompat.hash(results);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BaboonSearchResult {\n");
        // The list's text can span several lines, and toIndentedString shifts each later line four
        // spaces right so it nests under "results:".
        sb.append("    results: ").append(toIndentedString(results)).append("\n");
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
