package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * getInstance returns one shared instance, created on first call.
 */
public class SeeMoreTopFanEvent extends AmplitudeEventBase {

    private static SeeMoreTopFanEvent instance;

    public SeeMoreTopFanEvent() {};

    public static SeeMoreTopFanEvent getInstance() {
        if(null == instance){
            synchronized (SeeMoreTopFanEvent.class){
                if(null == instance){
                    instance = new SeeMoreTopFanEvent();
                }
            }
        }
        return instance;
    }

    //Event name and tracking Object
    private final String eventName = "See_More_Top_Fan";
    EventPayload tracker = new EventPayload(this);

    public void trackSeeMoreTopFan(){
        try{
            tracker.eventProperties = new JSONObject();
            tracker.eventType = eventName;

            // "Count" is both the stored key and the property name sent.
            tracker.propertyKey = "Count";

            tracker.propertyValue = readCount("Count");

            if (hasCount(tracker.propertyValue)){
                tracker.eventProperties.put(tracker.propertyKey, Integer.parseInt(tracker.propertyValue));
                sendEvent(tracker.eventType, tracker.eventProperties);
                new StringBuilder("needs.eventProperties = ").append(tracker.eventProperties);
                // Reset to "0" only after a successful send, so counts are reported once.
                SysApplication.sharedStringMap.put("Count", "0");
            }

        } catch (Exception send){
            Log.e(eventName, "send = " + send);
        }
    }

}
