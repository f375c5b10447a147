/*
 * Common contract for analytics back ends: update or clear user properties, and record events with
 * or without properties.
 */
package com.evtelin.trackers;

import java.util.Map;

public interface EventTracker {

  void updateUserProperties();

  void trackEvent(String event);

  void trackEventWithProperties(String event, Map<String, Object> properties);

  void trackEventOutOfSession(String event, Map<String, Object> properties, boolean attachSession);

  void identify();
}
