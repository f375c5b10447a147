/*
 * Sends one analytics event named Activity that carries the count stored under ACTIVITY_Times,
 * then resets that count to "0". A lazily created shared instance owns one EventPayload, which
 * each send call refills. Value lookup, the numeric check and logging come from
 * AmplitudeEventBase.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class ActivityEvent extends AmplitudeEventBase{

    private static ActivityEvent instance;

    //Event name and tracking Object
    private final String eventName = "Activity";
    private EventPayload tracker = new EventPayload(this);

    /**
     * Creates the instance on first use, checking again inside the lock so two threads racing here
     * build only one.
     */
    public static ActivityEvent getInstance() {
        if(null == instance){
            synchronized (ActivityEvent.class){
                if(null == instance){
                    instance = new ActivityEvent();
                }
            }
        }
        return instance;
    }

    public void send(){
        try{
            tracker.properties = new JSONObject();
            tracker.eventName = eventName;

            // substring(9) drops the nine-character prefix "ACTIVITY_", so the property key is
            // "Times".
            tracker.key = "ACTIVITY_Times".substring(9);
            tracker.value = getNumberValue("ACTIVITY_Times");

            // Nothing is sent and the count is kept unless hasNumberValue accepts the stored
            // value. Any exception, such as parseInt failing, is only logged.
            if (hasNumberValue(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // Resetting after logging means the next event reports only what was counted since
                // this one.
                SysApplication.sharedStringMap.put("ACTIVITY_Times", "0");
            }

        } catch (Exception send){
            Log.e(eventName, "send = " + send);
        }
    }

}
