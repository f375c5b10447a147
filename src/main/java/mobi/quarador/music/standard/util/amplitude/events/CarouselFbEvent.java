/*
 * Sends the "Carousel_FB" event with FB_Duration read from the shared string map and converted to
 * an integer. It logs only for a numeric value and then resets the entry to "0", so each value is
 * reported once. getInstance supplies one lazily created instance that reuses its payload.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselFbEvent extends AmplitudeEventBase {

    private static CarouselFbEvent instance;
    private EventPayload params;

    public CarouselFbEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked locking on the class object keeps creation to a single instance.
     */
    public static CarouselFbEvent getInstance() {
        if (instance == null) {
            synchronized (CarouselFbEvent.class) {
                if (instance == null) {
                    instance = new CarouselFbEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Carousel_FB";
            params.key = "FB_Duration";
            params.value = getStringValue(params.key);
            // Nothing is logged or reset when the value is not numeric.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("FB_Duration", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // Catches JSON and null-pointer exceptions only. The stored value is kept when one is
            // thrown before the reset.
            Log.e("Carousel_FB", "send = " + e);
        }
    }
}
