/*
 * Gives event classes shared read helpers over SysApplication.sharedStringMap and one logEvent
 * that forwards to the Amplitude client. Subclasses override send, which does nothing here, to
 * build and log their event.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import android.text.TextUtils;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Base of the usage events. Screens store counters and values in SysApplication.sharedStringMap
 * (through AmplitudeTracker); an event reads them, sends one Amplitude event when they hold
 * something, and resets them.
 */
public abstract class AmplitudeEventBase {

    /**
     * Sends the event if its stored values call for it. AmplitudeTracker.flush calls it on every
     * event.
     */
    public void send() {
    }

    /** The stored value, or "" when none is stored. */
    public static String getStringValue(String key) {
        String value = SysApplication.sharedStringMap.get(key);
        // Never returns null, so callers can pass the result straight to hasValue or into JSON
        // without a null check.
        return value == null ? "" : value;
    }

    /** The stored number, or "0" when none is stored. */
    public static String getNumberValue(String key) {
        String value = SysApplication.sharedStringMap.get(key);
        // An empty stored string also counts as unset here.
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static boolean hasValue(String value) {
        return !TextUtils.isEmpty(value);
    }

    /** True for a number above zero. */
    public static boolean hasNumberValue(String value) {
        try {
            // Only a positive parse counts: "3" and "0.5" give true, while "0", "-2" and "abc"
            // give false, and a null value lands in the NullPointerException branch.
            return Double.parseDouble(value) > 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    protected void logEvent(String eventName, JSONObject properties) {
        // The third argument is the Amplitude SDK's out-of-session flag; false logs the event
        // within the current session.
        Amplitude.getInstance().logEvent(eventName, properties, false);
    }
}
