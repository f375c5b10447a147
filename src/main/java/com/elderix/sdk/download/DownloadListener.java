/*
 * Failures use the overload with the int code, so a listener tells the outcomes apart by which
 * method is called. In both overloads, bytes counts only the current run.
 */
package com.elderix.sdk.download;

/** Follows a download task; one of the two onFinished calls ends it. */
public interface DownloadListener {
    void onStarted(DownloadTask task);

    /** Succeeded; bytes fetched in this run. */
    void onFinished(DownloadTask task, long bytes);

    /** Failed with code (1 not found, 2 bad URL, 3 no space, 4 retries used, 6 checksum, 7 IO, 8 network change). */
    void onFinished(DownloadTask task, int code, long bytes);
}
