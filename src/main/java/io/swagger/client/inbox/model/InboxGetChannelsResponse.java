/*
 * Wraps the list of channels under the JSON key "data", the response body that
 * InboxChannelApi.getChannels declares, with equals, hashCode and toString over that list. The
 * list starts null, so a body without "data" gives a null getData, not an empty list.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * The channels of the forum.
 */
@ApiModel(description = "The channels of the forum.")
public class InboxGetChannelsResponse {

    @SerializedName("data")
    private List<InboxChannel> data = null;

    /**
     * 
     * @return data
     **/
    @ApiModelProperty(value = "")
    public List<InboxChannel> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getData and
     * change equals and hashCode.
     */
    public void setData(List<InboxChannel> data) {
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
        InboxGetChannelsResponse inboxGetChannelsResponse = (InboxGetChannelsResponse) o;
        return ObjectsCompat.equal(this.data, inboxGetChannelsResponse.data);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class InboxGetChannelsResponse {\n");
        // Prints the list's own toString, and toIndentedString indents any line breaks inside it
        // by four spaces.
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
        return o.toString().replace("\n", "\n    ");
    }
}
