/*
 * Wraps the one ServiceTicketContent that Gson reads from the JSON key "content"; the ticket's
 * claims live in that nested object. Equality and hash rest only on content through ObjectsCompat.
 * They therefore depend on ServiceTicketContent's own equals and hashCode, which compare its three
 * flags.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A service ticket: the token that the feed, inbox, device and membership services take.
 */
@ApiModel(description = "A service ticket: the token that the feed, inbox, device and membership services take.")
public class ServiceTicket {

    /**
     * Null until it is set, or until the JSON brings a "content" key.
     */
    @SerializedName("content")
    private ServiceTicketContent content = null;

    /**
     * 
     * @return content
     **/
    @ApiModelProperty(value = "")
    public ServiceTicketContent getContent() {
        return content;
    }

    public void setContent(ServiceTicketContent content) {
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceTicket serviceTicket = (ServiceTicket) o;
        return ObjectsCompat.equal(this.content, serviceTicket.content);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(content);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ServiceTicket {\n");
        // content's toString spans several lines, so toIndentedString shifts those lines right to
        // nest its block under this one.
        sb.append("    content: ").append(toIndentedString(content)).append("\n");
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
