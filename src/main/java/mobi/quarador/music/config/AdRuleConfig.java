/*
 * Holds one ad rule as Gson maps it from JSON keys such as pid, start, freq and rate, along with
 * nested trigger and invalid sections that have no getters.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class AdRuleConfig {
    @Expose
    @SerializedName("pid")
    public String pid;

    @Expose
    @SerializedName("uiid")
    public String uiid;

    @Expose
    @SerializedName("start")
    public Integer start;

    @Expose
    @SerializedName("freq")
    public Integer freq;

    @Expose
    @SerializedName("rate")
    public Double rate;

    /**
     * Starts empty, and Gson keeps the initializer through the implicit no-arg constructor, so
     * JSON without this key gives an empty list rather than null.
     */
    @Expose
    @SerializedName("network")
    public List<String> network = new ArrayList<>();

    @Expose
    @SerializedName("type")
    public List<String> type = new ArrayList<>();

    @Expose
    @SerializedName("trigger")
    public TriggerConfig trigger;

    @Expose
    @SerializedName("invalid")
    public InvalidConfig invalid;

    public final String getPid() {
        return pid;
    }

    public final String getUiid() {
        return uiid;
    }

    /**
     * start, freq and rate are boxed and return null when their keys are absent, so callers must
     * check before unboxing.
     */
    public final Integer getStart() {
        return start;
    }

    public final Integer getFreq() {
        return freq;
    }

    public final Double getRate() {
        return rate;
    }

    public final List<String> getNetwork() {
        return network;
    }

    public final List<String> getType() {
        return type;
    }
}
