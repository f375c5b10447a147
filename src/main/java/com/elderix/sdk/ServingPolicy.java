package com.elderix.sdk;

import org.json.JSONObject;

/** Whether ads are served and how many ads one pass may fetch: {enabled, fetch_limit}. */
public class ServingPolicy {
    public boolean enabled = true;
    public int fetchLimit;

    /** The default: serving on, 3 ads per pass (10 in debug). */
    public ServingPolicy(boolean debug) {
        this.fetchLimit = debug ? 10 : 3;
    }

    public static ServingPolicy fromJson(JSONObject json, boolean debug) {
        ServingPolicy p = new ServingPolicy(debug);
        if (json != null) {
            p.enabled = json.optBoolean("enabled", p.enabled);
            p.fetchLimit = json.optInt("fetch_limit", p.fetchLimit);
        }
        return p;
    }
}
