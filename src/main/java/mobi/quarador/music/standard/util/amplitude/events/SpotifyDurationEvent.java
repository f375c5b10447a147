/*
 * Logs a "Spotify_Duration" event holding one integer duration, foreground or background, and
 * resets only the key it used. Foreground wins when both pass hasNumberValue, so the background
 * value waits for a later send. The durationSource field records which one was chosen during the
 * call. "Unpredictable" means neither value was usable, and then nothing is sent or reset.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SpotifyDurationEvent extends AmplitudeEventBase {
    private static SpotifyDurationEvent instance = null;
    private EventPayload helper;
    /**
     * Holds "Foreground", "Background" or "Unpredictable" from the latest send; each call
     * overwrites it before reading it.
     */
    private String durationSource;

    public SpotifyDurationEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SpotifyDurationEvent getInstance() {
        if (instance == null) {
            synchronized (SpotifyDurationEvent.class) {
                if (instance == null) {
                    instance = new SpotifyDurationEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "Spotify_Duration";
            // Removing the three-character "SD_" prefix gives the property names "Foreground" and
            // "Background".
            String Foreground = "SD_Foreground".substring(3);
            String Background = "SD_Background".substring(3);

            String foreground = getNumberValue("SD_Foreground");
            String background = getNumberValue("SD_Background");

            // Example: SD_Foreground "120" and SD_Background "30" log {"Foreground":120}. Only
            // SD_Foreground is then set to "0", and the 30 stays in place.
            if (hasNumberValue(foreground)) {
                this.helper.properties.put(Foreground, Integer.parseInt(foreground));
                this.durationSource = Foreground;
            } else if (hasNumberValue(background)) {
                this.helper.properties.put(Background, Integer.parseInt(background));
                this.durationSource = Background;
            } else {
                this.durationSource = "Unpredictable";
            }

            // Logging and resetting happen only when one of the two durations was chosen above.
            if(!"Unpredictable".equals(this.durationSource)) {
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                if (Foreground.equals(this.durationSource)) {
                    SysApplication.sharedStringMap.put("SD_Foreground", "0");
                } else if (Background.equals(this.durationSource)) {
                    SysApplication.sharedStringMap.put("SD_Background", "0");
                } else {
                    SysApplication.sharedStringMap.put("SD_Foreground", "0");
                    SysApplication.sharedStringMap.put("SD_Background", "0");
                }
            }
        }catch (Exception eg) {
            Log.e("Spotify_Duration", "send = " + eg);
        }
    }
}
