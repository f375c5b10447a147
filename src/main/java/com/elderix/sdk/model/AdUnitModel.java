package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How often a unit's ads may show: {frequency_cap, pacing_quota, trigger_ids[]}. A cap of 0 and a
 * quota of 0 mean no limit.
 */
public class AdUnitModel {
    public int frequencyCap = 0;
    public double pacingQuota = 0d;
    private final List<String> triggerIds = new ArrayList<String>();

    public static AdUnitModel fromJson(JSONObject json) {
        AdUnitModel model = new AdUnitModel();
        if (json != null) {
            model.frequencyCap = json.optInt("frequency_cap", 0);
            model.pacingQuota = json.optDouble("pacing_quota", 0d);
            JSONArray ids = json.optJSONArray("trigger_ids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    model.triggerIds.add(ids.optString(i));
                }
            }
        }
        return model;
    }

    public List<String> getTriggerIds() {
        return triggerIds;
    }
}
