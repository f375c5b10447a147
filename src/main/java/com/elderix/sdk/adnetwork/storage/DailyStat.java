/*
 * A plain holder for one daily_stat row as loadDailyStats reads it.
 */
package com.elderix.sdk.adnetwork.storage;

/** Requests and fills of one network unit on one UTC day. */
public final class DailyStat {
    public int unitId;
    /** UTC midnight of the day, in ms. */
    public long date;
    public int requestCount;
    public int fillCount;
}
