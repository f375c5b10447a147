/*
 * Reports which channel the user came from as the "ArticonComeFrom" event, using the string stored
 * under "ComeFromChannel", then blanks that entry. A lazily created singleton holds one reusable
 * payload whose fields are overwritten on every send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticonComeFromEvent extends AmplitudeEventBase {
    private static ArticonComeFromEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static ArticonComeFromEvent getInstance() {
        if (instance == null) {
            synchronized (ArticonComeFromEvent.class) {
                if (instance == null) {
                    instance = new ArticonComeFromEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "ArticonComeFrom";
            payload.key = "ComeFromChannel";
            // The key and the property share the name "ComeFromChannel", so the stored value
            // passes through unchanged. For example, a stored "push" is sent as
            // {"ComeFromChannel": "push"}.
            payload.value = getStringValue(payload.key);
            if (hasValue(payload.value)) {
                payload.properties.put(payload.key, payload.value);
                logEvent(payload.eventName, payload.properties);
                // Because the entry is cleared after logging, a second send with no new channel
                // logs nothing.
                SysApplication.sharedStringMap.put(payload.key, "");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("ArticonComeFrom", "send = " + e);
        }
    }
}
