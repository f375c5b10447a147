/*
 * Sends the "Broadcast" event with a Times property when the shared BROADCAST value is exactly
 * "1". It uses the same lazily created instance and reused payload as the other events. Unlike the
 * counter events, it does not reset the stored value after logging.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class BroadcastEvent extends AmplitudeEventBase {

    private static BroadcastEvent instance;
    private EventPayload params;

    public BroadcastEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked singleton; the class lock is taken only while the instance is still null.
     */
    public static BroadcastEvent getInstance() {
        if (instance == null) {
            synchronized (BroadcastEvent.class) {
                if (instance == null) {
                    instance = new BroadcastEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Broadcast";
            params.key = "Times";
            params.value =  getStringValue("BROADCAST");
            // Only "1" qualifies; a value of "2" or an empty value logs nothing. The parse then
            // always yields the integer 1.
            if (hasValue(params.value) && "1".equals(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
            } else {
                new StringBuilder("needs.value = ").append(String.valueOf(params.value));
            }
        } catch (Exception e) {
            // Every exception type is caught here and logged under "Broadcast".
            Log.e("Broadcast", "send = " + e);
        }
    }
}
