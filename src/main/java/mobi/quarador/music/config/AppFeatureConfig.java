/*
 * Holds feature switches and limits. Gson fills each field only from the exact key named beside
 * it, which mixes snake_case keys such as auto_play_music with camelCase keys such as
 * goLiveEnable.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AppFeatureConfig {
    @Expose
    @SerializedName("is_show_iap_confirm_dialog")
    public boolean isShowIapConfirmDialog;

    @Expose
    @SerializedName("spotify_client_id")
    public String spotifyClientId;

    /**
     * The switches are plain ints, not booleans: an absent key gives 0, and any other number, for
     * example 2, passes through unchanged.
     */
    @Expose
    @SerializedName("enable_location_permission")
    public int enableLocationPermission;

    @Expose
    @SerializedName("auto_play_music")
    public int autoPlayMusic;

    @Expose
    @SerializedName("auto_play_video")
    public int autoPlayVideo;

    @Expose
    @SerializedName("enable_music_tab")
    public int enableMusicTab;

    @Expose
    @SerializedName("goLiveEnable")
    public int goLiveEnable;

    @Expose
    @SerializedName("videoUploadDuration")
    public int videoUploadDuration;

    /**
     * This field has no getter, so it is read through the public field.
     */
    @Expose
    @SerializedName("fanfeed_quota")
    public boolean fanFeedQuota;

    /**
     * This is private, so only getAutoPlayMusicSwitchEndtime exposes it; it reads 0 when the key
     * is absent.
     */
    @Expose
    @SerializedName("autoPlayMusicSwitchEndtime")
    private long autoPlayMusicSwitchEndtime;


    public final int getEnableLocationPermission() {
        return enableLocationPermission;
    }

    public final String getSpotifyClientId() {
        return spotifyClientId;
    }

    public final int getAutoPlayMusic() {
        return autoPlayMusic;
    }

    public final int getAutoPlayVideo() {
        return autoPlayVideo;
    }

    public final long getAutoPlayMusicSwitchEndtime() {
        return autoPlayMusicSwitchEndtime;
    }

    public final int getGoLiveEnable() {
        return goLiveEnable;
    }

    public final int getVideoUploadDuration() {
        return videoUploadDuration;
    }

    public final boolean isShowIapConfirmDialog() {
        return isShowIapConfirmDialog;
    }

    public final int getEnableMusicTab() {
        return enableMusicTab;
    }
}
