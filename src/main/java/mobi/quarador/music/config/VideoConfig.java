/*
 * Holds two int limits read from video_record_sec and video_upload_sec; each reads 0 when its key
 * is missing.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VideoConfig {
    @Expose
    @SerializedName("video_record_sec")
    public int videoRecordSec;

    @Expose
    @SerializedName("video_upload_sec")
    public int videoUploadSec;

    public final int getVideoRecordSec() {
        return videoRecordSec;
    }

    public final int getVideoUploadSec() {
        return videoUploadSec;
    }
}
