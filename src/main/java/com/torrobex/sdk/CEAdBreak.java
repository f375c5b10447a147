/*
 * Describes one ad break built from server JSON by fromJson, which gives every field a default
 * when its key is missing. The non-skippable time has two copies. One is the default from the
 * server. The other is a latest value that starts equal to it and can be changed on its own.
 */
package com.torrobex.sdk;

import org.json.JSONObject;

/**
 * One ad break of a placement: type 1 single ad, 2 timed break, 3 ad-count break; the longest
 * break (ms), the most ads, the non-skippable times and the cue point.
 */
public class CEAdBreak {

    /**
     * The defaults describe a single ad with no duration, no non-skippable time and no cue point.
     */
    private int type = 1;
    private int maxAd = 1;
    /**
     * -1 marks "not set" for the three long fields.
     */
    private long duration = -1L;
    private long defaultNonSkippableTime = -1L;
    private long latestNonSkippableTime = -1L;
    private CECuePoint cuePoint = null;

    public CEAdBreak() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMaxAd() {
        return maxAd;
    }

    public long getDuration() {
        return duration;
    }

    public long getDefaultNonSkippableTime() {
        return defaultNonSkippableTime;
    }

    public void setDefaultNonSkippableTime(long time) {
        // Setting the default also overwrites the latest value, so any earlier change to
        // latestNonSkippableTime is lost.
        this.defaultNonSkippableTime = time;
        this.latestNonSkippableTime = time;
    }

    public long getLatestNonSkippableTime() {
        return latestNonSkippableTime;
    }

    public void setLatestNonSkippableTime(long time) {
        this.latestNonSkippableTime = time;
    }

    public CECuePoint getCuePoint() {
        return cuePoint;
    }

    /** Reads {type, max_ad, duration, non_skippable_time, cue_point{type, mid_params[]}}. */
    public static CEAdBreak fromJson(JSONObject json) {
        // Example: {"type":2,"duration":30000} yields type 2, maxAd 1, duration 30000, both
        // non-skippable times -1 and a null cue point.
        CEAdBreak adBreak = new CEAdBreak();
        adBreak.type = json.optInt("type", 1);
        adBreak.maxAd = json.optInt("max_ad", 1);
        adBreak.duration = json.optLong("duration", -1L);
        adBreak.setDefaultNonSkippableTime(json.optLong("non_skippable_time", -1L));
        // A missing cue_point gives a null cue point, since CECuePoint.fromJson returns null for
        // null input.
        adBreak.cuePoint = CECuePoint.fromJson(json.optJSONObject("cue_point"));
        return adBreak;
    }
}
