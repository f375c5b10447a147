/*
 * Sends "ClicksPlayer" with up to four player button counters, Play, Pause, Forward and Previous,
 * taken from the shared string map. send first checks whether any counter is numeric, adds each
 * numeric one as an integer, and logs the event. It then resets all four to "0", so each batch of
 * clicks is reported once. getInstance returns one instance created on first use.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ClicksPlayerEvent extends AmplitudeEventBase {

    private static ClicksPlayerEvent instance;
    private EventPayload params;

    public ClicksPlayerEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked creation; the class lock is only taken while the instance is still null.
     */
    public static ClicksPlayerEvent getInstance() {
        if (instance == null) {
            synchronized (ClicksPlayerEvent.class) {
                if (instance == null) {
                    instance = new ClicksPlayerEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "ClicksPlayer";
            // The event is sent if any one of the four counters passes. For example, a numeric
            // Forward of "2" with the others non-numeric sends only Forward=2.
            if (hasNumberValue(getStringValue("Play")) ||
                    hasNumberValue(getStringValue("Pause")) ||
                    hasNumberValue(getStringValue("Forward")) ||
                    hasNumberValue(getStringValue("Previous"))) {
                // Each key is checked again on its own, so counters with non-numeric values are
                // left out of the properties.
                if (hasNumberValue(getStringValue("Play"))) {
                    params.properties.put("Play", Integer.parseInt(getStringValue("Play")));
                }
                if (hasNumberValue(getStringValue("Pause"))) {
                    params.properties.put("Pause", Integer.parseInt(getStringValue("Pause")));
                }
                if (hasNumberValue(getStringValue("Forward"))) {
                    params.properties.put("Forward", Integer.parseInt(getStringValue("Forward")));
                }
                if (hasNumberValue(getStringValue("Previous"))) {
                    params.properties.put("Previous", Integer.parseInt(getStringValue("Previous")));
                }
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("Play", "0");
                // All four counters are reset after logging, including ones that were not sent.
                SysApplication.sharedStringMap.put("Pause", "0");
                SysApplication.sharedStringMap.put("Forward", "0");
                SysApplication.sharedStringMap.put("Previous", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // JSON and null-pointer failures are logged. The counters stay as they were if the
            // failure comes before the resets.
            Log.e("ClicksPlayer", "send = " + e);
        }
    }
}
