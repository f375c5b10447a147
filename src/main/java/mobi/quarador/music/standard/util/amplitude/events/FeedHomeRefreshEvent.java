package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance returns one shared instance, created on first call.
 */
public class FeedHomeRefreshEvent extends AmplitudeEventBase{

    private static FeedHomeRefreshEvent instance;

    public FeedHomeRefreshEvent() {};

    public static FeedHomeRefreshEvent getInstance() {
        if(null == instance){
            synchronized (FeedHomeRefreshEvent.class){
                if(null == instance){
                    instance = new FeedHomeRefreshEvent();
                }
            }
        }
        return instance;
    }

    //Event name and tracking Object
    private EventPayload tracker = new EventPayload(this);

    public void trackFeedHomeRefresh(){
        try{
            tracker.eventProperties = new JSONObject();
            tracker.eventType = "Feed_Home_Refresh";
            // The property key is "Times", the stored key with "fhr" removed.
            tracker.propertyKey = "fhrTimes".substring(3);
            tracker.propertyValue = readCount("fhrTimes");

            if (hasCount(tracker.propertyValue)){
                tracker.eventProperties.put(tracker.propertyKey, Integer.parseInt(tracker.propertyValue));
                sendEvent(tracker.eventType, tracker.eventProperties);
                new StringBuilder("needs.eventProperties = ").append(tracker.eventProperties);
                // Reset to "0" only after a successful send, so counts are reported once.
                SysApplication.sharedStringMap.put("fhrTimes", "0");
            }

        } catch (JSONException | NullPointerException send){
            Log.e("Feed_Home_Refresh", "send = " + send);
        }
    }

}
