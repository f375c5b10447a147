/*
 * Callback pair for one request: the loaded ad, or an int error code.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.model.Ad2;

/** Result of an asynchronous ad request. */
public interface AdRequestCallback {
    void onAdLoaded(Ad2 ad);

    void onAdFailed(int error);
}
