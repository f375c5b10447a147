/*
 * Logs a "Super_Star_One" event for a boost on one item and sets the user property "action" to
 * "boost". The status is reduced to "Success" or "Fail". The heart total appears twice: under
 * "Total_Of_Heart", and under the name of whichever of three target values is found first. Post
 * details and User_Type come from their own keys. After logging, the five sso_ keys are reset but
 * the post keys are not.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperStarOneEvent extends AmplitudeEventBase {
    private static SuperStarOneEvent instance = null;
    private EventPayload helper;

    public SuperStarOneEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SuperStarOneEvent getInstance() {
        if (instance == null) {
            synchronized (SuperStarOneEvent.class) {
                if (instance == null) {
                    instance = new SuperStarOneEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        this.helper.properties = new JSONObject();
        this.helper.eventName = "Super_Star_One";
        String Status = getStringValue("sso_Status");
        String Total_of_heart = getNumberValue("sso_Total_of_heart");
        String Boots_Up_1 = getStringValue("sso_Boots_Up_1");
        String Comment_Star = getStringValue("sso_Comment_Star");
        String Feed_Post_Star = getStringValue("sso_Feed_Post_Star");
        // Removing the four-character "sso_" prefix gives the property names "Boots_Up_1",
        // "Comment_Star" and "Feed_Post_Star".
        String Boots_Up_1_ = "sso_Boots_Up_1".substring(4);
        String Comment_Star_ = "sso_Comment_Star".substring(4);
        String Feed_Post_Star_ = "sso_Feed_Post_Star".substring(4);
        try {
            if (hasValue(Status)) {
                // Any non-empty status other than "Success", such as "Pending", is recorded as
                // "Fail".
                if ("Success".equals(Status)){
                    this.helper.properties.put("sso_Status".substring(4),"Success");
                } else {
                    this.helper.properties.put("sso_Status".substring(4),"Fail");
                }
                // The first match wins: Boots_Up_1, then Comment_Star. Feed_Post_Star is used
                // whenever neither is set, even if it is empty too. Example: sso_Comment_Star "x"
                // and total "5" add {"Comment_Star":5.0}.
                if (hasValue(Boots_Up_1)) {
                    this.helper.properties.put(Boots_Up_1_,Double.parseDouble(Total_of_heart));
                } else if (hasValue(Comment_Star)) {
                    this.helper.properties.put(Comment_Star_,Double.parseDouble(Total_of_heart));
                } else {
                    this.helper.properties.put(Feed_Post_Star_,Double.parseDouble(Total_of_heart));
                }
                // The total is parsed whatever the status, so a failed boost also needs a number
                // that parses.
                this.helper.properties.put("Total_Of_Heart",Double.parseDouble(Total_of_heart));
                this.helper.properties.put("User_Type", getStringValue("User_Type"));
                this.helper.properties.put("Post_Id", getStringValue("Post_Id"));
                this.helper.properties.put("Post_Type", getStringValue("Post_Type"));
                this.helper.properties.put("Feed_Post_Type", getStringValue("Feed_Post_Type"));
                logEvent(this.helper.eventName, this.helper.properties);
                AmplitudeTracker.getInstance();
                // The user property is set after every logged event, whether the status was
                // "Success" or "Fail".
                AmplitudeTracker.setUserProperty("action", "boost");
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("sso_Status", "");
                SysApplication.sharedStringMap.put("sso_Total_of_heart", "0");
                SysApplication.sharedStringMap.put("sso_Boots_Up_1", "");
                SysApplication.sharedStringMap.put("sso_Comment_Star", "");
                SysApplication.sharedStringMap.put("sso_Feed_Post_Star", "");
            }
        }catch (JSONException|NullPointerException eg) {
            Log.e("Super_Star_One", "send = " + eg);
        }
    }
}
