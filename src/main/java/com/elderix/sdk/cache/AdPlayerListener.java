package com.elderix.sdk.cache;

/**
 * Hears the VPAID player: onPlayerReady once the creative has loaded.
 */
public interface AdPlayerListener {
   void onPlayerReady();
}
