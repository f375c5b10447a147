/*
 * Sends a See_More_Top_Fan analytics event carrying the number stored under Count, then resets it
 * to "0". One lazily created instance reuses its tracker across calls. Nothing is sent unless
 * hasNumberValue accepts the stored value, and any exception is only logged.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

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
    /**
     * Package-private, unlike the trackers of the other events.
     */
    EventPayload tracker = new EventPayload(this);

    public void send(){
        try{
            tracker.properties = new JSONObject();
            tracker.eventName = eventName;

            tracker.key = "Count";

            // The lookup key and the property key are the same string; e.g. a stored "4" sends
            // Count = 4 and leaves "0" behind.
            tracker.value = getNumberValue("Count");

            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                SysApplication.sharedStringMap.put("Count", "0");
            }

        } catch (Exception send){
            Log.e(eventName, "send = " + send);
        }
    }

}
