package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.model.actions.TriggerResponse;

import org.json.JSONObject;

/** Reads the trigger a network script emits (TRIGGER_EVENT). */
public final class TriggerResponseParser {

    private TriggerResponseParser() {
    }

    public static TriggerResponse parse(JSONObject json) {
        return TriggerResponse.fromJson(json);
    }
}
