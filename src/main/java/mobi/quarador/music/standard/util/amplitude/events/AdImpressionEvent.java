/*
 * Sends one "Ad_Impression" analytics event with the ad id stored under "Ad_Impression". It then
 * blanks that entry, so a later send finds nothing until a new impression is recorded. One
 * instance, created when the class loads, serves all callers.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdImpressionEvent extends AmplitudeEventBase {
    private static AdImpressionEvent instance = new AdImpressionEvent();
    private final String eventName = "Ad_Impression";
    private EventPayload payload = new EventPayload(this);

    private AdImpressionEvent() {
    }

    public static AdImpressionEvent getInstance() {
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Ad_Impression";
            payload.key = "pid";
            // Unlike the click event, the lookup key here is the event name itself, while the
            // property is still named "pid".
            payload.value = getStringValue("Ad_Impression");
            if (hasValue(payload.value)) {
                payload.properties.put(payload.key, payload.value);
                logEvent(payload.eventName, payload.properties);
                SysApplication.sharedStringMap.put("Ad_Impression", "");
            }
        } catch (JSONException | NullPointerException e) {
            // JSON errors and null pointers are logged with the event name as the tag and are not
            // rethrown, so a failed send is silent to the caller.
            Log.e("Ad_Impression", "send = " + e);
        }
    }
}
