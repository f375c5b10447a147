/*
 * Reports an articon on/off change as the "ArticonSwitch" event with the stored "Status" and
 * "OffFrom" strings. Both strings must be present for the event to be logged.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticonSwitchEvent extends AmplitudeEventBase {
    private static ArticonSwitchEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static ArticonSwitchEvent getInstance() {
        if (instance == null) {
            synchronized (ArticonSwitchEvent.class) {
                if (instance == null) {
                    instance = new ArticonSwitchEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "ArticonSwitch";
            String status = getStringValue("Status");
            // Properties are filled in before the check. If either value is missing, the built
            // object is dropped, because the next send starts a fresh JSONObject.
            payload.properties.put("Status", status);
            String offFrom = getStringValue("OffFrom");
            payload.properties.put("OffFrom", offFrom);
            // Neither stored value is cleared here, so repeated sends report the same status until
            // the stored strings change.
            if (hasValue(offFrom) && hasValue(status)) {
                logEvent(payload.eventName, payload.properties);
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("ArticonSwitch", "send = " + e);
        }
    }
}
