package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SubscribePageViewEvent extends AmplitudeEventBase {
    private static SubscribePageViewEvent instance = null;
    private EventPayload helper;

    public SubscribePageViewEvent() {
        this.helper = new EventPayload(this);
    }

    public static SubscribePageViewEvent getInstance() {
        if (instance == null) {
            synchronized (SubscribePageViewEvent.class) {
                if (instance == null) {
                    instance = new SubscribePageViewEvent();
                }
            }
        }
        return instance;
    }

    public final void sendEvent() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "SubsPV";
            this.helper.propertyKey = "Channel";
            this.helper.propertyValue = getStringValue("SUBSCRIBE_PAGE_PV");
            if (hasValue(this.helper.propertyValue)
            	    && ("Menu".equals(this.helper.propertyValue)
            	            || "Locked_Post".equals(this.helper.propertyValue)
            	            || "Top_right_corner".equals(this.helper.propertyValue)
            	            || "Fanfeed_create".equals(this.helper.propertyValue))) {

                this.helper.properties.put(this.helper.propertyKey, this.helper.propertyValue);
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("SUBSCRIBE_PAGE_PV", "");
            }
        }catch (Exception eg) {
            Log.e("SubsPV", "send = " + eg);
        }
    }
}
