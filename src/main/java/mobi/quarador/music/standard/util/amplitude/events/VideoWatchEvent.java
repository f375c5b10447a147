/*
 * Logs a "VideoWatch" event for one playback sample, with the video id, tick, bitrate and a
 * network label derived from the device's current connection type. Each trackWatch call copies its
 * arguments into fields, builds a fresh payload and logs only when the tick is positive.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.eventQueue.NetworkType;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports "VideoWatch" from the arguments passed in, not from values stored in the shared value map.
 */
public final class VideoWatchEvent extends AmplitudeEventBase {
    private static VideoWatchEvent instance = new VideoWatchEvent();

    /**
     * These fields hold the last values passed to trackWatch. The code here only writes them.
     */
    private long videoId;
    private long tick;
    private long kbps;
    private EventPayload payload;

    private VideoWatchEvent() {

    }

    public static VideoWatchEvent getInstance() {
        return instance;
    }


    /**
     * A new EventPayload is created on each call instead of reusing a single instance across
     * sends.
     */
    public final void trackWatch(long videoId, long tick, long kbps) {
        this.videoId = videoId;
        this.tick = tick;
        this.kbps = kbps;
        try {
            payload = new EventPayload(this);
            payload.properties = new JSONObject();
            payload.eventName = "VideoWatch";
            // Samples with a tick of zero or less are dropped without logging.
            if (hasValue(String.valueOf(videoId)) && tick > 0) {
                payload.properties.put("videoID", videoId);
                payload.properties.put("tick", tick);
                payload.properties.put("kbps", kbps);
                payload.properties.put("NetworkType", getNetworkId());
                logEvent(payload.eventName, payload.properties);
            }
        } catch (Exception e) {
            Log.e("VideoWatch", "send = " + e);
        }
    }

    /**
     * Maps the connection code to a label and falls back to "Wired" for any code other than 1 or
     * 2.
     */
    private String getNetworkId() {
        String returnString = "Wired";
        // 1 is Wi-Fi, 2 is a mobile carrier connection
        switch (NetworkType.getNetworkType(SysApplication.getInstance().getApplicationContext())) {
            case 1:
                returnString = "Wifi";
                break;
            case 2: {
                returnString = "Carrier";
                break;
            }
        }
        return returnString;
    }
}
