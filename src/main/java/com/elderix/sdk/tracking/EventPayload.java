package com.elderix.sdk.tracking;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** One tracking event being built: its JSON payload and whether it must go out at once. */
public final class EventPayload {

    public final JSONObject payload;
    public boolean immediate = false;

    EventPayload(JSONObject payload) {
        this.payload = payload;
    }

    public EventPayload put(EventKey key, Object value) throws JSONException {
        payload.put(EventKey.nameOf(key), value);
        return this;
    }

    /** Copies every key of props into the payload. */
    public EventPayload putAll(JSONObject props) throws JSONException {
        if (props != null) {
            Iterator<String> it = props.keys();
            while (it.hasNext()) {
                String k = it.next();
                payload.put(k, props.get(k));
            }
        }
        return this;
    }

    public static void put(JSONObject props, EventKey key, Object value) throws JSONException {
        props.put(EventKey.nameOf(key), value);
    }
}
