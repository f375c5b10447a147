/*
 * Lists the three slot kinds a template view may be built for.
 */
package com.elderix.sdk.model;

/** The kind of slot a template view is built for. */
public enum AdFormat {
    NATIVE,
    STREAM,
    INTERSTITIAL
}
