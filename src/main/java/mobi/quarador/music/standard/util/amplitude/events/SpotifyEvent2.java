/*
 * Logs a "Spotify" event holding either the Spotify_Premium or the Spotify_Preview string, then
 * clears both keys. The single instance is created when the class loads and the constructor is
 * private, so getInstance is the only way to reach it. Premium takes precedence: when both are
 * non-empty only Premium is sent, yet Preview is cleared as well.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpotifyEvent2 extends AmplitudeEventBase {
    private static SpotifyEvent2 instance = new SpotifyEvent2();
    private EventPayload helper;

    private SpotifyEvent2() {
        this.helper = new EventPayload(this);
    }

    public static SpotifyEvent2 getInstance() {
        return instance;
    }

    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "Spotify";
            String Premium = getStringValue("Spotify_Premium");
            String Preview = getStringValue("Spotify_Preview");
            // TextUtils.isEmpty treats null and "" alike, so a missing value is skipped rather
            // than sent.
            if (!(TextUtils.isEmpty(Premium))) {
                this.helper.properties.put("Spotify_Premium", Premium);
                logEvent(this.helper.eventName, this.helper.properties);
            }else if (!(TextUtils.isEmpty(Preview))) {
                this.helper.properties.put("Spotify_Preview", Preview);
                logEvent(this.helper.eventName, this.helper.properties);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("needs.eventProperties = ").append(this.helper.properties);

            // Both keys are cleared on every call that reaches this point, even when neither held
            // a value and no event was logged.
            SysApplication.sharedStringMap.put("Spotify_Preview", "");
            SysApplication.sharedStringMap.put("Spotify_Premium", "");
        } catch (JSONException | NullPointerException e) {
            Log.e("Spotify", "send = " + e);
        }
    }
}
