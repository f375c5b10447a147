/*
 * Reports how many times radio was used from a playlist, as the "Radio_In_Playlist" event. send
 * reads the counter stored under that same key. When hasNumberValue accepts it, send sends it as
 * the integer property "Times" and resets the counter to "0".
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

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

            event.properties = new JSONObject();
            event.eventName = "Radio_In_Playlist";

            // The property is named "Times" even though the count is stored under
            // "Radio_In_Playlist".
            event.key = "Times";
            event.value = getNumberValue("Radio_In_Playlist");
            if(hasNumberValue(event.value)){
                // A parse failure falls into the catch-all below. The counter is then left unreset
                // and read again on the next send.
                event.properties.put(event.key, Integer.parseInt(event.value));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                SysApplication.sharedStringMap.put("Radio_In_Playlist", 0 + "");
            }
        } catch (Exception e) {
            Log.e("Radio_In_Playlist", "send = " + e);
        }
    }
}
