/*
 * In the controller's tasks, getDueTime is a time on the elapsedRealtime clock.
 */
package com.elderix.sdk.api;

/** A delayed job of the ad break controller, run once it is due. */
public interface Task extends Runnable {
    long getDueTime();

    String getKey();

    boolean isDue(long now);
}
