/*
 * A mutable holder that an event fills field by field before logging. Only owner is fixed at
 * construction, and properties starts as an empty JSONObject, so puts need no null check.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import org.json.JSONObject;

/**
 * The parts of one Amplitude event that an event class assembles before sending: its name, its
 * properties, and the property key and stored value being checked.
 */
public class EventPayload {

    public final AmplitudeEventBase owner;
    public String eventName;
    public JSONObject properties = new JSONObject();
    public String key;
    public String value;

    public EventPayload(AmplitudeEventBase owner) {
        this.owner = owner;
    }
}
