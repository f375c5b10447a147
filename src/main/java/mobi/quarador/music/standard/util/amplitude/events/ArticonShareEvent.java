/*
 * Reports an articon share as the "ArticonShare" event with three properties: the share target,
 * the articon name and a heart amount. Only the share target decides whether anything is sent.
 * After logging, the method records a persistent "ArticonShare" preference and resets the three
 * stored values.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticonShareEvent extends AmplitudeEventBase {
    private static ArticonShareEvent instance = null;
    private EventPayload payload = new EventPayload(this);

    public static ArticonShareEvent getInstance() {
        if (instance == null) {
            synchronized (ArticonShareEvent.class) {
                if (instance == null) {
                    instance = new ArticonShareEvent();
                }
            }
        }
        return instance;
    }

    public final void send() {
        try {
            payload.properties = new JSONObject();
            payload.eventName = "ArticonShare";
            // All three values are read up front, but only shareTo is checked. The name and the
            // hearts are sent as found, even if they are empty.
            String shareTo = getStringValue("ShareTo");
            String articonName = getStringValue("ArticonName");
            String addingHearts = getStringValue("AddingHearts_articonshare");
            if (hasValue(shareTo)) {
                payload.properties.put("ShareTo", shareTo);
                payload.properties.put("ArticonName", articonName);
                // The stored key "AddingHearts_articonshare" is cut to its first 12 characters, so
                // the property is sent as "AddingHearts".
                payload.properties.put(
                        "AddingHearts_articonshare".substring(0, "AddingHearts".length()),
                        addingHearts
                );
                logEvent(payload.eventName, payload.properties);
                // This flag goes to SharedPreferences, so unlike the map entries it survives
                // restarts. apply() writes it asynchronously.
                SysApplication.getInstance().preferenceHelper.preferences.edit().putString("ArticonShare", "true").apply();
                SysApplication.sharedStringMap.put("ShareTo", "");
                SysApplication.sharedStringMap.put("ArticonName", "");
                // The hearts value resets to "0.00", while the two string entries are blanked.
                SysApplication.sharedStringMap.put("AddingHearts_articonshare", "0.00");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("ArticonShare", "send = " + e);
        }
    }
}
