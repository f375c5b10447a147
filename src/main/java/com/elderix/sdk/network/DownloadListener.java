/*
 * Callback for one download: shouldStart can veto it, and both failure and completion report the
 * time it took.
 */
package com.elderix.sdk.network;

import com.elderix.sdk.AssetDownload;

/** Follows one asset download. */
public interface DownloadListener {
    boolean shouldStart(AssetDownload download);

    void onFailed(AssetDownload download, int error, long timeSpent);

    void onCompleted(AssetDownload download, long timeSpent);
}
