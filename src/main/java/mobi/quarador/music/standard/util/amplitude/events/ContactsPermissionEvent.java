/*
 * Reports a denied contacts permission as the "Permission_Contacts" event. send reads the flag
 * stored under "PC_Permission". When hasValue accepts it, send logs the property Permission with
 * the fixed value "Deny", whatever text was stored. It then clears the flag to an empty string.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class ContactsPermissionEvent extends AmplitudeEventBase {

    private static ContactsPermissionEvent instance;
    private final String permissionKey = "Permission_Contacts";
    EventPayload event;

    public static ContactsPermissionEvent getInstance(){
        if(instance == null){
            synchronized (ContactsPermissionEvent.class){
                if(instance == null){
                    instance = new ContactsPermissionEvent();
                }
            }
        }
        return instance;
    }

    public ContactsPermissionEvent() {
        event = new EventPayload(this);
    }

    @Override
    public void send()
    {
        try {

            event.properties = new JSONObject();
            event.eventName = permissionKey;

            // substring(3) drops the leading "PC_", so the property name is "Permission".
            event.key = "PC_Permission".substring(3);
            event.value = getStringValue("PC_Permission");
            if(hasValue(event.value)){
                event.properties.put(event.key, "Deny");
                logEvent(event.eventName, event.properties);
                new StringBuilder("needs.eventProperties = ").append(event.properties);
                // The flag is cleared only after logEvent. A failure earlier in the try leaves it
                // in place for the next send.
                SysApplication.sharedStringMap.put("PC_Permission", "");
            }
        } catch (Exception e) {
            Log.e("Permission_Contacts", "send = " + e);
        }
    }
}
