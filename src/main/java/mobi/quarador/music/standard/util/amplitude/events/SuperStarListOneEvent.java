/*
 * Logs a "Super_star_List_one" event from a status and a heart total read before the try block.
 * "Success" adds Status and the parsed total, and "Fail" adds only Status. Any other status leaves
 * the properties empty, so nothing is logged or reset.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperStarListOneEvent extends AmplitudeEventBase {
    private static SuperStarListOneEvent instance = null;
    private EventPayload helper;

    public SuperStarListOneEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SuperStarListOneEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarListOneEvent.class) {
                if (instance == null) {
                    instance = new SuperStarListOneEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        this.helper.properties = new JSONObject();
        this.helper.eventName = "Super_star_List_one";
        String Status = getStringValue("sslo_Status");
        String Total_of_heart = getNumberValue("sslo_Total_of_heart");
        try {
            if (hasValue(Status)) {
                if ("Success".equals(Status)){
                    this.helper.properties.put("Status",Status);
                    // Removing the five-character "sslo_" prefix gives "Total_of_heart". The value
                    // must parse as a double.
                    this.helper.properties.put("sslo_Total_of_heart".substring(5),Double.parseDouble(Total_of_heart));
                } else if ("Fail".equals(Status)) {
                    this.helper.properties.put("Status",Status);
                }
                if (this.helper.properties.length() > 0) {
                    logEvent(this.helper.eventName, this.helper.properties);
                    StringBuilder sb = new StringBuilder();
                    sb.append("needs.eventProperties = ").append(this.helper.properties);
                    SysApplication.sharedStringMap.put("sslo_Status", "");
                    SysApplication.sharedStringMap.put("sslo_Total_of_heart", "0");
                    // Boost_Others is cleared here as well, although this event never reads or
                    // sends it.
                    SysApplication.sharedStringMap.put("Boost_Others", "");
                }
            }
        }catch (JSONException|NullPointerException eg) {
            Log.e("Super_star_List_one", "send = " + eg);
        }
    }
}
