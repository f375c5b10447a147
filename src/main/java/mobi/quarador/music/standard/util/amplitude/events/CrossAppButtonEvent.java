/*
 * Sends the "NotzzCrossApp" event with four stored values: the CrossAppButton counter and the
 * Artist, GoToStore and OpenTheApp strings. Nothing is sent unless hasValue accepts Artist. After
 * logging, the counter is reset to "0" and Artist to "". GoToStore and OpenTheApp keep their
 * stored values.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossAppButtonEvent extends AmplitudeEventBase {

    private static CrossAppButtonEvent instance;
    private EventPayload event;

    public static CrossAppButtonEvent getInstance() {
        if (instance == null) {
            synchronized (CrossAppButtonEvent.class) {
                if (instance == null) {
                    instance = new CrossAppButtonEvent();
                }
            }
        }
        return instance;
    }

    public CrossAppButtonEvent() {
        event = new EventPayload(this);
    }

    @Override
    public void send() {
        try {
            event.properties = new JSONObject();
            event.eventName = "NotzzCrossApp";
            String crossApp = getNumberValue("CrossAppButton");
            String artist = getStringValue("Artist");
            String goToStore = getStringValue("GoToStore");
            String openTheApp = getStringValue("OpenTheApp");

            // This is the only gate. An empty GoToStore or OpenTheApp is still sent as it stands.
            if (!hasValue(artist)) {
                return;
            }

            // The counter goes in as the string returned by getNumberValue; it is not parsed to an
            // integer.
            event.properties.put("CrossAppButton", crossApp);
            event.properties.put("Artist", artist);
            event.properties.put("GoToStore", goToStore);
            event.properties.put("OpenTheApp", openTheApp);
            logEvent(event.eventName, event.properties);
            new StringBuilder("needs.eventProperties = ").append(event.properties);
            SysApplication.sharedStringMap.put("CrossAppButton", 0 + "");
            // Only these two keys are reset. A later send carries whatever GoToStore and
            // OpenTheApp last held, unless other code overwrites them.
            SysApplication.sharedStringMap.put("Artist", "");

        } catch (JSONException | NullPointerException error) {
            Log.e("NotzzCrossApp", "send = " + error);
        }
    }
}
