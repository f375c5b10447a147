/*
 * Declares the environment that ad code reads from. It covers the Android context and debug flag;
 * request and session ids; location and country; screen traits; network availability; a shared
 * executor; serving settings and placement lookups; seen-ad, counter and loading-flag state; and
 * request token, headers and load status.
 */
package com.elderix.sdk.api;

import android.content.Context;

import com.elderix.sdk.adnetwork.AdCampaignCache;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.AdSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public interface AppEnvironment {
  Context getContext();
  boolean isDebugMode();
  String getRequestId();
  String getSessionId();
  long getTimestamp();

  double getLatitude();
  double getLongitude();
  String getCountry();

  boolean isNetworkAvailable();
  boolean isTablet();
  int getOrientation();
  int getWidth();
  int getHeight();
  int getDensity();

  ExecutorService getExecutor();
  ArrayList<AdUnit> getAdUnits();

  String getSdkVersion();
  AdSettings getServingConfig();
  AdPlacement getPlacementGroup(String name);
  AdPlacement getPlacement(String name);
  List<String> getTags();
  AdCampaignCache getDeviceInfo();
  HashSet<String> getSeenAds();
  boolean isAdEnabled();
  JSONObject getExtraInfo();
  int getCount(String key);
  int getIntValue(String key);
  long getLongValue(String key);
  /**
   * Typed as a ConcurrentHashMap, so callers on different threads can set and clear flags without
   * extra locking.
   */
  ConcurrentHashMap<String, Boolean> getLoadingFlags();
  Object getLock();

  String getToken();
  Map<String, String> getHeaders();
  long getDuration();
  boolean isLoaded();
}
