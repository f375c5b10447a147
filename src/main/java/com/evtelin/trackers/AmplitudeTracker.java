package com.evtelin.trackers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amplitude.api.a_2;
import com.amplitude.api.i;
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
   * Only the first call creates the instance and uses its context, apiKey and userId; later
   * arguments are ignored. updateUserProperties reads preferences through the stored context, so
   * this must run first.
   */
  public static AmplitudeTracker getInstance(final Context context, final String apiKey, final String userId) {
    if (instance == null) {
      instance = new AmplitudeTracker();
      AmplitudeTracker.context = context;
      a_2.a().a(context, apiKey, userId).a(SysApplication.getInstance());
    }
    return instance;
  }

  @Override public final void updateUserProperties() {
    UserProfile userProfile = UserProfile.getInstance();

    // Sign-in state comes from the "isLogin" default preference; if it is absent, the user counts
    // as signed out.
    boolean isLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isLogin", false);

    i userProperties = new i();
    userProperties.a("app_id", userProfile.getAppId());
    userProperties.a("deviceUdid", userProfile.getDeviceUdid());
    userProperties.a("subscriber", userProfile.isSubscriber());
    userProperties.a("googleplay", userProfile.getGooglePlay());
    userProperties.a("admin", userProfile.isAdmin());
    userProperties.a("signin", isLogin);
    userProperties.a("networktype", userProfile.getNetworkType());
    userProperties.a("spotify", userProfile.isSpotify());
    userProperties.a("mute", userProfile.isMute());
    userProperties.a("videoauto", userProfile.isVideoAuto());
    userProperties.a("musicauto", userProfile.isMusicAuto());
    userProperties.a("notification", userProfile.isNotification());
    // Personal fields are added only while the user is signed in.
    if (isLogin) {
      userProperties.a("gender", userProfile.getGender());
      userProperties.a("age", userProfile.getAge());
      userProperties.a("memberCode", userProfile.getMemberCode());
      userProperties.a("authsrc", userProfile.getAuthSource());
      userProperties.a("displayName", userProfile.getDisplayName());
      userProperties.a("userId", userProfile.getUserId());
    }

    a_2.a().a(userProperties);
  }

  @Override
  public final void identify() {
    // Names the same six keys that updateUserProperties adds only when the user is signed in.
    i userProperties = new i();
    userProperties.a("gender");
    userProperties.a("age");
    userProperties.a("memberCode");
    userProperties.a("authsrc");
    userProperties.a("displayName");
    userProperties.a("userId");

    a_2.a().a(userProperties);
  }

  /**
   * Passes false as the third argument, as logEventWithProperties does. Only the out-of-session
   * path forwards the caller's flag.
   */
  @Override public final void logEvent(String event) {
    a_2.a().a(event, null, false);
  }

  @Override public final void logEventWithProperties(String event, Map<String, Object> property) {
    a_2.a().a(event, new JSONObject(property), false);
  }

  @Override public final void logEventOutOfSession(String event, Map<String, Object> property, boolean retainSession) {
    // A null map is replaced by an empty Property before the JSONObject is built.
    // logEventWithProperties makes no such substitution.
    if (property == null) {
      property = new Property();
    }
    a_2.a().a(event, new JSONObject(property), retainSession);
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
