/*
 * Fans out each event, user-property update and sign-out to a list of attached service trackers,
 * in the order they were attached. create builds the hub, attaches three trackers and publishes it
 * in the static instance field, which stays null until then. While test mode is on, every event
 * goes through withMode, so its property map gains a "test" entry. The many trackEvent, logEvent
 * and track overloads are aliases that end in one of three dispatch methods.
 */
package com.evtelin.trackers;

import android.content.Context;

import com.evtelin.SourceInfo;
import com.evtelin.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics hub the app logs through: it hands each event and each profile update to the
 * attached service trackers (Amplitude, Facebook, AppsFlyer).
 */
public final class Tracker implements TrackerHub {

  /**
   * The hub made by create, or null before it.
   */
  public static Tracker instance;

  /**
   * Set once the first feed page was reported, so it is reported once per process.
   */
  public static boolean feedPostsLogged = false;

  /**
   * Set once the first round-trip time was reported.
   */
  public static boolean rttReported = false;

  /**
   * Attach order is dispatch order, and attachTracker keeps duplicates out.
   */
  private final List<ServiceTracker> trackers = new ArrayList<>();

  private final SourceInfo source;

  private boolean testMode = false;

  private Tracker(SourceInfo source) {
    this.source = source;
  }

  /**
   * Makes the hub and attaches the service trackers. The source name is the Amplitude API key.
   */
  public static Tracker create(Context context, SourceInfo source) {
    Tracker tracker = new Tracker(source);
    // The first tracker gets the source name and the current user id, so UserProfile must be
    // usable before create is called.
    tracker.attachTracker(AmplitudeTracker.getInstance(context, source.sourceName, UserProfile.getInstance().getUserId()));
    tracker.attachTracker(FacebookTracker.getInstance(context));
    tracker.attachTracker(AppsFlyerTracker.getInstance(context));
    // Published only after all three trackers are attached; calling create again makes a new hub
    // and replaces the published one.
    instance = tracker;
    return tracker;
  }

  public static Tracker getInstance() {
    return instance;
  }

  public SourceInfo getSource() {
    return source;
  }

  @Override public void attachTracker(final ServiceTracker tracker) {
    // Null trackers are skipped, and a tracker already in the list (by equals) is not added again,
    // so it never receives the same event twice.
    if (tracker != null && !trackers.contains(tracker)) {
      trackers.add(tracker);
    }
  }

  /**
   * While on, every event carries "test": true (a purchase made with a test account).
   */
  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }

  /**
   * Leaves the map untouched when test mode is off. When it is on, the entries are copied into a
   * new map, so the caller's map is not modified, and a null map becomes {"test": true}. Example:
   * {"price": 1.0} becomes {"price": 1.0, "test": true}.
   */
  private Map<String, Object> withMode(Map<String, Object> properties) {
    if (!testMode) {
      return properties;
    }
    Map<String, Object> tagged = new HashMap<>();
    if (properties != null) {
      tagged.putAll(properties);
    }
    tagged.put("test", true);
    return tagged;
  }

  @Override public void updateUserProperties() {
    for (ServiceTracker tracker : trackers) {
      tracker.updateUserProperties();
    }
  }

  @Override public void trackEvent(String event) {
    // In test mode a bare event must still carry the test flag, so it goes through the property
    // path with a null map, which withMode turns into {"test": true}.
    if (testMode) {
      trackEventWithProperties(event, null);
      return;
    }
    for (ServiceTracker tracker : trackers) {
      tracker.trackEvent(event);
    }
  }

  @Override public void trackEventWithProperties(String event, Map<String, Object> properties) {
    // Every tracker receives the same map instance.
    Map<String, Object> sent = withMode(properties);
    for (ServiceTracker tracker : trackers) {
      tracker.trackEventWithProperties(event, sent);
    }
  }

  @Override public void trackEventOutOfSession(String event, Map<String, Object> properties, boolean attachSession) {
    // attachSession is passed through unchanged; the test tagging works as in
    // trackEventWithProperties.
    Map<String, Object> sent = withMode(properties);
    for (ServiceTracker tracker : trackers) {
      tracker.trackEventOutOfSession(event, sent, attachSession);
    }
  }

  /**
   * Clears the signed-in user's keys from the trackers (sign-out).
   */
  @Override public void identify() {
    for (ServiceTracker tracker : trackers) {
      tracker.identify();
    }
  }

  /**
   * An alias of trackEventWithProperties; like every overload below, it adds no behaviour of its
   * own.
   */
  public void trackEvent(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  /**
   * With outOfSession true the event does not start or extend an analytics session.
   */
  public void trackEvent(String event, Map<String, Object> properties, boolean outOfSession) {
    // The flag becomes trackEventOutOfSession's attachSession argument unchanged.
    trackEventOutOfSession(event, properties, outOfSession);
  }

  public void logEvent(String event) {
    // The event has no properties, so in test mode it still gets the flag through trackEvent's
    // redirect.
    trackEvent(event);
  }

  public void logEvent(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  public void logEvent(String event, Map<String, Object> properties, boolean outOfSession) {
    trackEventOutOfSession(event, properties, outOfSession);
  }

  public void logEventProperties(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  public void track(String event) {
    trackEvent(event);
  }

  public void track(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  public void track(String event, Map<String, Object> properties, boolean outOfSession) {
    trackEventOutOfSession(event, properties, outOfSession);
  }

  public void trackProperty(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  public void trackMap(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  public void logSimpleEvent(String event) {
    trackEvent(event);
  }

  public void logEventWithProperties(String event, Map<String, Object> properties) {
    trackEventWithProperties(event, properties);
  }

  /**
   * A block report: the event is named by the caller's tracking id.
   */
  public void trackBlock(String event, Map<String, Object> properties) {
    // Uses the same dispatch as any event with properties, and the name is used as given.
    trackEventWithProperties(event, properties);
  }

  /**
   * Sends the current UserProfile to every tracker.
   */
  public void flush() {
    // Only pushes user properties; the hub holds no event buffer to drain.
    updateUserProperties();
  }

  public void updateUserProfile() {
    updateUserProperties();
  }

  /**
   * Sign-out: the trackers drop the user's personal keys.
   */
  public void reset() {
    // Delegates to identify, which each tracker handles itself.
    identify();
  }
}
