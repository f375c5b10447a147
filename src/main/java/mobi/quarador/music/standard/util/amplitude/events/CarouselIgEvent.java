/*
 * Sends the "Carousel_IG" event with IG_Duration from the shared string map as an integer
 * property. It logs only when that value is numeric and then writes "0" back so it is not reported
 * twice. The one shared instance is created lazily by getInstance and reuses its payload.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselIgEvent extends AmplitudeEventBase {

    private static CarouselIgEvent instance;
    private EventPayload params;

    public CarouselIgEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * The inner null check under the class lock stops a second instance when two threads arrive
     * together.
     */
    public static CarouselIgEvent getInstance() {
        if (instance == null) {
            synchronized (CarouselIgEvent.class) {
                if (instance == null) {
                    instance = new CarouselIgEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Carousel_IG";
            params.key = "IG_Duration";
            params.value = getStringValue(params.key);
            // A non-numeric value skips both logging and the reset.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("IG_Duration", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // JSON and null-pointer failures are logged with the event name. The value stays
            // stored if the failure comes before the reset.
            Log.e("Carousel_IG", "send = " + e);
        }
    }
}
