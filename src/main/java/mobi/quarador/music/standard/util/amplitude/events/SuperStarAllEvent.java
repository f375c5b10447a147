/*
 * Logs a "Super_star_All" event describing a boost attempt based on the ssal_Status value, and
 * sets the Amplitude user property "action" to "boost". Every logged event includes User_Type,
 * Post_Id, Post_Type and Feed_Post_Type. Status is added only for "Success" or "Fail", and the
 * heart total only on success. After logging, the status and heart total keys are reset, while the
 * post keys are left as they are.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperStarAllEvent extends AmplitudeEventBase {
    private static SuperStarAllEvent instance = null;
    private EventPayload helper;

    public SuperStarAllEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SuperStarAllEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarAllEvent.class) {
                if (instance == null) {
                    instance = new SuperStarAllEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "Super_star_All";
            String Status = getStringValue("ssal_Status");
            String Total_of_heart = getNumberValue("ssal_Total_of_heart");
            // Any non-empty status logs an event. A status other than "Success" or "Fail" goes out
            // without a Status property.
            if (hasValue(Status)) {
                this.helper.properties.put("User_Type", getStringValue("User_Type"));
                if ("Success".equals(Status)){
                    // Removing the five-character "ssal_" prefix gives the names "Status" and
                    // "Total_of_heart". The total must parse as a double, and the catch below
                    // handles only JSONException and NullPointerException.
                    this.helper.properties.put("ssal_Status".substring(5),Status);
                    this.helper.properties.put("ssal_Total_of_heart".substring(5),Double.parseDouble(Total_of_heart));
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.setUserProperty("action", "boost");
                } else if ("Fail".equals(Status)) {
                    this.helper.properties.put("ssal_Status".substring(5),Status);
                }
                // Writing User_Type again replaces the entry added above under the same key.
                this.helper.properties.put("User_Type", getStringValue("User_Type"));
                this.helper.properties.put("Post_Id", getStringValue("Post_Id"));
                this.helper.properties.put("Post_Type", getStringValue("Post_Type"));
                this.helper.properties.put("Feed_Post_Type", getStringValue("Feed_Post_Type"));
                logEvent(this.helper.eventName, this.helper.properties);
                // This runs for every logged event, so on success the user property is set twice.
                AmplitudeTracker.getInstance();
                AmplitudeTracker.setUserProperty("action", "boost");
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("ssal_Status", "");
                SysApplication.sharedStringMap.put("ssal_Total_of_heart", "0");
            }
        }catch (JSONException|NullPointerException eg) {
            Log.e("Super_star_All", "send = " + eg);
        }
    }
}
