/*
 * Sends a Feed_go analytics event carrying the count stored under goTimes, then resets that count
 * to "0". One lazily created instance reuses its tracker across calls. Nothing is logged or reset
 * unless hasNumberValue accepts the stored value.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedGoEvent extends AmplitudeEventBase{

    private static FeedGoEvent instance;

    public FeedGoEvent() {};

    public static FeedGoEvent getInstance() {
        if(null == instance){
            synchronized (FeedGoEvent.class){
                if(null == instance){
                    instance = new FeedGoEvent();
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
            tracker.eventName = "Feed_go";

            // substring(2) removes "go", leaving the property key "Times".
            tracker.key = "goTimes".substring(2);
            tracker.value = getNumberValue("goTimes");

            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // The reset happens only after logging, so a failed send keeps the count for the
                // next try.
                SysApplication.sharedStringMap.put("goTimes", "0");
            }

        } catch (JSONException | NullPointerException send){
            Log.e("Feed_go", "send = " + send);
        }
    }

}
