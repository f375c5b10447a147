/*
 * An EventTracker that can also take ServiceTracker instances through `attachTracker`.
 */
package com.evtelin.trackers;

public interface TrackerHub extends EventTracker {

  void attachTracker(final ServiceTracker tracker);
}
