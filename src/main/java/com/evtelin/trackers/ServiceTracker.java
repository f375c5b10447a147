/*
 * One analytics back end; adds nothing to EventTracker itself.
 */
package com.evtelin.trackers;

public interface ServiceTracker extends EventTracker {

}
