/*
 * Reports how many streaming songs were added as the "AddedStreamingSongs" event, using the number
 * read under "AddSongs". It then resets that counter to "0". The instance is built lazily on the
 * first getInstance call and keeps one payload that each send overwrites.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class AddedStreamingSongsEvent extends AmplitudeEventBase {
    private static AddedStreamingSongsEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads that both passed the first check from each building one.
     */
    public static AddedStreamingSongsEvent getInstance() {
        if (instance == null) {
            synchronized (AddedStreamingSongsEvent.class) {
                if (instance == null) {
                    instance = new AddedStreamingSongsEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.key = "AddSongs";
            payload.eventName = "AddedStreamingSongs";
            payload.value = getNumberValue(payload.key);
            if (hasNumberValue(payload.value)) {
                // The counter is kept as text and parsed to an int here. For example, a stored "3"
                // is sent as {"AddSongs": 3}.
                payload.properties.put(payload.key, Integer.parseInt(payload.value));
                logEvent(payload.eventName, payload.properties);
                // The counter is reset to "0" rather than emptied, so the next count starts from
                // zero.
                SysApplication.sharedStringMap.put(payload.key, "0");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("AddedStreamingSongs", "send = " + e);
        }
    }
}
