/*
 * Holds the feed settings that ConfigManager returns from getFeedItemConfig.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AdsConfig {
    @Expose
    @SerializedName("ads_key_android")
    public String adsKeyAndroid;

    @Expose
    @SerializedName("superstar_length")
    public Integer superstarLength;

    /**
     * This is a primitive boolean, so an absent key reads as false, while the Integer fields stay
     * null.
     */
    @Expose
    @SerializedName("is_hide_other_fans_superstar_number")
    public boolean isHideOtherFansSuperstarNumber;

    @Expose
    @SerializedName("boost_accelerate")
    public Integer boostAccelerate;

    @Expose
    @SerializedName("page_size")
    public Integer pageSize;

    @Expose
    @SerializedName("fanfeed_page_size")
    public Integer fanFeedPageSize;
}
