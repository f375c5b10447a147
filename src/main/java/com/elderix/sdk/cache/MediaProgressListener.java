/*
 * VideoPlayer calls onProgress once per start, after the other two listeners. It asks this onError
 * before the event listener's.
 */
package com.elderix.sdk.cache;

import org.json.JSONObject;

/**
 * Third listener of a VideoPlayer session: position updates and playback errors. onError returns
 * true when the error was handled.
 */
public interface MediaProgressListener {
   default void onProgress() {
   }

   default boolean onError(AdEvent event, JSONObject data) {
      return false;
   }
}
