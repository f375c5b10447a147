/*
 * Logs a "SpotifyBoxTap" event that carries the SPOTIFY_OPTION value as "option", then clears that
 * key. Only four exact option strings are sent. Any other value, including a different letter
 * case, is dropped and the stored value stays as it was. The shared instance reuses one
 * EventPayload whose properties are replaced on every send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SpotifyBoxTapEvent extends AmplitudeEventBase {
    private static SpotifyBoxTapEvent instance = null;
    private EventPayload helper;

    public SpotifyBoxTapEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock so only one is
     * built.
     */
    public static SpotifyBoxTapEvent getInstance() {
        if (instance == null) {
            synchronized (SpotifyBoxTapEvent.class) {
                if (instance == null) {
                    instance = new SpotifyBoxTapEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "SpotifyBoxTap";
            this.helper.key = "option";
            this.helper.value = getStringValue("SPOTIFY_OPTION");
            // The four names are matched with equals, so "Later" or " later" fail. The else branch
            // neither logs nor clears the key, so the same value is checked again on the next
            // send.
            if (hasValue(this.helper.value)
            	    && ("singin".equals(this.helper.value)
            	            || "drop".equals(this.helper.value)
            	            || "later".equals(this.helper.value)
            	            || "back".equals(this.helper.value))) {

                this.helper.properties.put(this.helper.key, this.helper.value);
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("SPOTIFY_OPTION", "");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("needs.value = ").append(this.helper.value);
            }
        }catch (Exception eg) {
            Log.e("SpotifyBoxTap", "send = " + eg);
        }
    }
}
