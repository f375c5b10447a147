/*
 * Logs a "SubsPV" event that records which of four entry channels opened the subscribe page, taken
 * from the SUBSCRIBE_PAGE_PV value, and then clears that key. The shared instance reuses one
 * EventPayload, replacing its properties and setting the key to "Channel" on each send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SubscribePageViewEvent extends AmplitudeEventBase {
    private static SubscribePageViewEvent instance = null;
    private EventPayload helper;

    public SubscribePageViewEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SubscribePageViewEvent getInstance() {
        if (instance == null) {
            synchronized (SubscribePageViewEvent.class) {
                if (instance == null) {
                    instance = new SubscribePageViewEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "SubsPV";
            this.helper.key = "Channel";
            this.helper.value = getStringValue("SUBSCRIBE_PAGE_PV");
            // The value must exactly match one of the four channel names, case included. Anything
            // else is dropped without logging, and the key keeps its value.
            if (hasValue(this.helper.value)
            	    && ("Menu".equals(this.helper.value)
            	            || "Locked_Post".equals(this.helper.value)
            	            || "Top_right_corner".equals(this.helper.value)
            	            || "Fanfeed_create".equals(this.helper.value))) {

                this.helper.properties.put(this.helper.key, this.helper.value);
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("SUBSCRIBE_PAGE_PV", "");
            }
        }catch (Exception eg) {
            Log.e("SubsPV", "send = " + eg);
        }
    }
}
