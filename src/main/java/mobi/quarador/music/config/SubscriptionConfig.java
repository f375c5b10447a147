/*
 * Holds the subscription switches and SKU; subsSku is private and read only through getSubsSku,
 * and both booleans read false when their keys are absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class SubscriptionConfig {
    @Expose
    @SerializedName("enable")
    public boolean enable;

    @Expose
    @SerializedName("subsSku")
    private String subsSku;

    @Expose
    @SerializedName("enable_subscription_button")
    public boolean enableSubscriptionButton;

    public final boolean isEnable() {
        return enable;
    }

    public final String getSubsSku() {
        return subsSku;
    }

    public final boolean isEnableSubscriptionButton() {
        return enableSubscriptionButton;
    }
}
