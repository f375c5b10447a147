/*
 * Sends "ClicksOnRewardsPage" with the CheckRewardsItem count from the shared string map as an
 * integer. It logs only when the count is numeric, then writes "0" back so the same clicks are not
 * sent twice. getInstance returns one lazily created instance that reuses its payload.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ClicksOnRewardsPageEvent extends AmplitudeEventBase {

    private static ClicksOnRewardsPageEvent instance;
    private EventPayload params;

    public ClicksOnRewardsPageEvent() {
        super();
        params = new EventPayload(this);
    }

    /**
     * Double-checked locking on the class keeps the shared instance unique.
     */
    public static ClicksOnRewardsPageEvent getInstance() {
        if (instance == null) {
            synchronized (ClicksOnRewardsPageEvent.class) {
                if (instance == null) {
                    instance = new ClicksOnRewardsPageEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            params.properties = new JSONObject();
            params.key = "CheckRewardsItem";
            params.eventName = "ClicksOnRewardsPage";
            params.value = getStringValue(params.key);
            // When the count is not numeric, nothing is logged and the map is left unchanged.
            if (hasNumberValue(params.value)) {
                params.properties.put(params.key, Integer.parseInt(params.value));
                // log event
                logEvent(params.eventName, params.properties);
                new StringBuilder("needs.eventProperties = ").append(params.properties);
                // revert value
                SysApplication.sharedStringMap.put("CheckRewardsItem", "0");
            }
        } catch (JSONException | NullPointerException e) {
            // Only JSON and null-pointer failures are caught. A failure before the reset keeps the
            // count stored.
            Log.e("ClicksOnRewardsPage", "send = " + e);
        }
    }
}
