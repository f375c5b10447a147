/*
 * Callback pair that the AdRequest constructor calls in order: onLoaded with the key and ad, then
 * onDone.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;

/**
 * Hears an AdRequest: onLoaded when the ad is handed out for the request key, onDone once the
 * request is complete.
 */
public interface AdListener2 {
   void onLoaded(String key, Ad2 ad);

   void onDone(Ad2 ad);
}
