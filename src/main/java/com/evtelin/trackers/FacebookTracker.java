/*
 * Sends events to Facebook app events through one shared AppEventsLogger. `getInstance`
 * initializes the SDK and creates the logger on its first call, using the SDK's own application
 * context. The context passed in is kept only for reading the "isLogin" preference.
 * `logEventWithProperties` merges caller properties with the UserProfile snapshot into a Bundle,
 * whereas `logEvent` sends the bare name. `updateUserProperties` and `identify` do nothing.
 */
package com.evtelin.trackers;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import com.evtelin.UserProfile;

import java.util.HashMap;
import java.util.Map;

public final class FacebookTracker extends BaseTracker implements ServiceTracker {

  private static FacebookTracker instance;
  private static Context context;

  private TrackerHub hub = null;
  public static AppEventsLogger logger;

  private FacebookTracker() {
  }

  /**
   * Only the first call sets up the SDK and the logger, and later calls ignore their context. The
   * logger is null until then, so logging before `getInstance` throws NullPointerException.
   */
  public static FacebookTracker getInstance(final Context context) {
    if (instance == null) {
      instance = new FacebookTracker();
      FacebookTracker.context = context;
      FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
      AppEventsLogger.activateApp(FacebookSdk.getApplicationContext());

      logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
    }
    return instance;
  }

  @Override public final void trackEvent(String event) {
    logEvent(event);
  }

  @Override public final void trackEventWithProperties(String event, Map<String, Object> property) {
    logEventWithProperties(event, property);
  }

  @Override public final void trackEventOutOfSession(String event, Map<String, Object> property, boolean outOfSession) {
    logEventOutOfSession(event, property, outOfSession);
  }

  @Override public final void updateUserProperties() {

  }

  @Override public final void identify() {

  }

  @Override public final void logEvent(String event) {
    // Sends the event name alone, without the profile fields that `logEventWithProperties` adds.
    logger.logEvent(event);
  }

  @Override public final void logEventWithProperties(String event, Map<String, Object> properties) {
    // Copying into a new map leaves the caller's map unchanged and lets null stand for no
    // properties.
    final Map<String, Object> property = new HashMap<>();
    if (properties != null) {
      property.putAll(properties);
    }
    Map<String, Object> eventValue = new HashMap<>();
    UserProfile userProfile = UserProfile.getInstance();

    // Read from default shared preferences through the context stored by `getInstance`.
    boolean isLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isLogin", false);

    eventValue.put("app_id", userProfile.getAppId());
    eventValue.put("deviceUdid", userProfile.getDeviceUdid());
    eventValue.put("subscriber", userProfile.isSubscriber());
    eventValue.put("googleplay", userProfile.getGooglePlay());
    if (isLogin) {
      eventValue.put("gender", userProfile.getGender());
      eventValue.put("age", userProfile.getAge());
      eventValue.put("memberCode", userProfile.getMemberCode());
      eventValue.put("authsrc", userProfile.getAuthSource());
      eventValue.put("displayName", userProfile.getDisplayName());
      eventValue.put("userId", userProfile.getUserId());
    }
    eventValue.put("admin", userProfile.isAdmin());
    eventValue.put("signin", isLogin);
    eventValue.put("networktype", userProfile.getNetworkType());
    eventValue.put("spotify", userProfile.isSpotify());
    eventValue.put("mute", userProfile.isMute());
    eventValue.put("videoauto", userProfile.isVideoAuto());
    eventValue.put("musicauto", userProfile.isMusicAuto());
    eventValue.put("notification", userProfile.isNotification());
    // Profile values go in last and overwrite caller entries with the same key; for example, a
    // caller's "signin" is replaced.
    property.putAll(eventValue);

    Bundle bundle = new Bundle();
    // String and Integer values keep their type in the Bundle (app events take only strings and
    // numbers). Everything else, including Long and Boolean, is stored as its toString, e.g.
    // withTagCounts(5) arrives as "5". A null value is left out.
    for (Map.Entry<String, Object> element : property.entrySet()) {
      if (element.getValue() instanceof String) {
        bundle.putString(element.getKey(), element.getValue().toString());
      } else if (element.getValue() instanceof Integer) {
        bundle.putInt(element.getKey(), (Integer) element.getValue());
      } else if (element.getValue() != null) {
        bundle.putString(element.getKey(), element.getValue().toString());
      }
    }
    logger.logEvent(event, bundle);
  }

  @Override public final void logEventOutOfSession(String event, Map<String, Object> properties, boolean retainSession) {
    // `retainSession` is ignored, and the event goes out like any other event with properties.
    logEventWithProperties(event, properties);
  }
}
