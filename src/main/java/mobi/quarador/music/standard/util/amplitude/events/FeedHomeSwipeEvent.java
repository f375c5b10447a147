/*
 * Sends a Feed_Home_swipe analytics event carrying the count stored under fhsTimes, then resets
 * that count to "0". The shared instance's tracker is refilled on every call. The event is skipped
 * when hasNumberValue rejects the stored value.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class FeedHomeSwipeEvent extends AmplitudeEventBase{

    private static FeedHomeSwipeEvent instance;

    public FeedHomeSwipeEvent() {};

    public static FeedHomeSwipeEvent getInstance() {
        if(null == instance){
            synchronized (FeedHomeSwipeEvent.class){
                if(null == instance){
                    instance = new FeedHomeSwipeEvent();
                }
            }
        }
        return instance;
    }

    //Event name and tracking Object
    private EventPayload tracker = new EventPayload(this);

    public void send(){
        try{
            tracker.properties = new JSONObject();
            tracker.eventName = "Feed_Home_swipe";
            // substring(3) removes "fhs", leaving the property key "Times".
            tracker.key = "fhsTimes".substring(3);
            tracker.value = getNumberValue("fhsTimes");

            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // The reset follows the log, so an exception before it keeps the count.
                SysApplication.sharedStringMap.put("fhsTimes", "0");
            }

        } catch (Exception send){
            Log.e("Feed_Home_swipe", "send = " + send);
        }
    }

}
