/*
 * Immutable record of one ad's play count under a frequency-cap rule, with the rule's limit and
 * the start of its window.
 */
package com.elderix.sdk.model;

/** How often an ad played under one frequency-cap rule since the rule's window started. */
public class PlayRecord {
    public final int adId;
    public final int ruleId;
    public final long startTime;
    public final int count;
    public final int maxCount;

    public PlayRecord(int adId, int ruleId, long startTime, int count, int maxCount) {
        this.adId = adId;
        this.ruleId = ruleId;
        this.startTime = startTime;
        this.count = count;
        this.maxCount = maxCount;
    }
}
