/*
 * Sends the Activity_Duration value from the shared string map as the "Carousel_Activity" event.
 * It converts the value to an integer and logs only when it holds a number, then writes "0" back.
 * getInstance hands out one lazily created instance whose payload is reused across calls.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class CarouselActivityEvent extends AmplitudeEventBase {

    private static CarouselActivityEvent instance;
    /**
     * Used both as the event name and as the log tag on failure.
     */
    private final String eventName = "Carousel_Activity";
    private EventPayload params;

    public CarouselActivityEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * The second null check inside the lock keeps two threads from both creating an instance on
     * first use.
     */
    public static CarouselActivityEvent getInstance() {
        if (instance == null) {
            synchronized (CarouselActivityEvent.class) {
                if (instance == null) {
                    instance = new CarouselActivityEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = eventName;
            params.key = "Activity_Duration";
            params.value = getStringValue(params.key);
            // A non-numeric value skips logging and leaves the stored value untouched.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("Activity_Duration", "0");
            }
        } catch (Exception e) {
            // Any exception is caught here. Logging comes before the reset, so a failure in
            // logEvent leaves the value in place for the next call.
            Log.e(eventName, "send = " + e);
        }
    }
}
