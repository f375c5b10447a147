/*
 * Turns a stored super star activity outcome into the "Super_Star_All_Activity" event. A "Success"
 * outcome is reported by its activity kind together with the parsed heart total. Any other outcome
 * is forwarded as the status with zero hearts. After logging, the outcome, the hearts, the kind
 * and three post and user entries are all reset.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports "Super_Star_All_Activity" from the status stored under that key, the heart total and the
 * activity kind, all read from the shared value map.
 */
public class SuperStarAllActivityEvent extends AmplitudeEventBase {
    private static SuperStarAllActivityEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SuperStarAllActivityEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarAllActivityEvent.class) {
                if (instance == null) {
                    instance = new SuperStarAllActivityEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Super_Star_All_Activity";
            payload.key = "Super_Star_All_Activity";
            // All three values are read even when nothing ends up being sent. The heart total goes
            // through getNumberValue, while the outcome and the kind are read as strings.
            String superStarAllActivity = getStringValue(payload.key);
            String ttlHeart = getNumberValue("Total_of_heart");
            String whatKindOf = getStringValue("WHAT_KIND_OF");
            if (hasValue(superStarAllActivity)) {
                if (superStarAllActivity.equals("Success")) {
                    // "Activity_Reply" becomes Status "Replied", "Activity_Mentioned" becomes
                    // "Mentioned" and "Boost_Mentioned" becomes "Boosted". A null kind makes the
                    // switch throw NullPointerException, which the catch logs, so nothing is sent.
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
                    // The total is sent as a double, so a stored "5" goes out as 5.0. A value that
                    // does not parse throws and ends in the catch below.
                    payload.properties.put("Total_of_heart", Double.parseDouble(ttlHeart));
                } else {
                    // Any outcome other than "Success" is passed on verbatim as the status, and
                    // the hearts are forced to 0.
                    payload.properties.put("Status", superStarAllActivity);
                    payload.properties.put("Total_of_heart", 0);
                }
                if (payload.properties.length() > 0) {
                    logEvent(payload.eventName, payload.properties);
                    // Besides its own three keys, this event also blanks Post_Id, Post_Type and
                    // User_Type after logging.
                    SysApplication.sharedStringMap.put(payload.key, "");
                    SysApplication.sharedStringMap.put("Total_of_heart", "0");
                    SysApplication.sharedStringMap.put("WHAT_KIND_OF", "");
                    SysApplication.sharedStringMap.put("Post_Id", "");
                    SysApplication.sharedStringMap.put("Post_Type", "");
                    SysApplication.sharedStringMap.put("User_Type", "");
                }
            }
        } catch (Exception e) {
            // This catches every exception, which is wider than the JSON-and-null catch used by
            // most events in this package.
            Log.e("Super_Star_All_Activity", "send = " + e);
        }
    }
}
