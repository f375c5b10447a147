/*
 * Holds the settings that ConfigManager returns from getPubnubConfig: an int switch under
 * is_pubnub, which is 0 when absent, plus the subscribe and publish key strings.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PubNubConfig {
    @Expose
    @SerializedName("is_pubnub")
    public int isPubnub;

    @Expose
    @SerializedName("subscribeKey")
    public String subscribeKey;

    @Expose
    @SerializedName("publishKey")
    public String publishKey;

    public final int getIsPubnub() {
        return isPubnub;
    }

    public final String getPublishKey() {
        return publishKey;
    }

    public final String getSubscribeKey() {
        return subscribeKey;
    }
}
