/*
 * Parses one unit entry and keeps the source object in raw beside the extracted fields.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitEntry {

    public int providerId;
    public int unitId;

    public JSONArray weights;
    public JSONObject props;

    public JSONObject raw;

    /**
     * provider_id, unit_id, weights and props are all required; on any missing or mistyped key the
     * error is logged and null is returned, so the caller drops the unit.
     */
    public static UnitEntry parse(final JSONObject json) {

        UnitEntry entry = null;
        try {

            entry             = new UnitEntry();
            entry.raw         = json;
            entry.providerId  = json.getInt("provider_id");
            entry.unitId      = json.getInt("unit_id");
            entry.weights     = json.getJSONArray("weights");
            entry.props       = json.getJSONObject("props");
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }

        return entry;
    }
}
