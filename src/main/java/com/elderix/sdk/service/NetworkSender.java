/*
 * Abstract sender: subclasses implement startDownload and reset, and the server key and device id
 * are public fields that stay null until set.
 */
package com.elderix.sdk.service;

import com.elderix.sdk.AssetDownload;

/** What sends the SDK's files over the network: the downloader, with the ids it sends. */
public abstract class NetworkSender {
    public String serverKey = null;
    public String deviceId = null;

    public abstract void startDownload(AssetDownload download);

    /** Cancels what is waiting. */
    public abstract void reset();
}
