/*
 * Reports a visit to the superstar fan board as the "Superstar_Board" event with a "Times"
 * property, then blanks the stored "SUPERSTAR_FANBOARD" flag. The lazily created singleton
 * overwrites one payload on each send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SuperstarBoardEvent extends AmplitudeEventBase {
    private static SuperstarBoardEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SuperstarBoardEvent getInstance() {
        if (instance == null) {
            synchronized (SuperstarBoardEvent.class) {
                if (instance == null) {
                    instance = new SuperstarBoardEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Superstar_Board";
            payload.key = "Times";
            payload.value = getStringValue("SUPERSTAR_FANBOARD");
            // Only the exact string "1" qualifies, so the parsed Times value is always 1. Any
            // other stored value is ignored and left in place.
            if (hasValue(payload.value) && "1".equals(payload.value)) {
                payload.properties.put(payload.key, Integer.parseInt(payload.value));
                logEvent(payload.eventName, payload.properties);
                SysApplication.sharedStringMap.put("SUPERSTAR_FANBOARD", "");
            }
        } catch (Exception e) {
            // This catches every exception, so a failure is logged under the event name and send
            // returns normally.
            Log.e("Superstar_Board", "send = " + e);
        }
    }
}
