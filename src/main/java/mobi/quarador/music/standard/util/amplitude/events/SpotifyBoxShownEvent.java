/*
 * Logs a "SpotifyBoxShown" event whose single "source" property is the SPOTIFY_SOURCE value read
 * as an integer, then stores "0" under that key. The shared instance reuses one EventPayload and
 * replaces its properties on each call.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SpotifyBoxShownEvent extends AmplitudeEventBase {
    private static SpotifyBoxShownEvent instance = null;
    private EventPayload helper;

    public SpotifyBoxShownEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SpotifyBoxShownEvent getInstance() {
        if (instance == null) {
            synchronized (SpotifyBoxShownEvent.class) {
                if (instance == null) {
                    instance = new SpotifyBoxShownEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "SpotifyBoxShown";
            this.helper.key = "source";
            // A value that is not an integer throws and is caught below, so nothing is logged.
            // Only 0 to 3 are accepted; any other number returns early without logging or
            // resetting the key. Example: "2" logs {"source":2}.
            int source = Integer.parseInt(getStringValue("SPOTIFY_SOURCE"));
            if (0 != source && 1 != source && 2 != source && 3 != source) {
                return;
            }
            this.helper.properties.put(this.helper.key, source);
            logEvent(this.helper.eventName, this.helper.properties);
            StringBuilder sb = new StringBuilder();
            sb.append("needs.eventProperties = ").append(this.helper.properties);
            SysApplication.sharedStringMap.put("SPOTIFY_SOURCE", "0");
        }catch (Exception eg) {
            Log.e("SpotifyBoxShown", "send = " + eg);
        }
    }
}
