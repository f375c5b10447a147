/*
 * Reports the super star search count as the "Super_star_search" event and then resets the counter
 * to "0". The lazily created singleton reuses one payload across sends.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports "Super_star_search" from the search counter stored under "sss_Times" in
 * SysApplication.sharedStringMap.
 */
public class SuperStarSearchEvent extends AmplitudeEventBase {
    private static SuperStarSearchEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SuperStarSearchEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarSearchEvent.class) {
                if (instance == null) {
                    instance = new SuperStarSearchEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        // These three steps run outside the try block, so any exception they throw reaches the
        // caller instead of the log.
        payload.properties = new JSONObject();
        payload.eventName = "Super_star_search";
        payload.value = getNumberValue("sss_Times");
        try {
            // Only the check, the put, the log and the reset are guarded. For example, a stored
            // "4" is sent as {"Times": 4}.
            if (hasNumberValue(payload.value)) {
                // the property is sent as "Times", without the "sss_" prefix
                payload.properties.put("sss_Times".substring("sss_".length()), Integer.parseInt(payload.value));
                logEvent(payload.eventName, payload.properties);
                // The counter is reset only after a successful log, so a count that fails the
                // check is kept.
                SysApplication.sharedStringMap.put("sss_Times", "0");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("Super_star_search", "send = " + e);
        }
    }
}
