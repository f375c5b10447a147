package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports "Ad_Click" with the pid stored under "Ad_Click_pid", sent as the property "pid".
 */
public final class AdClickEvent extends AmplitudeEventBase {
    private static AdClickEvent instance = new AdClickEvent();
    private final String eventName = "Ad_Click";
    private EventPayload payload = new EventPayload(this);

    private AdClickEvent() {

    }

    public static AdClickEvent getInstance() {
        return instance;
    }

    public final void sendEvent() {
        try {
            payload.setEventProperties(new JSONObject());
            payload.setEventName("Ad_Click");
            payload.setKeyName("pid");
            payload.setValue(getStringValue("Ad_Click_pid"));
            // No stored pid means no event; clearing it after logging keeps one click from being
            // sent twice.
            if (isNotEmpty(payload.getValue())) {
                payload.getEventProperties().put(payload.getKeyName(), payload.getValue());
                logEvent(payload.getEventName(), payload.getEventProperties());
                SysApplication.amplitudeValues.put("Ad_Click_pid", "");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("Ad_Click", "send = " + e);
        }
    }
}
