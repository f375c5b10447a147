/*
 * A plain holder filled from one campaign table row or built in memory. Its fields mirror the
 * columns that saveCampaignStatus writes.
 */
package com.elderix.sdk.adnetwork.storage;

/** What the SDK keeps about a campaign across sessions. */
public final class CampaignStatus {
    public String campaignId;
    /** An AdState ordinal. */
    public int state;
    public int reuseCount;
    public long totalFileSize;
    public long lastShownTime;
    public int impressions;
    public int clicks;
    /** -1 is unlimited. */
    public int remainingImpressions;
    /** Only persistent statuses are written to the database. */
    public boolean persistent;
}
