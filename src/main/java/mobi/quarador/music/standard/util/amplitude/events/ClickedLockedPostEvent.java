/*
 * Sends "ClickedLockedPost" with a Times property when the shared CLICKED_LOCKED_POST value is
 * exactly "1". It then clears that entry to an empty string, so one click is reported once. As
 * with the other events, one lazily created instance holds a payload whose properties are rebuilt
 * on each call.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class ClickedLockedPostEvent extends AmplitudeEventBase {

    private static ClickedLockedPostEvent instance;
    private EventPayload params;

    public ClickedLockedPostEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked lazy creation; the class lock is used only before the instance exists.
     */
    public static ClickedLockedPostEvent getInstance() {
        if (instance == null) {
            synchronized (ClickedLockedPostEvent.class) {
                if (instance == null) {
                    instance = new ClickedLockedPostEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "ClickedLockedPost";
            params.key = "Times";
            params.value = getStringValue("CLICKED_LOCKED_POST");
            // Any value other than "1", such as "2" or an empty string, logs nothing and keeps the
            // stored entry.
            if (hasValue(params.value) && "1".equals(params.value) ) {
                // Unlike the Broadcast event, Times is sent here as the string "1" rather than a
                // parsed integer.
                params.properties.put(params.key,  params.value);
                // log event
                logEvent(params.eventName,  params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // reset values
                SysApplication.sharedStringMap.put("CLICKED_LOCKED_POST", "");
            } else {
                new StringBuilder("needs.value = ").append(params.value);
            }
        } catch (Exception e) {
            // Every exception is caught and logged. The entry is cleared only after logging
            // succeeds.
            Log.e("ClickedLockedPost",  "send = " + e);
        }
    }
}
