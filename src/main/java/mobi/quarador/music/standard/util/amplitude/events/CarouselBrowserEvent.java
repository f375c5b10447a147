/*
 * Sends the "Carousel_Browser" event carrying the Browser_Duration value from the shared string
 * map as an integer. The shared instance comes from getInstance. Each send builds fresh
 * properties, logs only when the value is numeric, and then writes "0" back so that value is
 * reported once.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselBrowserEvent extends AmplitudeEventBase {

    private static CarouselBrowserEvent instance;
    private EventPayload params;

    public CarouselBrowserEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked locking on the class keeps concurrent first calls from creating two
     * instances.
     */
    public static CarouselBrowserEvent getInstance() {
        if (instance == null) {
            synchronized (CarouselBrowserEvent.class) {
                if (instance == null) {
                    instance = new CarouselBrowserEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Carousel_Browser";
            params.key = "Browser_Duration";
            params.value = getStringValue(params.key);
            // When this check fails, nothing is logged and the stored value stays as it is.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("Browser_Duration", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // Only JSON and null-pointer exceptions are caught. One thrown before the reset leaves
            // the stored value in place.
            Log.e("Carousel_Browser", "send = " + e);
        }
    }
}
