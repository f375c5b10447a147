/*
 * Sends "ClicksOnHearts" with the ClicksOnHeartLogo count read from the shared string map and
 * parsed to an integer. The count is reset to "0" after logging, so each count is reported once.
 * The class is final and keeps one instance, made on first use by getInstance.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClicksOnHeartsEvent  extends AmplitudeEventBase {

    private static ClicksOnHeartsEvent instance;
    private EventPayload params;

    public ClicksOnHeartsEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Lazy creation with a second null check inside the synchronized block, so concurrent first
     * calls still yield one instance.
     */
    public static ClicksOnHeartsEvent getInstance() {
        if (instance == null) {
            synchronized (SwipeRightLeftEvent.class) {
                if (instance == null) {
                    instance = new ClicksOnHeartsEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.eventName = "ClicksOnHearts";
            params.key = "ClicksOnHeartLogo";
            params.value = getStringValue(params.key);
            // A non-numeric value sends nothing and leaves the stored count as it is.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key,  Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName,  params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("ClicksOnHeartLogo",  "0");
            }
        } catch (JSONException | NullPointerException e) {
            // JSON and null-pointer exceptions are logged under the event name. The count is not
            // reset when one is thrown before the reset.
            Log.e("ClicksOnHearts",  "send = " + e);
        }
    }
}
