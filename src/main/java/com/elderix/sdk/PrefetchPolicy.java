/*
 * Holds the prefetch settings with built-in defaults and reads overrides from a JSON object.
 * fromJson starts from the defaults for the given debug flag and replaces only the keys present. A
 * partial or null object therefore leaves the rest at their defaults.
 */
package com.elderix.sdk;

import org.json.JSONObject;

/**
 * When and how far ahead creatives are fetched: {disabled, interval, background_fetch,
 * disable_predictive, lookahead_time, decision_timeout, video_on_mobile} (times in ms).
 */
public class PrefetchPolicy {
    public boolean disabled = false;
    /** Background fetch period. */
    public long intervalMillis;
    public boolean backgroundFetchEnabled = true;
    public boolean disablePredictivePrefetch = true;
    /**
     * One hour in ms.
     */
    public long lookaheadTime = 3600000L;
    /** How long a request waits for its network units before it is fetched without them. */
    public long decisionTimeout = 10000L;
    /** Video files may be fetched on a mobile network that is not 4G. */
    public boolean videoOnMobile = true;

    /** The default policy; in debug the background fetch runs every 15 minutes, else hourly. */
    public PrefetchPolicy(boolean debug) {
        // 900000 ms is 15 minutes and 3600000 ms is one hour.
        this.intervalMillis = debug ? 900000L : 3600000L;
    }

    public static PrefetchPolicy fromJson(JSONObject json, boolean debug) {
        PrefetchPolicy p = new PrefetchPolicy(debug);
        if (json != null) {
            p.disabled = json.optBoolean("disabled", p.disabled);
            // optLong also accepts a numeric string; a value that cannot be read as a number falls
            // back to the current default.
            p.intervalMillis = json.optLong("interval", p.intervalMillis);
            p.backgroundFetchEnabled = json.optBoolean("background_fetch", p.backgroundFetchEnabled);
            p.disablePredictivePrefetch = json.optBoolean("disable_predictive", p.disablePredictivePrefetch);
            p.lookaheadTime = json.optLong("lookahead_time", p.lookaheadTime);
            p.decisionTimeout = json.optLong("decision_timeout", p.decisionTimeout);
            p.videoOnMobile = json.optBoolean("video_on_mobile", p.videoOnMobile);
        }
        return p;
    }
}
