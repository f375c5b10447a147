/*
 * Reports the number of right or left swipes, read under "NumOfSwipeRightOrLeft", as the
 * "Swipe_RightLeft" event, then resets the count to "0". The lazily created singleton keeps one
 * payload that each send overwrites.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipeRightLeftEvent extends AmplitudeEventBase {
    private static SwipeRightLeftEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SwipeRightLeftEvent getInstance() {
        if (instance == null) {
            synchronized (SwipeRightLeftEvent.class) {
                if (instance == null) {
                    instance = new SwipeRightLeftEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Swipe_RightLeft";
            payload.key = "NumOfSwipeRightOrLeft";
            // The key serves as both the lookup key and the property name. For example, a stored
            // "7" is sent as {"NumOfSwipeRightOrLeft": 7}.
            payload.value = getNumberValue(payload.key);
            if (hasNumberValue(payload.value)) {
                payload.properties.put(payload.key, Integer.parseInt(payload.value));
                logEvent(payload.eventName, payload.properties);
                // The reset happens only after logging. If hasNumberValue rejects the stored
                // count, the count is left untouched.
                SysApplication.sharedStringMap.put(payload.key, "0");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("Swipe_RightLeft", "send = " + e);
        }
    }
}
