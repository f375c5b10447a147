/*
 * Builds the placement hierarchy from JSON and indexes it two ways: each group by both its name
 * and its id, and each listed placement key by an entry derived from its group. Lookups accept
 * null and return null when nothing matches.
 */
package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The placement hierarchy: {placement_groups: [{id, name, format, placements: [key...]}...]}. */
public class PlacementRegistry {

    /** The placement groups. */
    public final List<AdPlacement> placements = new ArrayList<AdPlacement>();
    private final Map<String, AdPlacement> byKey = new HashMap<String, AdPlacement>();
    private final Map<String, AdPlacement> groups = new HashMap<String, AdPlacement>();

    public static PlacementRegistry fromJson(JSONObject json) {
        PlacementRegistry registry = new PlacementRegistry();
        JSONArray groups = json.optJSONArray("placement_groups");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.optJSONObject(i);
                if (g == null) {
                    continue;
                }
                AdPlacement group = AdPlacement.groupFromJson(g);
                registry.placements.add(group);
                // Later puts win, so a name or id repeated across groups resolves to the last
                // group read.
                registry.groups.put(group.groupName, group);
                registry.groups.put(group.id, group);
                for (PlacementRef ref : group.placements) {
                    // A key listed in several groups maps to the entry from the last group read.
                    registry.byKey.put(ref.key, group.placement(ref.key));
                }
            }
        }
        return registry;
    }

    /** The placement with this key, or null. */
    public AdPlacement findPlacement(String key) {
        return key == null ? null : byKey.get(key);
    }

    /** The group with this name or id, or null. */
    public AdPlacement findGroup(String name) {
        return name == null ? null : groups.get(name);
    }

    public List<String> getPlacementIds() {
        // Returns a fresh list of the keys in hash order, not JSON order.
        return new ArrayList<String>(byKey.keySet());
    }
}
