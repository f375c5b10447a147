package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports radio duration counted in the background.
 */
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

            event.setProperties(new JSONObject());
            event.setName("Radio_background");

            // "rbRadio_Duration".substring(2) gives the property key "Radio_Duration", while the
            // counter keeps its prefixed key.
            event.setKey("rbRadio_Duration".substring(2));
            event.setValue(getCount("rbRadio_Duration"));
            if(hasCount(event.getValue())){
                event.getProperties().put(event.getKey(), Integer.parseInt(event.getValue()));
                logEvent(event.getName(), event.getProperties());
                new StringBuilder("needs.eventProperties = ").append(event.getProperties());
                // Reset only after logging, so a duration that was not sent keeps its stored
                // count.
                SysApplication.sharedStringMap.put("rbRadio_Duration", 0 + "");
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("Radio_background", "send = " + error);
        }
    }
 }
