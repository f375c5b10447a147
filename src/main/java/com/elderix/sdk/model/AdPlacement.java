/*
 * Builds placement groups from hierarchy JSON and derives per-placement entries from them.
 * groupFromJson reads a group, filling its name, group name and campaign id from the id when those
 * are absent. placement(key) then copies the group's fields under a new id, so every placement
 * shares its group's JSON object and settings.
 */
package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement group of the placement hierarchy ({id, name, format, placements: [key...]}), or one
 * placement of it: a placement carries its key as id and its group's id and name.
 */
public class AdPlacement {
    public String id;
    /** The group's JSON as the hierarchy gave it. */
    public JSONObject value;
    /** The slot kind (e.g. "NATIVE", "STREAM"), which the delivery settings key on. */
    public String format;
    public List<PlacementRef> placements;
    public String groupId;
    public String groupName;
    public String placementGroupName;
    /** The campaign the placement counts requests for. */
    public String campaignId;

    static AdPlacement groupFromJson(JSONObject json) {
        AdPlacement group = new AdPlacement();
        group.value = json;
        group.id = json.optString("id");
        group.groupId = group.id;
        // A missing name falls back to the id, so group lookups by name still find the group.
        group.groupName = json.optString("name", group.id);
        group.placementGroupName = group.groupName;
        group.format = json.optString("format", null);
        // Without campaign_id the group's id is used; for example, group "g1" counts requests for
        // campaign "g1".
        group.campaignId = json.optString("campaign_id", group.id);
        group.placements = new ArrayList<PlacementRef>();
        JSONArray keys = json.optJSONArray("placements");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                // optString turns every array entry into text, and a missing one into an empty
                // string, so each entry becomes a reference.
                group.placements.add(new PlacementRef(keys.optString(i)));
            }
        }
        return group;
    }

    /** The placement key of this group as its own entry. */
    AdPlacement placement(String key) {
        AdPlacement p = new AdPlacement();
        p.id = key;
        // The JSON object is shared, not copied, so a change to it shows in the group and in all
        // its placements.
        p.value = value;
        p.format = format;
        p.groupId = groupId;
        p.groupName = groupName;
        p.placementGroupName = placementGroupName;
        p.campaignId = campaignId;
        return p;
    }
}
