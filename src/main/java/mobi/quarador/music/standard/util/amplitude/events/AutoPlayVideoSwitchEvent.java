/*
 * Reports the auto-play video setting as "Auto_Play_Video_Switch" with a "Status" of ON or OFF.
 * Unlike most events here, it is logged on every send, with no precondition and no reset of stored
 * values.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoPlayVideoSwitchEvent extends AmplitudeEventBase {
    private static AutoPlayVideoSwitchEvent instance = new AutoPlayVideoSwitchEvent();
    private EventPayload payload = new EventPayload(this);

    private AutoPlayVideoSwitchEvent() {

    }

    public static AutoPlayVideoSwitchEvent getInstance() {
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Auto_Play_Video_Switch";
            // This fallback comes from the live setting: true gives "ON" and false gives "OFF".
            String value = SysApplication.switchVideoPlayOnStart ? "ON" : "OFF";
            // A value stored under the event name overrides the live setting. It is read twice,
            // once to test it and once to use it.
            payload.value = hasValue(getStringValue(payload.eventName)) ? getStringValue(payload.eventName) : value;
            payload.properties.put("Status", payload.value);
            logEvent(payload.eventName, payload.properties);
        } catch (JSONException | NullPointerException e) {
            Log.e("Auto_Play_Video_Switch", "send = " + e);
        }
    }
}
