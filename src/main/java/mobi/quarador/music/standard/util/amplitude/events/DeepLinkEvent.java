/*
 * Sends one DeepLink analytics event whose properties are whichever of five deep-link values are
 * present, each keyed by the same string used to look it up. Nothing is logged when none of the
 * five is present. Unlike the counter events, the stored values are not cleared after sending.
 * Each call rebuilds the shared tracker's properties from scratch.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkEvent extends AmplitudeEventBase{

    private static DeepLinkEvent instance;

    public DeepLinkEvent() {};

    public static DeepLinkEvent getInstance() {
        if(null == instance){
            synchronized (DeepLinkEvent.class){
                if(null == instance){
                    instance = new DeepLinkEvent();
                }
            }
        }
        return instance;
    }

    //Event name and tracking Object
    private EventPayload tracker = new EventPayload(this);

    public void send(){
        try{
            boolean b1,b2,b3,b4,b5;

            tracker.properties = new JSONObject();
            tracker.eventName = "DeepLink";

            final String needs1 = getStringValue("open_playlist&songid");
            final String needs2 = getStringValue("open_reward&rewardid");
            final String needs3 = getStringValue("open_notzz&notzzid");
            final String needs4 = getStringValue("open_articon&articonid");
            final String needs5 = getStringValue("open_video&youtubeid");

            // hasValue decides for each key separately; e.g. if only the video id is stored, the
            // event carries the single property open_video&youtubeid.
            b1 = hasValue(needs1);
            b2 = hasValue(needs2);
            b3 = hasValue(needs3);
            b4 = hasValue(needs4);
            b5 = hasValue(needs5);

            if (b1){
                tracker.properties.put("open_playlist&songid",needs1);
            }

            if (b2){
                tracker.properties.put("open_reward&rewardid",needs2);
            }

            if (b3){
                tracker.properties.put("open_notzz&notzzid",needs3);
            }

            if (b4){
                tracker.properties.put("open_articon&articonid",needs4);
            }

            if (b5){
                tracker.properties.put("open_video&youtubeid",needs5);
            }

            // Skipping the log when all five are absent avoids sending a DeepLink event with an
            // empty property object.
            if (b1 || b2 || b3 || b4 || b5){
                logEvent(tracker.eventName, tracker.properties);
                new StringBuilder("needs.eventProperties = ").append(tracker.properties);
            }

        } catch (JSONException | NullPointerException send){
            Log.e("DeepLink", "send = " + send);
        }
    }

}
