/*
 * Logs a "Super_star_List_No1" event from a status, a heart total and an optional Boost_Others
 * string. The values are read before the try block, so anything thrown there is not caught here.
 * The event is sent only if at least one property was added, and only then are the three keys
 * reset, including the Boost_Others key shared with other events.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperStarListNo1Event extends AmplitudeEventBase {
    private static SuperStarListNo1Event instance = null;
    private EventPayload helper;

    public SuperStarListNo1Event() {
        this.helper = new EventPayload(this);
    }

    /**
     * Lazily creates the shared instance, re-checking for null under the class lock.
     */
    public static SuperStarListNo1Event getInstance() {
        if (instance == null) {
            synchronized (SuperStarListNo1Event.class) {
                if (instance == null) {
                    instance = new SuperStarListNo1Event();
                }
            }
        }
        return instance;
    }
    public final void send() {
        this.helper.properties = new JSONObject();
        this.helper.eventName = "Super_star_List_No1";
        String Status = getStringValue("sslno_Status");
        String Total_of_heart = getNumberValue("sslno_Total_of_heart");
        String Boost_Others = getStringValue("Boost_Others");
        try {
            if (hasValue(Status)) {
                // The "sslno_" prefix is six characters, so substring(6) still yields
                // "Total_of_heart". Example: status "Success" and total "3" give
                // {"Status":"Success","Total_of_heart":3.0}.
                if ("Success".equals(Status)){
                    this.helper.properties.put("Status",Status);
                    this.helper.properties.put("sslno_Total_of_heart".substring(6),Double.parseDouble(Total_of_heart));
                } else if ("Fail".equals(Status)) {
                    this.helper.properties.put("Status",Status);
                }
                if (hasValue(Boost_Others)) {
                    this.helper.properties.put("Boost_Others",Boost_Others);
                }
                // An unrecognised status with no Boost_Others leaves the properties empty. Nothing
                // is logged and the keys are kept.
                if (this.helper.properties.length() > 0) {
                    logEvent(this.helper.eventName, this.helper.properties);
                    StringBuilder sb = new StringBuilder();
                    sb.append("needs.eventProperties = ").append(this.helper.properties);
                    SysApplication.sharedStringMap.put("sslno_Status", "");
                    SysApplication.sharedStringMap.put("sslno_Total_of_heart", "0");
                    SysApplication.sharedStringMap.put("Boost_Others", "");
                }
            }
        }catch (JSONException|NullPointerException eg) {
            Log.e("Super_star_List_No1", "send = " + eg);
        }
    }
}
