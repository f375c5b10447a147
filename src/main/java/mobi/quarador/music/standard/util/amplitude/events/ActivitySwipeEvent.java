/*
 * Reports the "Activity_Swipe" counter kept in SysApplication.sharedStringMap as an analytics
 * event of the same name. send reads the counter through the base class. When hasNumberValue
 * accepts it, send logs it as an integer property under that same name and then writes "0" back,
 * so the next send starts from a fresh count.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class ActivitySwipeEvent extends AmplitudeEventBase {

    private static ActivitySwipeEvent instance;
    private final String eventName = "Activity_Swipe";
    private EventPayload event;

    /**
     * Creates the shared instance on the first call. The second null check inside the class lock
     * stops two threads that both saw null from each building an instance.
     */
    public static ActivitySwipeEvent getInstance(){
        if(instance == null){
            synchronized (ActivitySwipeEvent.class){
                if(instance == null){
                    instance = new ActivitySwipeEvent();
                }
            }
        }
        return instance;
    }

    public ActivitySwipeEvent() {
        event = new EventPayload(this);
    }

    @Override
    public void send(){
        try {
            event.properties = new JSONObject();
            event.eventName = eventName;

            event.key = eventName;
            event.value = getNumberValue(event.key);
            if(hasNumberValue(event.value)){
                // Integer.parseInt turns the stored text into a JSON number. A non-numeric value
                // throws into the catch-all below, so nothing is logged and the counter is not
                // reset.
                event.properties.put(event.key, Integer.parseInt(event.value));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // This runs only after logEvent returns, so the count is cleared only once it has
                // been reported. The expression 0 + "" evaluates to the string "0".
                SysApplication.sharedStringMap.put(eventName, 0 + "");
            }
        } catch (Exception e) {
            Log.e(eventName, "send = " + e);
        }
    }
}
