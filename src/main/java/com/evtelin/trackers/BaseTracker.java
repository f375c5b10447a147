/*
 * Declares the three logging methods that AmplitudeTracker, AppsFlyerTracker and FacebookTracker
 * implement and forward their `trackEvent` calls to. It also holds a per-instance enabled flag and
 * a pending-event queue.
 */
package com.evtelin.trackers;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public abstract class BaseTracker {

  private final String tag = getClass().getSimpleName();

  boolean enabled = false;

  Queue<Object> pendingEvents = new LinkedList<>();

  public abstract void logEvent(String event);

  public abstract void logEventWithProperties(String event, Map<String, Object> properties);

  public abstract void logEventOutOfSession(String event, Map<String, Object> properties, boolean retainSession);
}
