package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A sign-in: the provider and the token it issued.
 */
@ApiModel(description = "A sign-in: the provider and the token it issued.")
public class ServiceTicketRequest {

    @SerializedName("provider")
    private String provider = null;

    @SerializedName("token")
    private String token = null;

    public ServiceTicketRequest provider(String provider) {
        this.provider = provider;
        return this;
    }

    /**
     * FACEBOOK, GOOGLE, ACCOUNT_KIT or MEMBERSHIP
     * @return provider
     **/
    @ApiModelProperty(value = "FACEBOOK, GOOGLE, ACCOUNT_KIT or MEMBERSHIP")
    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public ServiceTicketRequest token(String token) {
        this.token = token;
        return this;
    }

    /**
     * the token the provider issued
     * @return token
     **/
    @ApiModelProperty(value = "the token the provider issued")
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceTicketRequest serviceTicketRequest = (ServiceTicketRequest) o;
        return ObjectsCompat.equal(this.provider, serviceTicketRequest.provider) &&
                ObjectsCompat.equal(this.token, serviceTicketRequest.token);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(provider, token);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ServiceTicketRequest {\n");
        sb.append("    provider: ").append(toIndentedString(provider)).append("\n");
        sb.append("    token: ").append(toIndentedString(token)).append("\n");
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
