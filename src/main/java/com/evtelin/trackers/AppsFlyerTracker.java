/*
 * Forwards events to the AppsFlyer SDK and extracts deep-link parameters from install attribution.
 * The constructor runs only once, through `getInstance`. It registers the conversion listener,
 * sets the customer user id, enables uninstall tracking and starts tracking, so these steps use
 * the first context passed. Each event from `logEvent` or `logEventWithProperties` carries the
 * UserProfile snapshot from `buildEventProperties`, written over any caller properties. The
 * install listener turns the af_dp attribute into key/value pairs and posts them on EventBus as a
 * StringMapEvent, guarded by a shared-preferences flag.
 */
package com.evtelin.trackers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import com.evtelin.UserProfile;

import quarador.android.a878.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.StringMapEvent;

import org.greenrobot.eventbus.EventBus;

public final class AppsFlyerTracker extends BaseTracker implements ServiceTracker {

  private static AppsFlyerTracker instance;
  final String tag2 = getClass().getSimpleName();

  TrackerHub hub = null;

  private Context context;

  private AppsFlyerTracker(Context context) {
    this.context = context;

    final SharedPreferences sharedPreferences = SysApplication.getInstance().preferenceHelper.preferences;
    final SharedPreferences.Editor editor = sharedPreferences.edit();

    AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
      @Override public void onInstallConversionFailure(String errorMessage) {
      }

      @Override public void onAttributionFailure(String errorMessage) {
      }

      @Override public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        boolean sendEvent = false;
        StringBuilder message = new StringBuilder();

        Map<String, String> eventValue = new LinkedHashMap<>();

        // The flag defaults to true and is cleared only after a payload containing af_dp has been
        // posted. Loads without af_dp leave it set and are checked again next time; once a post
        // has happened, every later load is skipped.
        if (sharedPreferences.getBoolean("FirstTimeInstallConversionDataLoaded", true)) {
          for (String attrName : conversionData.keySet()) {
            String attrValue = conversionData.get(attrName);
            message.append("key ==" + attrName + " ," + "value==" + attrValue + " ; ");

            // Keys are copied with every "amp;" removed, and values stay as given. A later key of
            // the same name overwrites the earlier one in this insertion-ordered map.
            eventValue.put(attrName.replace("amp;", ""), attrValue);
            if ("af_dp".equals(attrName)) {
              sendEvent = true;
              try {
                String attrString = URLDecoder.decode(attrValue.substring(attrValue.lastIndexOf("?") + 1), "UTF-8").replace("amp;", "");

                for (String attrStringItem : attrString.split("&")) {
                  // Splits at the first '=', so "a=b=c" gives key a and value b=c. Pieces without
                  // any '=' are skipped.
                  int index = attrStringItem.indexOf("=");
                  if (index < 0) {
                    continue;
                  }
                  String keyString = attrStringItem.substring(0, index);
                  String valueString = attrStringItem.substring(index + 1);

                  eventValue.put(keyString, valueString);

                  message.append("key ==" + keyString + " ," + "value==" + valueString + " ; ");
                }
              } catch (UnsupportedEncodingException e) {
                Log.e(tag2, "UnsupportedEncodingException ==" + e);
              }
            }
          }
        }

        if (sendEvent) {
          // `commit` writes the flag synchronously before the event is posted, so a later
          // conversion callback fails the check above and posts nothing.
          editor.putBoolean("FirstTimeInstallConversionDataLoaded", false).commit();
          EventBus.getDefault().post(new StringMapEvent(eventValue));
        }
      }

      @Override public void onAppOpenAttribution(Map<String, String> conversionData) {
        StringBuilder message = new StringBuilder();

        for (String attrName : conversionData.keySet()) {
          String attrValue = conversionData.get(attrName);
          message.append("key ==" + attrName + " ," + "value==" + attrValue + " ; ");
        }
      }
    });
    // The customer id is read from `SysApplication.userId` once, when the constructor runs.
    AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(SysApplication.userId));

    String gcmProjectNumber = this.context.getString(R.string.Google_Project_Number);
    AppsFlyerLib.getInstance().enableUninstallTracking(gcmProjectNumber);

    // Start tracking with the dev key and hook into the activity lifecycle.
    String devKey = this.context.getString(R.string.AppsFlyer_KEY);
    AppsFlyerLib.getInstance().startTracking(SysApplication.getInstance(), devKey);
  }

  public static AppsFlyerTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AppsFlyerTracker(context);
    }
    return instance;
  }

  /**
   * Builds a fresh map on each call, so the values reflect UserProfile and the "isLogin"
   * preference at the moment the event is logged. The six account fields are added only when
   * signed in.
   */
  private Map<String, Object> buildEventProperties() {
    final Map<String, Object> eventValue = new HashMap<>();
    UserProfile userProfile = UserProfile.getInstance();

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

    return eventValue;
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

  @Override public final void logEvent(String eventName) {
    final Map<String, Object> eventValue = buildEventProperties();
    AppsFlyerLib.getInstance().trackEvent(this.context.getApplicationContext(), eventName, eventValue);
  }

  @Override public final void logEventWithProperties(String eventName, Map<String, Object> properties) {
    final Map<String, Object> eventValue = new HashMap<>();
    if (properties != null) {
      eventValue.putAll(properties);
    }
    // Profile values are added last, so they overwrite caller properties with the same key; for
    // example, a caller's "admin" entry is replaced by the profile's flag.
    eventValue.putAll(buildEventProperties());
    AppsFlyerLib.getInstance().trackEvent(this.context.getApplicationContext(), eventName, eventValue);
  }

  @Override public final void logEventOutOfSession(String event, Map<String, Object> properties, boolean retainSession) {
    // `retainSession` is ignored, and the event is logged like any other event with properties.
    logEventWithProperties(event, properties);
  }

  /**
   * This method does nothing, and neither does `identify`: user data reaches AppsFlyer only inside
   * each event's properties.
   */
  @Override public final void updateUserProperties() {

  }

  @Override public final void identify() {

  }
}
