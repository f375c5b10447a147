/*
 * Sends the "SettingSwitch" event with the current notification setting. The state is the stored
 * Status string when hasValue accepts it. Otherwise it is "True" or "False" from
 * SysApplication.switchAllNotification. It is sent with a fixed Menu_Page property, and no stored
 * value is cleared, so every call sends the event again.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**Setting switch event wrapper class*/
public class SettingSwitchEvent extends AmplitudeEventBase {

    private static SettingSwitchEvent instance;
    private EventPayload event;

    public static SettingSwitchEvent getInstance(){
        if(instance == null){
            synchronized (SettingSwitchEvent.class){
                if(instance == null){
                    instance = new SettingSwitchEvent();
                }
            }
        }
        return instance;
    }

    public SettingSwitchEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send(){
        try {

            event.properties = new JSONObject();
            event.eventName = "SettingSwitch";
            // Defaults to the global notification switch, written as "True" or "False". A stored
            // Status that passes hasValue replaces it.
            String state = SysApplication.switchAllNotification ? "True" : "False";
            if(hasValue(getStringValue("Status"))){
                state = getStringValue("Status");
            }

            // TextUtils.isEmpty treats null and "" alike, so either one ends the send without
            // logging.
            if (TextUtils.isEmpty(state)) {
                return;
            }

            event.properties.put("Status", state);

            // The Menu_Page property always carries the literal text "Menu_Page".
            event.properties.put("Menu_Page", "Menu_Page");

            // Unlike the counter events, nothing is reset after logging, so repeated calls report
            // the same state each time.
            logEvent(event.eventName, event.properties);
            new StringBuilder("needs.eventProperties = ").append(event.properties);

        } catch (JSONException | NullPointerException error) {
            Log.e("SettingSwitch", "send = " + error);
        }
    }

}
