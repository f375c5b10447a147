/*
 * Sends "Play_music_on_start" with a Status property of ON or OFF. The value starts from
 * SysApplication.switchMusicPlayOnStart and is replaced by the stored apm_Status string when that
 * has a value. Unlike the counter events, it logs on every call and resets nothing afterwards.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMusicOnStartEvent extends AmplitudeEventBase {

    private static PlayMusicOnStartEvent instance;
    private EventPayload params;

    public PlayMusicOnStartEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Lazy double-checked singleton; later calls return the existing instance without locking.
     */
    public static PlayMusicOnStartEvent getInstance() {
        if (instance == null) {
            synchronized (PlayMusicOnStartEvent.class) {
                if (instance == null) {
                    instance = new PlayMusicOnStartEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "Play_music_on_start";

            // A true flag gives "ON" and false gives "OFF".
            if (SysApplication.switchMusicPlayOnStart == true) {
                params.value = "ON";
            } else {
                params.value = "OFF";
            }

            // A stored status takes precedence over the current setting
            params.value = hasValue(getStringValue("apm_Status")) ? getStringValue("apm_Status") : params.value;
            // substring(4) turns "apm_Status" into "Status", so the stored key and the sent
            // property name differ.
            params.properties.put("apm_Status".substring(4), params.value);

            // log event
            logEvent(params.eventName, params.properties);
            new StringBuilder("needs.eventProperties = ").append(params.properties);
        } catch (JSONException | NullPointerException e) {
            // JSON and null-pointer failures are logged, and the event is not sent in that case.
            Log.e("Play_music_on_start", "send = " + e);
        }
    }
}
