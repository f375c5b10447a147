/*
 * Forwards analytics to the Amplitude SDK. `getInstance` initializes the SDK once and stores the
 * context; the context stays null until then, and `updateUserProperties` reads the "isLogin"
 * preference through it. `updateUserProperties` pushes the UserProfile snapshot as Amplitude user
 * properties, and `identify` unsets the login-only ones. The `trackEvent` methods simply forward
 * to the matching `logEvent` methods.
 */
package com.evtelin.trackers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.evtelin.Property;
import com.evtelin.UserProfile;

import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;

import org.json.JSONObject;

public final class AmplitudeTracker extends BaseTracker implements ServiceTracker {

  private static AmplitudeTracker instance;
  private static Context context;

  TrackerHub hub = null;

  private AmplitudeTracker() {

  }

  /**
   * Only the first call initializes the SDK and records the context. Later calls return the same
   * instance and ignore their arguments.
   */
  public static AmplitudeTracker getInstance(final Context context, final String apiKey, final String userId) {
    if (instance == null) {
      instance = new AmplitudeTracker();
      AmplitudeTracker.context = context;
      Amplitude.getInstance().initialize(context, apiKey, userId).enableForegroundTracking(SysApplication.getInstance());
    }
    return instance;
  }

  @Override public final void updateUserProperties() {
    UserProfile userProfile = UserProfile.getInstance();

    boolean isLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isLogin", false);

    Identify userProperties = new Identify();
    userProperties.set("app_id", userProfile.getAppId());
    userProperties.set("deviceUdid", userProfile.getDeviceUdid());
    userProperties.set("subscriber", userProfile.isSubscriber());
    userProperties.set("googleplay", userProfile.getGooglePlay());
    userProperties.set("admin", userProfile.isAdmin());
    userProperties.set("signin", isLogin);
    userProperties.set("networktype", userProfile.getNetworkType());
    userProperties.set("spotify", userProfile.isSpotify());
    userProperties.set("mute", userProfile.isMute());
    userProperties.set("videoauto", userProfile.isVideoAuto());
    userProperties.set("musicauto", userProfile.isMusicAuto());
    userProperties.set("notification", userProfile.isNotification());
    // Account fields are added only when signed in. When signed out they are left out of this
    // update, and `identify` is the call that unsets them.
    if (isLogin) {
      userProperties.set("gender", userProfile.getGender());
      userProperties.set("age", userProfile.getAge());
      userProperties.set("memberCode", userProfile.getMemberCode());
      userProperties.set("authsrc", userProfile.getAuthSource());
      userProperties.set("displayName", userProfile.getDisplayName());
      userProperties.set("userId", userProfile.getUserId());
    }

    Amplitude.getInstance().identify(userProperties);
  }

  @Override
  public final void identify() {
    // Unsets exactly the six keys that `updateUserProperties` adds only when signed in.
    Identify userProperties = new Identify();
    userProperties.unset("gender");
    userProperties.unset("age");
    userProperties.unset("memberCode");
    userProperties.unset("authsrc");
    userProperties.unset("displayName");
    userProperties.unset("userId");

    Amplitude.getInstance().identify(userProperties);
  }

  @Override public final void logEvent(String event) {
    // Sends no properties and passes false for the SDK's third `logEvent` argument.
    Amplitude.getInstance().logEvent(event, null, false);
  }

  @Override public final void logEventWithProperties(String event, Map<String, Object> property) {
    Amplitude.getInstance().logEvent(event, new JSONObject(property), false);
  }

  @Override public final void logEventOutOfSession(String event, Map<String, Object> property, boolean retainSession) {
    // A null map is replaced by an empty Property so the JSONObject is built from an empty map.
    if (property == null) {
      property = new Property();
    }
    // `retainSession` is passed as the SDK's third `logEvent` argument, the same slot that
    // `logEvent` fills with false.
    Amplitude.getInstance().logEvent(event, new JSONObject(property), retainSession);
  }

  @Override public final void trackEvent(String eventName) {
    logEvent(eventName);
  }

  @Override public final void trackEventWithProperties(String event, Map<String, Object> properties) {
    logEventWithProperties(event, properties);
  }

  @Override public final void trackEventOutOfSession(String event, Map<String, Object> properties, boolean attachSession) {
    logEventOutOfSession(event, properties, attachSession);
  }
}
