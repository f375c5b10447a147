package mobi.quarador.music.standard.util.amplitude.events;

import android.util.Log;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeEventBase;
import mobi.quarador.music.standard.util.amplitude.utilities.EventPayload;

import org.json.JSONObject;

public class SpotifyBoxTapEvent extends AmplitudeEventBase {
    private static SpotifyBoxTapEvent instance = null;
    private EventPayload helper;

    public SpotifyBoxTapEvent() {
        this.helper = new EventPayload(this);
    }

    public static SpotifyBoxTapEvent getInstance() {
        if (instance == null) {
            synchronized (SpotifyBoxTapEvent.class) {
                if (instance == null) {
                    instance = new SpotifyBoxTapEvent();
                }
            }
        }
        return instance;
    }
    public final void sendEvent() {
        try {
            this.helper.properties = new JSONObject();
            this.helper.eventName = "SpotifyBoxTap";
            this.helper.propertyKey = "option";
            this.helper.propertyValue = getStringValue("SPOTIFY_OPTION");
            if (hasValue(this.helper.propertyValue)
            	    && ("singin".equals(this.helper.propertyValue)
            	            || "drop".equals(this.helper.propertyValue)
            	            || "later".equals(this.helper.propertyValue)
            	            || "back".equals(this.helper.propertyValue))) {

                this.helper.properties.put(this.helper.propertyKey, this.helper.propertyValue);
                logEvent(this.helper.eventName, this.helper.properties);
                StringBuilder sb = new StringBuilder();
                sb.append("needs.eventProperties = ").append(this.helper.properties);
                SysApplication.sharedStringMap.put("SPOTIFY_OPTION", "");
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("needs.value = ").append(this.helper.propertyValue);
            }
        }catch (Exception eg) {
            Log.e("SpotifyBoxTap", "send = " + eg);
        }
    }
}
