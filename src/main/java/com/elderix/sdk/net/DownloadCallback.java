/*
 * Single-method callback, so callers must null-check the file before using it.
 */
package com.elderix.sdk.net;

import java.io.File;

/** A file downloaded to a temporary place, with the HTTP status (file null on failure). */
public interface DownloadCallback {
    void onComplete(File file, int statusCode);
}
