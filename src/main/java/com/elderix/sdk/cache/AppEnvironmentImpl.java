/*
 * Implements AppEnvironment as a live view of one AdScheduler. Each getter reads the scheduler's
 * fields, its data store, ad handler or ad list manager at call time, so later reassignments show
 * through. AdScheduler builds one instance and gives it to its event handlers, making it their
 * shared source for context, placements, config, counts and the lock. Some getters fall back to
 * fixed values when the data store is null; the rest dereference it directly and need it set.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.SystemClock;

import com.elderix.sdk.adnetwork.AdCampaignCache;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.model.AdAsset;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.DeviceIdUtils;
import com.elderix.sdk.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

final class AppEnvironmentImpl implements AppEnvironment {
   final AdScheduler scheduler;

   AppEnvironmentImpl(AdScheduler scheduler) {
      this.scheduler = scheduler;
   }

   @Override
   public final Context getContext() {
      return this.scheduler.context;
   }

   @Override
   public final Object getLock() {
      // Code that synchronizes on this object shares the ad handler's lock.
      return this.scheduler.adHandler.lock;
   }

   @Override
   public final AdPlacement getPlacement(String key) {
      return this.scheduler.settings.findPlacement(key);
   }

   @Override
   public final AdPlacement getPlacementGroup(String key) {
      return this.scheduler.settings.getPlacementGroup(key);
   }

   @Override
   public final boolean isLoaded() {
      return this.scheduler.settings.isLoaded();
   }

   @Override
   public final long getTimestamp() {
      return this.scheduler.settings.serverClock.currentTime();
   }

   @Override
   public final long getDuration() {
      // Milliseconds since boot, unaffected by wall-clock changes, unlike getTimestamp which comes
      // from the data store's server clock.
      return SystemClock.elapsedRealtime();
   }

   @Override
   public final String getSessionId() {
      return this.scheduler.settings.sessionId;
   }

   @Override
   public final String getRequestId() {
      return this.scheduler.settings.requestId;
   }

   @Override
   public final String getToken() {
      // The identifier is looked up on the first call and cached in the scheduler's deviceId
      // field, so later calls skip the lookup.
      if(this.scheduler.deviceId == null) {
         this.scheduler.deviceId = DeviceIdUtils.getDeviceIdentifier(this.scheduler.context);
      }

      return this.scheduler.deviceId;
   }

   @Override
   public final int getWidth() {
      return this.scheduler.context.getResources().getDisplayMetrics().widthPixels;
   }

   @Override
   public final int getHeight() {
      return this.scheduler.settings.getHeight();
   }

   @Override
   public final int getDensity() {
      return this.scheduler.status;
   }

   @Override
   public final int getOrientation() {
      return this.scheduler.pendingCount;
   }

   @Override
   public final List<String> getTags() {
      return this.scheduler.settings.getTargetingTags();
   }

   @Override
   public final boolean isAdEnabled() {
      return this.scheduler.settings.isAdEnabled();
   }

   @Override
   public final String getSdkVersion() {
      return this.scheduler.settings.deviceIds.get("IDFA");
   }

   @Override
   public final boolean isTablet() {
      // True only when the data store's flag 20 equals "Y"; a missing data store gives false.
      return this.scheduler.settings != null?this.scheduler.settings.getFlag(20, "N").equals("Y"):false;
   }

   @Override
   public final JSONObject getExtraInfo() {
      return this.scheduler.settings != null?this.scheduler.settings.getExtraInfo():null;
   }

   @Override
   public final String getCountry() {
      return this.scheduler.settings.country;
   }

   @Override
   public final Map<String, String> getHeaders() {
      // Null comes back both when the data store is missing and when reading headers throws, the
      // latter after logging the error.
      try {
         if(this.scheduler.settings != null) {
            Map<String, String> headers = this.scheduler.settings.getHeaders();
            return headers;
         }
      } catch (Exception error) {
         Logger.error(error);
      }

      return null;
   }

   @Override
   public final boolean isNetworkAvailable() {
      return this.scheduler.settings != null?this.scheduler.settings.previewMode:false;
   }

   @Override
   public final HashSet<String> getSeenAds() {
      // When the data store or its targeting is null, a new empty set is returned and not kept
      // anywhere, so additions to it are lost.
      return this.scheduler.settings != null && this.scheduler.settings.targeting != null?this.scheduler.settings.targeting.seenAds:new HashSet<String>();
   }

   @Override
   public final int getIntValue(String key) {
      // 0 when the data store is missing.
      return this.scheduler.settings == null?0:this.scheduler.settings.getIntValue(key);
   }

   @Override
   public final int getCount(String key) {
      return this.scheduler.adHandler.getCount(key);
   }

   @Override
   public final double getLatitude() {
      return this.scheduler.settings == null?1.0D:this.scheduler.settings.getLatitude();
   }

   @Override
   public final double getLongitude() {
      return this.scheduler.settings == null?0.01D:(this.scheduler.settings.geo != null?this.scheduler.settings.geo.longitude:0.0D);
   }

   @Override
   public final ArrayList<AdUnit> getAdUnits() {
      return this.scheduler.adListManager.getUnits();
   }

   @Override
   public final AdSettings getServingConfig() {
      return this.scheduler.settings != null?this.scheduler.settings.getSettings():null;
   }

   @Override
   public final AdCampaignCache getDeviceInfo() {
      return this.scheduler.settings.campaignCache;
   }

   @Override
   public final ConcurrentHashMap<String, Boolean> getLoadingFlags() {
      return this.scheduler.adHandler.pendingTokens;
   }

   @Override
   public final ExecutorService getExecutor() {
      return this.scheduler.executor;
   }

   /**
    * Returns the newest asset timestamp in the queue stored under key, scanned while holding the
    * unit map's lock. A missing manager, a missing key, an empty queue or timestamps all at most 0
    * give 0. Example: timestamps 5, 12 and 9 give 12.
    */
   @Override
   public final long getLongValue(String key) {
      long latest = 0L;
      if(this.scheduler.adListManager != null) {
         Map<String, AdQueue> units = this.scheduler.adListManager.getUnitMap();
         synchronized(units) {
            if(units.containsKey(key)) {
               Iterator<AdAsset> iterator = units.get(key).assets.iterator();

               while(iterator.hasNext()) {
                  AdAsset asset = iterator.next();
                  if(latest < asset.timestamp) {
                     latest = asset.timestamp;
                  }
               }
            }

            return latest;
         }
      } else {
         return 0L;
      }
   }

   @Override
   public final boolean isDebugMode() {
      // Falls back to true when the data store or its serving config is null; otherwise the data
      // store's test-mode setting decides.
      return this.scheduler.settings != null && this.scheduler.settings.getSettings() != null?this.scheduler.settings.isTestMode():true;
   }
}
