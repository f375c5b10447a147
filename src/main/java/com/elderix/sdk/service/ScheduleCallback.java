/*
 * Receives every outcome of a fetch task while Consumer works through it.
 */
package com.elderix.sdk.service;

import com.elderix.sdk.AssetDownload;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.FetchCandidate;

/** Follows one fetch task: its candidates, their downloads and the ads made ready. */
public interface ScheduleCallback {
    /** An ad's files are all in the cache; reused when nothing had to be downloaded. */
    void onAdResult(Ad2 ad, boolean reused, String source);

    /** A file download of the ad starts; false skips it. */
    boolean onDownloadStart(Ad2 ad, AssetDownload download);

    /**
     * Called when a candidate's work succeeded: a unit started, or all of an ad's files are
     * present.
     */
    void onConsumed(FetchCandidate candidate);

    /**
     * Called with a short reason when a candidate is dropped, for example a duplicate key or a
     * failed download.
     */
    void onAbandoned(FetchCandidate candidate, String details);

    void onDownloadComplete(AssetDownload download, long time);

    void onDownloadFailed(AssetDownload download, int errorCode, long time);
}
