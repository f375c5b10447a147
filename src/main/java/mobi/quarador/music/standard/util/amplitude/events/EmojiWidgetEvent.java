/*
 * Sends an Emoji_Widget analytics event with Times = 1 when the stored EMOJI_WIDGET value is
 * exactly "1". The value is then cleared to an empty string, so later calls send nothing until it
 * is set again. Any other stored value is ignored and left as it is.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class EmojiWidgetEvent extends AmplitudeEventBase{

    private static EmojiWidgetEvent instance;

    public EmojiWidgetEvent() {};

    public static EmojiWidgetEvent getInstance() {
        if(null == instance){
            synchronized (EmojiWidgetEvent.class){
                if(null == instance){
                    instance = new EmojiWidgetEvent();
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
            tracker.eventName = "Emoji_Widget";
            tracker.key = "Times";

            tracker.value = getStringValue("EMOJI_WIDGET");

            // Because of the equals check, parseInt only ever sees "1", so the property is always
            // 1.
            if (hasValue(tracker.value) && "1".equals(tracker.value)){
                tracker.properties.put(tracker.key, Integer.parseInt(tracker.value));
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
                // Cleared to "" rather than "0", so the equals check above fails until the flag is
                // set to "1" again.
                SysApplication.sharedStringMap.put("EMOJI_WIDGET", "");
            } else {
                new StringBuilder("needs.value = ").append(tracker.value);
            }
        } catch (Exception send){
            Log.e("Emoji_Widget", "send = " + send);
        }
    }

}
