/*
 * Holds the browse and refresh Integers of an ad rule's trigger section, each null when its key is
 * absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TriggerConfig {
    // Browse and refresh trigger.
    @Expose
    @SerializedName("browse")
    public Integer browse;

    @Expose
    @SerializedName("refresh")
    public Integer refresh;
}
