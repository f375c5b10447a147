/*
 * Sends the "Carousel_ExclusiveVideo" event with the ExclusiveVideo_Duration value from the shared
 * string map, parsed to an integer. The event is logged only when that value is numeric, and the
 * entry is then reset to "0". One instance, created on first use by getInstance, keeps a payload
 * whose properties are rebuilt on every call.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselExclusiveVideoEvent extends AmplitudeEventBase {

    private static CarouselExclusiveVideoEvent instance;
    private EventPayload params;

    public CarouselExclusiveVideoEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Lazy double-checked creation; the lock is only reached while no instance exists yet.
     */
    public static CarouselExclusiveVideoEvent getInstance() {
        if (instance == null) {
            synchronized (CarouselExclusiveVideoEvent.class) {
                if (instance == null) {
                    instance = new CarouselExclusiveVideoEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Carousel_ExclusiveVideo";
            params.key = "ExclusiveVideo_Duration";
            params.value = getStringValue(params.key);
            // A non-numeric value sends nothing and does not touch the map.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName,  params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("ExclusiveVideo_Duration",  "0");
            }
        } catch (JSONException | NullPointerException e) {
            // JSON and null-pointer failures are logged under the event name. The reset is skipped
            // when one occurs first.
            Log.e("Carousel_ExclusiveVideo", "send = " + e);
        }
    }
}
