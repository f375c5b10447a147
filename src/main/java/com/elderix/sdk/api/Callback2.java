/*
 * Besides errors, onError also carries completion code 2 from the queued reloads in
 * AdBreakController.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.model.Ad2;

/** Result of an ad break load: the ad for a request key, or an error code. */
public interface Callback2 {
    void onLoaded(String key, Ad2 ad);

    void onError(Object key, int error);
}
