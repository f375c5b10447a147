package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports "AddedStreamingSongs" with the count stored under "AddSongs", which is also the property
 * name.
 */
public class AddedStreamingSongsEvent extends AmplitudeEventBase {
    private static AddedStreamingSongsEvent instance = null;
    private EventPayload payload = new EventPayload(this);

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

    public final void sendEvent() {
        try {
            payload.setEventProperties(new JSONObject());
            payload.setKeyName("AddSongs");
            payload.setEventName("AddedStreamingSongs");
            payload.setValue(getNumberValue(payload.getKeyName()));
            // Nothing is sent or reset when the stored value is not a valid number.
            if (isValidNumber(payload.getValue())) {
                payload.getEventProperties().put(payload.getKeyName(), Integer.parseInt(payload.getValue()));
                logEvent(payload.getEventName(), payload.getEventProperties());
                // Resetting to "0" makes each event carry only the songs added since the previous
                // send.
                SysApplication.amplitudeValues.put(payload.getKeyName(), "0");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("AddedStreamingSongs", "send = " + e);
        }
    }
}
