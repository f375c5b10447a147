/*
 * One call per loaded profile, carrying the reuse flag and a source string.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.model.Ad2;

/** Told when a profile's files are all fetched (or reused) and it can be marked ready. */
public interface AdProfileCallback {
    void onProfileLoaded(Ad2 profile, boolean reused, String source);
}
