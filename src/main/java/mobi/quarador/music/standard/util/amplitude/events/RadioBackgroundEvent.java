/*
 * Reports background radio listening time as the "Radio_background" event. send reads the counter
 * stored under "rbRadio_Duration". When hasNumberValue accepts it, send sends it as the integer
 * property "Radio_Duration" and then resets the stored counter to "0". Otherwise nothing changes.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioBackgroundEvent extends AmplitudeEventBase {

    private static RadioBackgroundEvent instance;
    private EventPayload event;

    public static RadioBackgroundEvent getInstance(){
        if(instance == null){
            synchronized (RadioBackgroundEvent.class){
                if(instance == null){
                    instance = new RadioBackgroundEvent();
                }
            }
        }
        return instance;
    }

    public RadioBackgroundEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {

            event.properties = new JSONObject();
            event.eventName = "Radio_background";

            // substring(2) strips "rb", giving "Radio_Duration". The foreground event uses the
            // same property name and is told apart only by its event name.
            event.key = "rbRadio_Duration".substring(2);
            event.value = getNumberValue("rbRadio_Duration");
            if(hasNumberValue(event.value)){
                // A non-numeric value throws NumberFormatException. Only JSONException and
                // NullPointerException are caught here, so it leaves send.
                event.properties.put(event.key, Integer.parseInt(event.value));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // The counter is reset only after logEvent, so a count is never cleared
                // unreported.
                SysApplication.sharedStringMap.put("rbRadio_Duration", 0 + "");
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("Radio_background", "send = " + error);
        }
    }
 }
