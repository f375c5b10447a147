/*
 * Holds the browse and refresh Integers of an ad rule's invalid section, each null when its key is
 * absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class InvalidConfig {
    // Browse and refresh invalid.
    @Expose
    @SerializedName("browse")
    public Integer browse;

    @Expose
    @SerializedName("refresh")
    public Integer refresh;
}
