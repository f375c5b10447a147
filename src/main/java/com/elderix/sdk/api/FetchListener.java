/*
 * One call per finished download, whatever its outcome; traffic is the count of bytes moved.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.AssetDownload;

/** Told when a download ends: bytes moved and the error code (-1 on success). */
public interface FetchListener {
    void onDownloadTraffic(AssetDownload download, long traffic, int error);
}
