package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports "Super_Star_No1_Activity" from the status stored under that key, the heart total and the
 * activity kind in amplitudeValues.
 */
public class SuperStarNo1ActivityEvent extends AmplitudeEventBase {
    private static SuperStarNo1ActivityEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static SuperStarNo1ActivityEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarNo1ActivityEvent.class) {
                if (instance == null) {
                    instance = new SuperStarNo1ActivityEvent();
                }
            }
        }
        return instance;
    }

    public final void sendEvent() {
        try {
            payload.setEventProperties(new JSONObject());
            payload.setEventName("Super_Star_No1_Activity");
            payload.setKeyName("Super_Star_No1_Activity");
            String superStarAllActivity = getStringValue(payload.getKeyName());
            String ttlHeart = getNumberValue("Total_of_heart");
            String whatKindOf = getStringValue("WHAT_KIND_OF");
            // An empty status sends nothing and leaves the stored values in place.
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
                    // Only the status, hearts and kind are cleared here; other stored keys are
                    // left for other events.
                    SysApplication.amplitudeValues.put(payload.getKeyName(), "");
                    SysApplication.amplitudeValues.put("Total_of_heart", "0");
                    SysApplication.amplitudeValues.put("WHAT_KIND_OF", "");
                }
            }
        } catch (Exception e) {
            Log.e("Super_Star_No1_Activity", "send = " + e);
        }
    }
}
