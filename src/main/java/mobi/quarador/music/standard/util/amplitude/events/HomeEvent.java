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


            event.setProperties(new JSONObject());
            event.setName("NotzzHome");
            // Only the comment-related counters trigger this event. A nonzero HomeButton or Likes
            // count on its own is held until a comment counter is also set.
            if (hasCount(getCount("CommentButton")) ||hasCount(getCount("Comments")) ||hasCount(getCount("ViewAllComments")) ) {
                // Each count is put and then removed if its counter reads "0", so the event
                // carries only nonzero counts. For example, HomeButton "0" with Likes "2" sends
                // only Likes.
                event.getProperties().put("HomeButton", Integer.parseInt(getCount("HomeButton")));
                if ("0".equals(getCount("HomeButton"))) {
                    event.getProperties().remove("HomeButton");
                }
                event.getProperties().put("Likes", Integer.parseInt(getCount("Likes")));
                if ("0".equals(getCount("Likes"))) {
                    event.getProperties().remove("Likes");
                }
                event.getProperties().put("CommentButton", Integer.parseInt(getCount("CommentButton")));
                if ("0".equals(getCount("CommentButton"))) {
                    event.getProperties().remove("CommentButton");
                }
                event.getProperties().put("Comments", Integer.parseInt(getCount("Comments")));
                if ("0".equals(getCount("Comments"))) {
                    event.getProperties().remove("Comments");
                }

                // Login type and account come from preferences and are left out when empty.
                event.getProperties().put("LogInType", SysApplication.getInstance().preferenceHelper.preferences.getString("LogInType", ""));
                if ("".equals(SysApplication.getInstance().preferenceHelper.preferences.getString("LogInType", ""))) {
                    event.getProperties().remove("LogInType");
                }
                event.getProperties().put("LogInAccount", SysApplication.getInstance().preferenceHelper.preferences.getString("LogInAccount", ""));
                if ("".equals(SysApplication.getInstance().preferenceHelper.preferences.getString("LogInAccount", ""))) {
                    event.getProperties().remove("LogInAccount");
                }

                event.getProperties().put("ViewAllComments", Integer.parseInt(getCount("ViewAllComments")));
                if ("0".equals(getCount("ViewAllComments"))) {
                    event.getProperties().remove("ViewAllComments");
                }
                // User type, post id and post type are always attached, whatever their values.
                event.getProperties().put("User_Type", getUserType());
                event.getProperties().put("Post_Id", getPostId());
                event.getProperties().put("Post_Type", getPostType());
                logEvent(event.getName(), event.getProperties());
                new StringBuilder("needs.eventProperties = ").append(event.getProperties());
                // All five counters are reset after logging. The login preferences are not
                // touched.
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
