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
public class ExclusiveVideoRefreshEvent extends AmplitudeEventBase{

    private static ExclusiveVideoRefreshEvent instance;

    public ExclusiveVideoRefreshEvent() {};

    public static ExclusiveVideoRefreshEvent getInstance() {
        if(null == instance){
            synchronized (ExclusiveVideoRefreshEvent.class){
                if(null == instance){
                    instance = new ExclusiveVideoRefreshEvent();
                }
            }
        }
        return instance;
    }

    //Event name and tracking Object
    private EventPayload tracker = new EventPayload(this);

    public void trackExclusiveVideoRefresh(){
        try{
            tracker.eventProperties = new JSONObject();
            tracker.eventType = "Exclusive_Video_Refresh";

            // The property key is "Times", the stored key with "evr_" removed.
            tracker.propertyKey = "evr_Times".substring(4);
            tracker.propertyValue = readCount("evr_Times");

            if (hasCount(tracker.propertyValue)){
                tracker.eventProperties.put(tracker.propertyKey, Integer.parseInt(tracker.propertyValue));
                sendEvent(tracker.eventType, tracker.eventProperties);
                new StringBuilder("needs.eventProperties = ").append(tracker.eventProperties);
                // Reset to "0" only after a successful send, so counts are reported once.
                SysApplication.sharedStringMap.put("evr_Times", "0");
            }

        } catch (JSONException | NullPointerException send){
            Log.e("Exclusive_Video_Refresh", "send = " + send);
        }
    }

}
