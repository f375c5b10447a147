/*
 * Reports the "ClickGalleryButton" counter as the "NotzzGallery" event. When hasNumberValue
 * accepts the stored value, send adds it as an integer property of the same name, logs the event
 * and sets the counter back to "0". Otherwise nothing is logged and the counter is left as it is.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryClickEvent extends AmplitudeEventBase {

    private static GalleryClickEvent instance;
    EventPayload event;

    public static GalleryClickEvent getInstance(){
        if(instance == null){
            synchronized (GalleryClickEvent.class){
                if(instance == null){
                    instance = new GalleryClickEvent();
                }
            }
        }
        return instance;
    }

    public GalleryClickEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {

            event.properties = new JSONObject();
            event.eventName = "NotzzGallery";

            event.key = "ClickGalleryButton";
            event.value = getNumberValue(event.key);
            if(hasNumberValue(event.value)){
                // Only JSONException and NullPointerException are caught. A NumberFormatException
                // from a non-numeric counter leaves send and reaches its caller.
                event.properties.put(event.key, Integer.parseInt(event.value));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                SysApplication.sharedStringMap.put("ClickGalleryButton", 0 + "");
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("NotzzGallery", "send = " + error);
        }
    }
}
