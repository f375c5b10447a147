/*
 * Reports foreground radio listening time as the "Radio_Foreground" event. send reads the counter
 * stored under "rfRadio_Duration". When hasNumberValue accepts it, send sends it as the integer
 * property "Radio_Duration" and then resets the stored counter to "0". Otherwise nothing changes.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioForegroundEvent extends AmplitudeEventBase {

    private static RadioForegroundEvent instance;
    private EventPayload event;

    public static RadioForegroundEvent getInstance(){
        if(instance == null){
            synchronized (RadioForegroundEvent.class){
                if(instance == null){
                    instance = new RadioForegroundEvent();
                }
            }
        }
        return instance;
    }

    public RadioForegroundEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {

            event.properties = new JSONObject();
            event.eventName = "Radio_Foreground";

            // substring(2) strips "rf", giving "Radio_Duration". This matches the background
            // event's property, so the two are told apart only by event name.
            event.key = "rfRadio_Duration".substring(2);
            event.value = getNumberValue("rfRadio_Duration");
            if(hasNumberValue(event.value)){
                // A non-numeric value throws NumberFormatException, which the JSONException and
                // NullPointerException catch does not cover.
                event.properties.put(event.key, Integer.parseInt(event.value));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // The counter is reset only after logEvent, so a count is never cleared
                // unreported.
                SysApplication.sharedStringMap.put("rfRadio_Duration", 0 + "");
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("Radio_Foreground", "send = " + error);
        }
    }
}
