/*
 * Builds the "NotzzHome" event from five engagement counters, login details from preferences, and
 * user and post fields. The event is sent only when at least one of CommentButton, Comments or
 * ViewAllComments passes hasNumberValue. HomeButton and Likes alone never trigger it. Each counter
 * is added as an integer and removed again if its stored text is "0", so only non-zero counts
 * reach the event. After logging, the five counters are reset to "0".
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**Home event wrapper class*/
public class HomeEvent extends AmplitudeEventBase {

    private static HomeEvent instance;
    private EventPayload event;

    /**
     * Creates the shared instance on the first call. The second null check inside the class lock
     * stops two racing threads from each building one.
     */
    public static HomeEvent getInstance(){
        if(instance == null){
            synchronized (HomeEvent.class){
                if(instance == null){
                    instance = new HomeEvent();
                }
            }
        }
        return instance;
    }

    public HomeEvent(){
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {


            event.properties = new JSONObject();
            event.eventName = "NotzzHome";
            // Example, assuming the gate passes: HomeButton "3", Likes "0" and CommentButton "2"
            // leave HomeButton 3 and CommentButton 2 in the event, and Likes is removed.
            if (hasNumberValue(getNumberValue("CommentButton")) ||hasNumberValue(getNumberValue("Comments")) ||hasNumberValue(getNumberValue("ViewAllComments")) ) {
                // Every counter is parsed before its zero check. If any of the five is
                // non-numeric, a NumberFormatException leaves send uncaught, so nothing is logged
                // and nothing is reset.
                event.properties.put("HomeButton", Integer.parseInt(getNumberValue("HomeButton")));
                if ("0".equals(getNumberValue("HomeButton"))) {
                    event.properties.remove("HomeButton");
                }
                event.properties.put("Likes", Integer.parseInt(getNumberValue("Likes")));
                if ("0".equals(getNumberValue("Likes"))) {
                    event.properties.remove("Likes");
                }
                event.properties.put("CommentButton", Integer.parseInt(getNumberValue("CommentButton")));
                if ("0".equals(getNumberValue("CommentButton"))) {
                    event.properties.remove("CommentButton");
                }
                event.properties.put("Comments", Integer.parseInt(getNumberValue("Comments")));
                if ("0".equals(getNumberValue("Comments"))) {
                    event.properties.remove("Comments");
                }

                // Login type and account come from the app preferences, not from sharedStringMap.
                // Each is dropped when its stored string is empty.
                event.properties.put("LogInType", SysApplication.getInstance().preferenceHelper.preferences.getString("LogInType", ""));
                if ("".equals(SysApplication.getInstance().preferenceHelper.preferences.getString("LogInType", ""))) {
                    event.properties.remove("LogInType");
                }
                event.properties.put("LogInAccount", SysApplication.getInstance().preferenceHelper.preferences.getString("LogInAccount", ""));
                if ("".equals(SysApplication.getInstance().preferenceHelper.preferences.getString("LogInAccount", ""))) {
                    event.properties.remove("LogInAccount");
                }

                event.properties.put("ViewAllComments", Integer.parseInt(getNumberValue("ViewAllComments")));
                if ("0".equals(getNumberValue("ViewAllComments"))) {
                    event.properties.remove("ViewAllComments");
                }
                // These three are added with no zero or empty check, and they are not reset after
                // sending.
                event.properties.put("User_Type", getStringValue("User_Type"));
                event.properties.put("Post_Id", getStringValue("Post_Id"));
                event.properties.put("Post_Type", getStringValue("Post_Type"));
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // Only the five counters go back to "0". The login values in preferences and the
                // user and post fields are left untouched.
                SysApplication.sharedStringMap.put("HomeButton", 0 + "");
                SysApplication.sharedStringMap.put("Likes", 0 + "");
                SysApplication.sharedStringMap.put("CommentButton", 0 + "");
                SysApplication.sharedStringMap.put("Comments", 0 + "");
                SysApplication.sharedStringMap.put("ViewAllComments", 0 + "");
            }
        } catch (JSONException | NullPointerException error) {
            Log.e("NotzzHome", "send = " + error);
        }
    }

}
