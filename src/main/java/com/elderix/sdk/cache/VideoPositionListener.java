/*
 * Called before onCompleted, with the position read just before the session's stored position
 * resets to 0.
 */
package com.elderix.sdk.cache;

/**
 * Hears the position (ms) at which a session's video reached its end.
 */
public interface VideoPositionListener {
   void onPosition(int milliseconds);
}
