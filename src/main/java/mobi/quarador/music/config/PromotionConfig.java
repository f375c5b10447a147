/*
 * Holds one promotion's campaign, start time, end time and URL, all kept as the raw JSON strings
 * with no parsing here.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PromotionConfig {
    @Expose
    @SerializedName("campaign")
    public String campaign;

    @Expose
    @SerializedName("start_time")
    public String startTime;

    @Expose
    @SerializedName("end_time")
    public String endTime;

    @Expose
    @SerializedName("url")
    public String url;

    @Override
    public final String toString() {
        // Every value is quoted, so a missing campaign prints as campaign='null' rather than being
        // left out.
        return "Promotion{" +
                "campaign='" + campaign + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public final String getCampaign() {
        return campaign;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getUrl() {
        return url;
    }
}
