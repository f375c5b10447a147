/*
 * A mutable record of one download that Downloader fills in and updates. Downloader copies source,
 * path, hash, totalSize and retriesLeft into a task. When the task ends, it writes back
 * downloadedSize, retriesLeft and, when known, totalSize.
 */
package com.elderix.sdk;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.network.DownloadListener;
import com.elderix.sdk.network.DownloadType;

import java.io.File;

/** One file the SDK fetches: a creative asset of an ad, or the SDK's own assets zip. */
public class AssetDownload {
    public DownloadType type = DownloadType.CREATIVE;
    /** The URL to fetch. */
    public String source;
    /** Where the file goes. */
    public String path;
    /** Its MD5, when known. */
    public String hash;
    /**
     * -1 means the size is not known yet; Downloader overwrites it only with a non-negative
     * length.
     */
    public long totalSize = -1L;
    public long downloadedSize = 0L;
    public int retriesLeft = 3;
    /**
     * Volatile so that a write from another thread is seen; Downloader checks it when the task
     * starts and then marks the task cancelled.
     */
    public volatile boolean canceled = false;
    public DownloadListener listener;

    /** The ad the file belongs to, its key and the group it was fetched for. */
    public Ad2 profile;
    public String adKey;
    public String groupName;
    /** The path part of the URL, for tracking. */
    public String urlPath;

    /**
     * Falls back to the file name when no ad key is set, and is null when neither is set.
     */
    public String getId() {
        return adKey != null ? adKey : getFileName();
    }

    public File getFile() {
        return new File(path);
    }

    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }
}
