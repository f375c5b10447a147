/*
 * Sends an Exclusive_Video_Refresh analytics event carrying the refresh count stored under
 * evr_Times, then resets that count to "0". The shared instance's tracker is refilled on every
 * call. Nothing is sent unless hasNumberValue accepts the stored value.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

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

    public void send(){
        try{
            tracker.properties = new JSONObject();
            tracker.eventName = "Exclusive_Video_Refresh";

            // substring(4) drops "evr_", giving the property key "Times".
            tracker.key = "evr_Times".substring(4);
            tracker.value = getNumberValue("evr_Times");

            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // Resetting after logging makes each event report only the refreshes since the
                // previous one.
                SysApplication.sharedStringMap.put("evr_Times", "0");
            }

        } catch (JSONException | NullPointerException send){
            Log.e("Exclusive_Video_Refresh", "send = " + send);
        }
    }

}
