/*
 * Turns a stored "Super_Star_One_Activity" outcome into an analytics event of the same name. A
 * "Success" outcome yields a status derived from the activity kind plus the parsed heart total.
 * Any other outcome is forwarded with a total of 0. After a send, the outcome, the hearts and the
 * kind are cleared so the next report needs fresh values.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports "Super_Star_One_Activity" from the status stored under that key, the heart total and the
 * activity kind in the shared value map.
 */
public class SuperStarOneActivityEvent extends AmplitudeEventBase {
    private static SuperStarOneActivityEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SuperStarOneActivityEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarOneActivityEvent.class) {
                if (instance == null) {
                    instance = new SuperStarOneActivityEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Super_Star_One_Activity";
            payload.key = "Super_Star_One_Activity";
            String superStarAllActivity = getStringValue(payload.key);
            String ttlHeart = getNumberValue("Total_of_heart");
            String whatKindOf = getStringValue("WHAT_KIND_OF");
            // Both branches below run only when an outcome has been stored for this event's key.
            if (hasValue(superStarAllActivity)) {
                if (superStarAllActivity.equals("Success")) {
                    // "Activity_Reply" maps to "Replied", "Activity_Mentioned" to "Mentioned" and
                    // "Boost_Mentioned" to "Boosted". A null kind makes the switch throw, and the
                    // catch logs it.
                    switch (whatKindOf) {
                        case "Activity_Reply":
                            payload.value = "Replied";
                            break;
                        case "Activity_Mentioned":
                            payload.value = "Mentioned";
                            break;
                        case "Boost_Mentioned":
                            payload.value = "Boosted";
                            break;
                    }
                    payload.properties.put("Status", payload.value);
                    // The stored total is parsed as a double, so "2.5" is sent as 2.5.
                    payload.properties.put("Total_of_heart", Double.parseDouble(ttlHeart));
                } else {
                    // A non-success outcome becomes the status itself, with the hearts reported as
                    // 0.
                    payload.properties.put("Status", superStarAllActivity);
                    payload.properties.put("Total_of_heart", 0);
                }
                if (payload.properties.length() > 0) {
                    logEvent(payload.eventName, payload.properties);
                    // The hearts are reset to "0" and the kind to empty, so stale values cannot
                    // carry into the next outcome.
                    SysApplication.sharedStringMap.put(payload.key, "");
                    SysApplication.sharedStringMap.put("Total_of_heart", "0");
                    SysApplication.sharedStringMap.put("WHAT_KIND_OF", "");
                }
            }
        } catch (Exception e) {
            // Every exception, including a failed number parse, is logged here and not rethrown.
            Log.e("Super_Star_One_Activity", "send = " + e);
        }
    }
}
