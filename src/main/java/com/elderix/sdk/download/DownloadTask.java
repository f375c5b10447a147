/*
 * Mutable fields shared between DownloadManager and its workers. cancelled is volatile, so when
 * clear sets it on one thread, a worker on another thread sees it.
 */
package com.elderix.sdk.download;

/** One file to fetch: from url to path, resumable, checked by MD5 when a checksum is given. */
public final class DownloadTask {
    public String url;
    public String path;
    public String checksum;
    /** -1 when unknown. */
    public long expectedLength = -1L;
    public long downloaded = 0L;
    public int retries = 3;
    public volatile boolean cancelled = false;
    public DownloadListener listener;

    public String describe() {
        return url + " -> " + path + " (" + downloaded + "/" + expectedLength + ")";
    }
}
