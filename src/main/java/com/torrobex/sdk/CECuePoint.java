/*
 * The parsed cue point of an ad break, made only through the package-private fromJson.
 */
package com.torrobex.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an ad break sits in the content: 1 preroll, 2 midroll every interval, 3 midroll at
 * timestamps, 4 midroll at percentages, 5 postroll. midParams holds the interval, timestamps or
 * percentages.
 */
public class CECuePoint {

    private int type = 1;
    /**
     * Null when the JSON has no mid_params array; an empty array gives an empty list instead.
     */
    private List<Long> midParams = null;

    public int getType() {
        return type;
    }

    public List<Long> getMidParams() {
        return midParams;
    }

    static CECuePoint fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CECuePoint point = new CECuePoint();
        // type defaults to 1 when the key is missing.
        point.type = json.optInt("type", 1);
        JSONArray params = json.optJSONArray("mid_params");
        if (params != null) {
            point.midParams = new ArrayList<Long>();
            for (int i = 0; i < params.length(); i++) {
                // optLong gives 0 for an element that is not a number, so such entries become 0
                // rather than being skipped.
                point.midParams.add(params.optLong(i));
            }
        }
        return point;
    }
}
