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

    @SerializedName("ticket")
    private String ticket = null;

    @SerializedName("accessToken")
    private String accessToken = null;

    @SerializedName("apiKey")
    private String apiKey = null;

    @SerializedName("content")
    private ServiceTicketContent content = null;

    /**
     * the service ticket
     * @return ticket
     **/
    @ApiModelProperty(value = "the service ticket")
    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * the membership access token of the user
     * @return accessToken
     **/
    @ApiModelProperty(value = "the membership access token of the user")
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * the membership api key
     * @return apiKey
     **/
    @ApiModelProperty(value = "the membership api key")
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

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
        return ObjectsCompat.equal(this.ticket, serviceTicket.ticket) &&
                ObjectsCompat.equal(this.accessToken, serviceTicket.accessToken) &&
                ObjectsCompat.equal(this.apiKey, serviceTicket.apiKey) &&
                ObjectsCompat.equal(this.content, serviceTicket.content);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(ticket, accessToken, apiKey, content);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ServiceTicket {\n");
        sb.append("    ticket: ").append(toIndentedString(ticket)).append("\n");
        sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
        sb.append("    apiKey: ").append(toIndentedString(apiKey)).append("\n");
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
