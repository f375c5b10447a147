package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

/**
 * Reports how many times radio was played inside a playlist.
 */
public class RadioInPlaylistEvent extends AmplitudeEventBase {

    private static RadioInPlaylistEvent instance;
    private EventPayload event;

    public static RadioInPlaylistEvent getInstance(){
        if(instance == null){
            synchronized (RadioInPlaylistEvent.class){
                if(instance == null){
                    instance = new RadioInPlaylistEvent();
                }
            }
        }
        return instance;
    }

    public RadioInPlaylistEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {

            event.setProperties(new JSONObject());
            event.setName("Radio_In_Playlist");

            // The property is named "Times" but holds the Radio_In_Playlist counter.
            event.setKey("Times");
            event.setValue(getCount("Radio_In_Playlist"));
            if(hasCount(event.getValue())){
                event.getProperties().put(event.getKey(), Integer.parseInt(event.getValue()));
                logEvent(event.getName(), event.getProperties());
                new StringBuilder("needs.eventProperties = ").append(event.getProperties());
                // Reset only after logging. A non-numeric count throws and is logged by the broad
                // catch.
                SysApplication.sharedStringMap.put("Radio_In_Playlist", 0 + "");
            }
        } catch (Exception e) {
            Log.e("Radio_In_Playlist", "send = " + e);
        }
    }
}
