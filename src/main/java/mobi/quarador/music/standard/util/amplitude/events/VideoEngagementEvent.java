/*
 * Logs a VideoEngagement analytics event for a comment, emoji or boost action on a video post,
 * with the action, the playback tick and the post id as properties, then clears the stored action.
 * Callers pass the tick and the post id to trackEngagement, but the action is read from the shared
 * store, so it must be set before the call. The single instance is created eagerly when the class
 * loads, and each call builds a fresh tracker.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public final class VideoEngagementEvent extends AmplitudeEventBase {

    private static VideoEngagementEvent instance = new VideoEngagementEvent();

    //Property key and tracking Object
    private final String eventName = "Post_Id";
    private long tickInVideo,postId;

    private EventPayload tracker;

    private VideoEngagementEvent() {};

    public static VideoEngagementEvent getInstance() {
        return instance;
    }

    public void trackEngagement(long tickIVideo, long pId){

        // Kept on the instance before the try, so they hold the latest call's values even when
        // nothing is logged.
        this.tickInVideo = tickIVideo;
        this.postId = pId;

        try{
            //Tracking init
            tracker = new EventPayload(this);

            tracker.properties = new JSONObject();
            tracker.eventName = "VideoEngagement";

            final String action = getStringValue("action");

            // Any other action, including "" after an earlier clear, sends nothing; a null action
            // throws inside the try and is only logged.
            if(action.equals("comment") || action.equals("emoji") ||
                    action.equals("boost")) {
                tracker.properties.put("action", action);
                tracker.properties.put("tick in video", tickInVideo);
                tracker.properties.put(eventName, postId);

                logEvent(tracker.eventName, tracker.properties);

                new StringBuilder("needs.eventProperties = ").append(tracker.properties);

                //Clean data
                SysApplication.sharedStringMap.put("action", "");
            }

        } catch (Exception send){
            Log.e("VideoEngagement", "send = " + send);
        }

    }

}
