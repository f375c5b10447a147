/*
 * Callback for AppleIdfaFetcher; idfa is always null when isDnt is true.
 */
package com.elderix.sdk.util;

/** Gets the advertising id and whether the user asked not to be tracked. */
public interface IdfaListener {
    void onResult(String idfa, boolean isDnt);
}
