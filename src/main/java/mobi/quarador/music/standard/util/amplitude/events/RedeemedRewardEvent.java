/*
 * Builds and logs a "RedeemedReward" analytics event from four values read through the base class,
 * then stores defaults under the same four keys. A lazily created shared instance holds one
 * EventPayload. Its properties and eventName are replaced at the start of every send, so sends on
 * that instance must not overlap. The event goes out only when the RedeemBotton value passes
 * hasNumberValue.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedRewardEvent extends AmplitudeEventBase {
    private static RedeemedRewardEvent instance = null;
    private EventPayload helper;

    public RedeemedRewardEvent() {
        this.helper = new EventPayload(this);
    }

    /**
     * Creates the shared instance on the first call. The second null check inside the class lock
     * stops two racing callers from both constructing one.
     */
    public static RedeemedRewardEvent getInstance() {
        if (instance == null) {
            synchronized (RedeemedRewardEvent.class) {
                if (instance == null) {
                    instance = new RedeemedRewardEvent();
                }
            }
        }
        return instance;
    }
    public final void send() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "RedeemedReward";
            String RedeemBotton = getNumberValue("RedeemBotton");
            String RedeemType   = getStringValue("RedeemType");
            String RedeemInfo   = getStringValue("RedeemInfo");
            String Price        = getNumberValue("Price");
            // Nothing is logged or reset unless RedeemBotton passes this check; the other three
            // values are not checked at all. Example: RedeemBotton "3" and Price "4.99" produce
            // {"RedeemBotton":3, ..., "Price":4.99}.
            if (hasNumberValue(RedeemBotton)) {
                this.helper.properties.put("RedeemBotton", Integer.parseInt(RedeemBotton));
                this.helper.properties.put("RedeemType", RedeemType);
                this.helper.properties.put("RedeemInfo", RedeemInfo);
                this.helper.properties.put("Price", Double.parseDouble(Price));
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                // Defaults are stored only after logEvent returns. A JSONException or
                // NullPointerException thrown earlier skips these writes, and only those two
                // exception types are caught below.
                SysApplication.sharedStringMap.put("RedeemBotton", "0");
                SysApplication.sharedStringMap.put("RedeemType", "");
                SysApplication.sharedStringMap.put("RedeemInfo", "");
                SysApplication.sharedStringMap.put("Price", "0");
            }
        }catch (JSONException|NullPointerException eg) {
            Log.e("RedeemedReward", "send = " + eg);
        }
    }
}
