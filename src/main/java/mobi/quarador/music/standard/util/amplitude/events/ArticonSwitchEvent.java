package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports "ArticonSwitch" with the stored Status and OffFrom values.
 */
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

    public final void sendEvent() {
        try {
            payload.setEventProperties(new JSONObject());
            payload.setEventName("ArticonSwitch");
            String status = getStringValue("Status");
            payload.getEventProperties().put("Status", status);
            String offFrom = getStringValue("OffFrom");
            payload.getEventProperties().put("OffFrom", offFrom);
            // Both properties are filled first but logged only when both are non-empty; nothing is
            // cleared, so the same values go out again on the next call.
            if (isNotEmpty(offFrom) && isNotEmpty(status)) {
                logEvent(payload.getEventName(), payload.getEventProperties());
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("ArticonSwitch", "send = " + e);
        }
    }
}
