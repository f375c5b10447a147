/*
 * Sends an Exclusive_video_swipe analytics event carrying the swipe count stored under vsTimes,
 * then resets that count to "0". The shared instance reuses one tracker, refilling its properties
 * on every call. The event is skipped entirely when hasNumberValue rejects the stored value.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ExclusiveVideoSwipeEvent extends AmplitudeEventBase{

    private static ExclusiveVideoSwipeEvent instance;

    public ExclusiveVideoSwipeEvent() {};

    public static ExclusiveVideoSwipeEvent getInstance() {
        if(null == instance){
            synchronized (ExclusiveVideoSwipeEvent.class){
                if(null == instance){
                    instance = new ExclusiveVideoSwipeEvent();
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
            tracker.eventName = "Exclusive_video_swipe";

            // substring(2) removes "vs", so the property key is "Times".
            tracker.key = "vsTimes".substring(2);
            tracker.value = getNumberValue("vsTimes");

            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // Resetting after logging makes the next event count only new swipes.
                SysApplication.sharedStringMap.put("vsTimes", "0");
            }

        } catch (JSONException | NullPointerException send){
            Log.e("Exclusive_video_swipe", "send = " + send);
        }
    }

}
