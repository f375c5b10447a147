package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports "Super_Star_All_Activity" from the status stored under that key, the heart total and the
 * activity kind, all read from amplitudeValues.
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

    public final void sendEvent() {
        try {
            payload.setEventProperties(new JSONObject());
            payload.setEventName("Super_Star_All_Activity");
            payload.setKeyName("Super_Star_All_Activity");
            String superStarAllActivity = getStringValue(payload.getKeyName());
            String ttlHeart = getNumberValue("Total_of_heart");
            String whatKindOf = getStringValue("WHAT_KIND_OF");
            // An empty status sends nothing and leaves every stored value untouched.
            if (isNotEmpty(superStarAllActivity)) {
                if (superStarAllActivity.equals("Success")) {
                    // Only these three kinds map to a status label for a successful action.
                    switch (whatKindOf) {
                        case "Activity_Reply":
                            payload.setValue("Replied");
                            break;
                        case "Activity_Mentioned":
                            payload.setValue("Mentioned");
                            break;
                        case "Boost_Mentioned":
                            payload.setValue("Boosted");
                            break;
                    }
                    payload.getEventProperties().put("Status", payload.getValue());
                    payload.getEventProperties().put("Total_of_heart", Double.parseDouble(ttlHeart));
                } else {
                    payload.getEventProperties().put("Status", superStarAllActivity);
                    payload.getEventProperties().put("Total_of_heart", 0);
                }
                if (hasProperties(payload.getEventProperties())) {
                    logEvent(payload.getEventName(), payload.getEventProperties());
                    // Clears the status, hearts, kind and the post and user fields after logging,
                    // so one action is reported once.
                    SysApplication.amplitudeValues.put(payload.getKeyName(), "");
                    SysApplication.amplitudeValues.put("Total_of_heart", "0");
                    SysApplication.amplitudeValues.put("WHAT_KIND_OF", "");
                    SysApplication.amplitudeValues.put("Post_Id", "");
                    SysApplication.amplitudeValues.put("Post_Type", "");
                    SysApplication.amplitudeValues.put("User_Type", "");
                }
            }
        } catch (Exception e) {
            Log.e("Super_Star_All_Activity", "send = " + e);
        }
    }
}
