/*
 * Sends "ClicksNotzzPagePlayer" with the NotzzPlay and NotzzPause counters from the shared string
 * map. send logs when at least one counter is numeric, includes only the numeric ones as integers,
 * and afterwards resets both to "0". getInstance returns one instance created on first use, whose
 * payload is rebuilt on each call.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ClicksNotzzPagePlayerEvent extends AmplitudeEventBase {

    private static ClicksNotzzPagePlayerEvent instance;
    private EventPayload params;

    public ClicksNotzzPagePlayerEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked locking; the inner null check stops a second instance when threads race on
     * the first call.
     */
    public static ClicksNotzzPagePlayerEvent getInstance() {
        if (instance == null) {
            synchronized (ClicksNotzzPagePlayerEvent.class) {
                if (instance == null) {
                    instance = new ClicksNotzzPagePlayerEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "ClicksNotzzPagePlayer";
            // The outer test decides whether anything is sent, and the inner tests decide which
            // keys go in. For example, NotzzPlay "3" with a non-numeric NotzzPause sends only
            // NotzzPlay=3.
            if (hasNumberValue(getStringValue("NotzzPlay")) ||
                    hasNumberValue(getStringValue("NotzzPause") )) {
                if (hasNumberValue(getStringValue("NotzzPlay"))) {
                    params.properties.put("NotzzPlay", Integer.parseInt(getStringValue("NotzzPlay")));
                }
                if (hasNumberValue(getStringValue("NotzzPause"))) {
                    params.properties.put("NotzzPause", Integer.parseInt(getStringValue("NotzzPause")));
                }
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // reset values
                SysApplication.sharedStringMap.put("NotzzPlay", "0");
                // Both counters are reset together, even when only one of them was sent.
                SysApplication.sharedStringMap.put("NotzzPause", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // Only JSON and null-pointer failures are caught and logged. The counters are kept if
            // one occurs before the reset.
            Log.e("ClicksNotzzPagePlayer", "send = " + e);
        }
    }
}
