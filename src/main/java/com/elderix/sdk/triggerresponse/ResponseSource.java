package com.elderix.sdk.triggerresponse;

import org.json.JSONObject;

/** Where a trigger came from: the macro values ("ce_macro_mapping") its URLs may use. */
public final class ResponseSource {

    public final JSONObject macroMapping;

    private ResponseSource(JSONObject macroMapping) {
        this.macroMapping = macroMapping;
    }

    public static ResponseSource parse(String json) {
        JSONObject mapping = null;
        try {
            mapping = json == null ? null : new JSONObject(json).optJSONObject("ce_macro_mapping");
        } catch (Exception e) {
            mapping = null;
        }
        return new ResponseSource(mapping != null ? mapping : new JSONObject());
    }
}
