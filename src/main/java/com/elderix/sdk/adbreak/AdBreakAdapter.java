/*
 * Tracks one ad break's progress. create builds the adapter and seeds remaining; update resizes
 * remaining from outside demand and supply; onAdServed counts each served ad and its video time;
 * updateProgress moves elapsedTime onto the clock. Every count comes from needed(), which reads
 * the break's type, max ads and duration.
 */
package com.elderix.sdk.adbreak;

import android.os.SystemClock;

import com.elderix.sdk.model.Ad2;
import com.torrobex.sdk.CEAdBreak;

/**
 * Keeps count of one ad break: a single ad (type 1), ads filling a time (type 2) or a number of
 * ads (type 3). It says how many more ads to preload and when the break is filled.
 */
public final class AdBreakAdapter {

    final CEAdBreak adBreak;
    public int adCount = 0;
    /** Ad time served in this break (ms); with playback, the time since the first ad. */
    public long elapsedTime = 0L;
    public boolean filled = false;
    public int remaining = 0;
    private long servedTime = 0L;
    private long firstServed = 0L;

    private AdBreakAdapter(CEAdBreak adBreak) {
        this.adBreak = adBreak;
    }

    /** Null for an unknown break type. */
    public static AdBreakAdapter create(CEAdBreak adBreak) {
        if (adBreak == null || adBreak.getType() < 1 || adBreak.getType() > 3) {
            return null;
        }
        AdBreakAdapter adapter = new AdBreakAdapter(adBreak);
        adapter.remaining = adapter.needed();
        return adapter;
    }

    /** Ads still wanted by the break. */
    private int needed() {
        switch (adBreak.getType()) {
            case 2:
                // Type 2 stops only once a positive duration is covered. Until then it wants the
                // ads left under max, and never fewer than one. Example: max 3 and duration 30000
                // with 2 served gives 1; with 3 served and 20000 ms it is still 1; with 35000 ms
                // served it is 0.
                if (adBreak.getDuration() > 0 && servedTime >= adBreak.getDuration()) {
                    return 0;
                }
                return Math.max(0, adBreak.getMaxAd() - adCount) > 0 ? Math.max(0, adBreak.getMaxAd() - adCount) : 1;
            case 3:
                return Math.max(0, adBreak.getMaxAd() - adCount);
            default:
                return adCount > 0 ? 0 : 1;
        }
    }

    /** demand: ads asked for; supply: ads already waiting. */
    public void update(int demand, int supply) {
        int need = needed();
        filled = need == 0;
        // Example: demand 5, need 3 and supply 1 give want 3 and remaining 2. A demand of 0 means
        // no cap, so want equals need.
        int want = demand > 0 ? Math.min(demand, need) : need;
        remaining = Math.max(0, want - supply);
    }

    public void onAdServed(Ad2 ad) {
        adCount++;
        servedTime += ad.getVideoDuration();
        if (firstServed == 0L) {
            firstServed = SystemClock.elapsedRealtime();
        }
        // Resets elapsedTime to the served video time, replacing any clock value that
        // updateProgress set.
        elapsedTime = servedTime;
        filled = needed() == 0;
        // remaining can only shrink here, through the min with the old value; only update can
        // raise it again.
        remaining = Math.max(0, Math.min(remaining, needed()));
    }

    /** Playback moved on: elapsed time follows the clock since the first ad. */
    public void updateProgress() {
        if (firstServed != 0L) {
            elapsedTime = SystemClock.elapsedRealtime() - firstServed;
        }
    }

    @Override
    public String toString() {
        return "break[" + adBreak.getType() + "] ads[" + adCount + "/" + adBreak.getMaxAd() + "] filled[" + filled
                + "] remaining[" + remaining + "] elapsed[" + elapsedTime + "]";
    }
}
