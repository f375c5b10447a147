/*
 * Reports a track play as one event carrying either the foreground or the background play counter,
 * together with the track name and type. send tries the foreground counter first. The background
 * counter is used only when the foreground branch does not apply. Both branches need hasValue to
 * accept the name and the type, and both end in resetCounters.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SpotifyTrackEvent extends AmplitudeEventBase {

    private static SpotifyTrackEvent instance;
    private EventPayload event;

    public static SpotifyTrackEvent getInstance(){
        if(instance == null){
            synchronized (SpotifyTrackEvent.class){
                if(instance == null){
                    instance = new SpotifyTrackEvent();
                }
            }
        }
        return instance;
    }

    public SpotifyTrackEvent(){
        event = new EventPayload(this);
    }

    /**
     * Zeroes both counters even when only one was reported. The name and type keys are not
     * cleared.
     */
    private static void resetCounters(){
        SysApplication.sharedStringMap.put("PTS_Foreground",0+"");
        SysApplication.sharedStringMap.put("PTS_Background",0+"");
    }

    @Override
    public void send(){
        try {

            event.properties = new JSONObject();
            event.eventName = "Play_Track_Spotify";

            // substring(4) strips "PTS_", so "PTS_Foreground" becomes "Foreground". The same
            // applies to "Background", "Type" and "Name" below.
            String fore_key = "PTS_Foreground".substring(4);
            String back_key = "PTS_Background".substring(4);

            String foreground = getNumberValue("PTS_Foreground");
            String background = getNumberValue("PTS_Background");
            String type_k = "PTS_Type".substring(4);
            String type_v = getStringValue("PTS_Type");

            String name_k = "PTS_Name".substring(4);
            String name_v = getStringValue("PTS_Name");

            // Example: foreground "5", background "2", with name and type both set and both
            // counters passing. The event carries Foreground 5, Name and Type. resetCounters then
            // zeroes both counters, so the 2 background plays are never sent.
            if(hasNumberValue(foreground) && hasValue(name_v) &&hasValue(type_v)){
                event.properties.put(fore_key, Integer.parseInt(foreground));
                event.properties.put(name_k, name_v);
                event.properties.put(type_k, type_v);

                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                resetCounters();

            }else if(hasNumberValue(background) && hasValue(name_v) &&hasValue(type_v)){
                // Reached only when the foreground count fails its check, or when the name or type
                // fails. The name and type must still pass here.
                event.properties.put(back_key, Integer.parseInt(background));
                event.properties.put(name_k, name_v);
                event.properties.put(type_k, type_v);

                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                resetCounters();
            }


        } catch (Exception e) {
            // Because this catch covers every Exception, a parse failure lands here before
            // resetCounters, and both counters keep their values.
            Log.e("Play_Track_Spotify", "send = " + e);
        }
    }
}
