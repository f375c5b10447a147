/*
 * Reports the user's response to an upgrade reminder as "Upgrade_Version_Reminder". The event
 * carries either an "Optional" value or a "Mandatory" Y/N flag, never both. Only the entry that
 * was reported is cleared, and the eagerly created instance is reused for every send.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeVersionReminderEvent extends AmplitudeEventBase {
    private static UpgradeVersionReminderEvent instance = new UpgradeVersionReminderEvent();
    private EventPayload payload = new EventPayload(this);

    private UpgradeVersionReminderEvent() {

    }

    public static UpgradeVersionReminderEvent getInstance() {
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "Upgrade_Version_Reminder";
            String optional = getStringValue("Optional");
            String mandatory = getStringValue("Mandatory");
            // Optional takes priority. If both values are stored, only Optional is sent and
            // cleared, and Mandatory waits for the next send.
            if (hasValue(optional)) {
                payload.properties.put("Optional", optional);
                logEvent(payload.eventName, payload.properties);
                SysApplication.sharedStringMap.put("Optional", "");
            } else if (hasValue(mandatory)) {
                // Any stored mandatory value other than "Y" is normalised to "N". For example,
                // "yes" is sent as "N".
                if ("Y".equals(mandatory))
                    payload.properties.put("Mandatory", "Y");
                else
                    payload.properties.put("Mandatory", "N");
                logEvent(payload.eventName, payload.properties);
                SysApplication.sharedStringMap.put("Mandatory", "");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("UpgradeVersionReminder", "send = " + e);
        }
    }

}
