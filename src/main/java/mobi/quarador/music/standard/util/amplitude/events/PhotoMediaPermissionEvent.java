/*
 * Reports a denied photo and media permission as the "Permission_Photo_And_Media" event. send
 * reads the flag stored under "PM_Permission". When hasValue accepts it, send logs the property
 * Permission with the fixed value "Deny" and then clears the flag to an empty string.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.annotation.SuppressLint;
import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class PhotoMediaPermissionEvent extends AmplitudeEventBase {

    private static PhotoMediaPermissionEvent instance;
    private final String permissionKey = "Permission_Photo_And_Media";
    EventPayload event;

    public static PhotoMediaPermissionEvent getInstance(){
        if(instance == null){
            synchronized (PhotoMediaPermissionEvent.class){
                if(instance == null){
                    instance = new PhotoMediaPermissionEvent();
                }
            }
        }
        return instance;
    }

    public PhotoMediaPermissionEvent() {
        event = new EventPayload(this);
    }

    /**
     * The lint suppression covers the catch block's log tag. That tag is 26 characters, over the
     * 23-character limit that the LongLogTag check enforces.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void send()
    {
        try {
            event.properties = new JSONObject();
            event.eventName = permissionKey;

            // substring(3) drops the leading "PM_", so the property name is "Permission".
            event.key = "PM_Permission".substring(3);
            event.value = getStringValue("PM_Permission");
            if(hasValue(event.value)){
                event.properties.put(event.key, "Deny");
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // The flag is cleared only after logEvent. An exception earlier in the try leaves
                // it set for the next send.
                SysApplication.sharedStringMap.put("PM_Permission", "");
            }


        } catch (Exception e) {
            Log.e("Permission_Photo_And_Media", "send = " + e);
        }
    }
}
