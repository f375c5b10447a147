/*
 * Holds three Integer limits read from cool_down_time, content_limit and
 * content_limit_cooling_time.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ContentLimitConfig {
    // For cool down + content limit.

    @Expose
    @SerializedName("cool_down_time")
    public Integer coolDownTime;

    @Expose
    @SerializedName("content_limit")
    public Integer contentLimit;

    @Expose
    @SerializedName("content_limit_cooling_time")
    public Integer contentLimitCoolingTime;

    /**
     * Each getter returns null when its key is missing, so check before unboxing.
     */
    public final Integer getCoolDownTime() {
        return coolDownTime;
    }

    public final Integer getContentLimit() {
        return contentLimit;
    }

    public final Integer getContentLimitCoolingTime() {
        return contentLimitCoolingTime;
    }
}
