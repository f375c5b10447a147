/*
 * Plain tag enum with no data or behaviour of its own.
 */
package com.elderix.sdk.network;

/** What a download is for: the SDK's own assets zip or an ad's creative file. */
public enum DownloadType {
    ASSETS,
    CREATIVE
}
