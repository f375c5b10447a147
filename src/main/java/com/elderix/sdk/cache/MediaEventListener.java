/*
 * All callbacks default to no-ops. VideoPlayer calls onCompleted after the position listener, and
 * ORs onError's result with the progress listener's.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.cache.player.VideoPlayer;

import org.json.JSONObject;

/**
 * First listener of a VideoPlayer session: playback started, failed or reached the end. A view
 * overrides the callbacks it needs.
 */
public interface MediaEventListener {
   default void onStart(AdEvent event) {
   }

   default boolean onError(VideoPlayer player, JSONObject data) {
      return false;
   }

   default void onCompleted() {
   }
}
