/*
 * Describes one channel as returned in the lists of SubscribeApi: its name and two flags, each
 * bound by Gson to a JSON key. The flags are Boolean, so null stands for a key the answer left
 * out. equals and hashCode both cover all three fields, so a list of channels can be de-duplicated
 * in a HashSet.
 */
package io.swagger.client.rms.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import mobi.quarador.music.api.ObjectsCompat;

/**
 * A push channel of the app.
 */
@ApiModel(description = "A push channel of the app.")
public class ChannelInfo {

    @SerializedName("name")
    private String name = null;

    /**
     * Holds true, false or null; unboxing a null into a boolean throws NullPointerException.
     */
    @SerializedName("forPushNotification")
    private Boolean forPushNotification = null;

    @SerializedName("forArtist")
    private Boolean forArtist = null;

    /**
     * the channel name
     * @return name
     **/
    @ApiModelProperty(value = "the channel name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * whether the channel carries push notifications
     * @return forPushNotification
     **/
    @ApiModelProperty(value = "whether the channel carries push notifications")
    public Boolean getForPushNotification() {
        return forPushNotification;
    }

    public void setForPushNotification(Boolean forPushNotification) {
        this.forPushNotification = forPushNotification;
    }

    /**
     * whether only the artist listens on the channel
     * @return forArtist
     **/
    @ApiModelProperty(value = "whether only the artist listens on the channel")
    public Boolean getForArtist() {
        return forArtist;
    }

    public void setForArtist(Boolean forArtist) {
        this.forArtist = forArtist;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChannelInfo channelInfo = (ChannelInfo) o;
        // The name and both flags must all match, so two entries with the same name but a
        // different forArtist are distinct.
        return ObjectsCompat.equal(this.name, channelInfo.name) &&
                ObjectsCompat.equal(this.forPushNotification, channelInfo.forPushNotification) &&
                ObjectsCompat.equal(this.forArtist, channelInfo.forArtist);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal channels land in the same
        // hash bucket.
        return ObjectsCompat.hash(name, forPushNotification, forArtist);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChannelInfo {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    forPushNotification: ").append(toIndentedString(forPushNotification)).append("\n");
        sb.append("    forArtist: ").append(toIndentedString(forArtist)).append("\n");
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
        // A channel name with line breaks keeps its continuation lines indented four spaces:
        // "x\ny" prints as "x\n    y".
        return o.toString().replace("\n", "\n    ");
    }
}
