/*
 * Sends one "Ad_Click" analytics event carrying the ad id stored under "Ad_Click_pid". It then
 * clears that stored id so the same click is not reported twice. The single instance is created
 * when the class loads and is reused for every send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdClickEvent extends AmplitudeEventBase {
    private static AdClickEvent instance = new AdClickEvent();
    private final String eventName = "Ad_Click";
    private EventPayload payload = new EventPayload(this);

    private AdClickEvent() {

    }

    public static AdClickEvent getInstance() {
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Ad_Click";
            payload.key = "pid";
            // The id is read from "Ad_Click_pid" but sent under the property "pid". When no value
            // is present, nothing is logged and nothing is cleared.
            payload.value = getStringValue("Ad_Click_pid");
            if (hasValue(payload.value)) {
                payload.properties.put(payload.key, payload.value);
                logEvent(payload.eventName, payload.properties);
                SysApplication.sharedStringMap.put("Ad_Click_pid", "");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("Ad_Click", "send = " + e);
        }
    }
}
