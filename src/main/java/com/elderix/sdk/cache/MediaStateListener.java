/*
 * onStarted fires on every start. onStop fires on stop and on takeover.
 */
package com.elderix.sdk.cache;

/**
 * Second listener of a VideoPlayer session: playback is running or has stopped.
 */
public interface MediaStateListener {
   default void onStarted() {
   }

   default void onStop(AdEvent event) {
   }
}
