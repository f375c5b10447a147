package com.elderix.sdk.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.DeviceIdUtils;
import com.elderix.sdk.Logger;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.adnetwork.AdCampaignCache;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.EventReceiver;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.CampaignEntry;
import com.elderix.sdk.model.GeographicInfo;
import com.elderix.sdk.model.PlacementRegistry;
import com.elderix.sdk.util.ComplianceInfo;
import com.elderix.sdk.util.IdfaManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's data core ("adCore"): the serving config, placement hierarchy, geographic info, tag
 * setting and audience tags, each kept in a file of the ConfigStore with its own expiry, plus the
 * identifiers, session and the small values the SDK stores by number.
 */
public final class AdDataStore implements EventReceiver {
   /** How long each downloaded config part stays current. */
   static final long GEO_INFO_TTL = 24L * 3600L * 1000L;
   static final long SERVING_CONFIG_TTL = 3600L * 1000L;
   static final long PLACEMENT_HIERARCHY_TTL = 3600L * 1000L;
   static final long TAG_SETTING_TTL = 24L * 3600L * 1000L;
   static final long AUDIENCE_USER_TAG_TTL = 24L * 3600L * 1000L;

   /** Stored values by number: 5 the assets version, 17 the device id, 20 the tablet flag. */
   static final int KEY_ASSETS_VERSION = 5;
   static final int KEY_DEVICE_ID = 17;

   public final Context context;
   final EventDispatcher eventHub;
   int mode;
   final ConfigStore configStore;
   final ConfigLoader configLoader;
   public final UserDataCollector userDataCollector;
   final SharedPreferences values;

   public ResourceManager resources = null;
   public String deviceId = null;
   public boolean adListReady = false;
   public Ad2 pendingAd = null;
   public PlacementRegistry registry = null;
   public String crystalId = null;
   public String userGroup = null;
   public boolean hotpatchDisabled = false;
   public boolean previewMode = false;
   public String sessionId = null;
   public String session = null;
   public String requestId = null;
   public String country = null;
   public GeographicInfo geo = null;
   public final Targeting targeting = new Targeting();
   public final Map<String, String> deviceIds = new HashMap<String, String>();
   public AdCampaignCache campaignCache = null;
   public final ServerClock serverClock = new ServerClock();
   public final IdentifierLoader loader = new IdentifierLoader();
   public boolean suspended = false;

   private AdSettings settings = null;
   private CampaignEntry tagSetting = null;
   private String previewState = "NONE";
   private final JSONObject extraInfo = new JSONObject();
   private boolean geoInfoExpired = false;
   private boolean adServingConfigExpired = false;
   private boolean placementHierarchyExpired = false;
   private boolean assetsInvalid = false;
   private boolean forceUpdatePending = false;
   private boolean forceRefresh = false;

   private final AdEventType[] eventTypes = {
      AdEventType.SESSION_START,
      AdEventType.SDK_SHUT_DOWN,
      AdEventType.TASK_ADPREVIEW,
      AdEventType.TASK_DOWNLOAD_PREVIEW_OK
   };

   public AdDataStore(Context context, EventDispatcher eventHub, int mode, ConfigStore configStore, UserDataCollector userDataCollector) {
      this.context = context;
      this.eventHub = eventHub;
      this.mode = mode;
      this.configStore = configStore;
      this.configLoader = new ConfigLoader(configStore);
      this.userDataCollector = userDataCollector;
      this.values = context.getSharedPreferences("elderix_sdk_store", Context.MODE_PRIVATE);
      this.resources = ResourceManager.getInstance(context);
      this.crystalId = context.getPackageName();
      this.campaignCache = new AdCampaignCache();
      this.deviceId = this.getString(KEY_DEVICE_ID, null);
      if (this.deviceId == null) {
         this.deviceId = DeviceIdUtils.getDeviceIdentifier(context);
         this.putString(KEY_DEVICE_ID, this.deviceId);
      }
      this.newSession();
      this.load();
   }

   /**
    * Reads every stored config part back from its file.
    */
   private void load() {
      this.settings = this.configLoader.getServingConfig();
      this.registry = this.configLoader.getPhConfig();
      this.setGeographicInfo(this.configLoader.getGeographicInfo());
      this.tagSetting = this.configLoader.getTagSetting();
      this.userDataCollector.updateConsent(this.settings);
      this.userDataCollector.fillRequestParams(this);
      this.targeting.userTags = this.userDataCollector.readAudienceTags(this.configStore, false);
      List<String> tags = this.configStore.readList(".audience_targeting");
      this.targeting.tags = tags;
      this.adListReady = this.settings != null && this.registry != null;
   }

   /**
    * Reloads the stored config parts and ends a preview in progress.
    */
   public final void reload() {
      this.previewMode = false;
      this.previewState = "NONE";
      this.load();
      if (this.settings != null) {
         this.publish(AdEventType.DATA_SERVING_CFG_CHANGED);
      }
      if (this.registry != null) {
         this.publish(AdEventType.DATA_PH_CFG_CHANGED);
      }
   }

   private void newSession() {
      this.sessionId = StringUtil.randomString(10);
      this.session = this.sessionId;
      this.requestId = StringUtil.randomString(10);
   }

   private void publish(AdEventType type) {
      if (this.eventHub != null) {
         Bundle data = new Bundle();
         data.putInt("type", type.ordinal());
         this.eventHub.dispatch(data);
      }
   }

   @Override
   public final void onEvent(Bundle bundle) {
      try {
         AdEventType type = AdEventType.values()[bundle.getInt("type")];
         switch (type) {
         case SESSION_START:
            this.newSession();
            break;
         case SDK_SHUT_DOWN:
            this.suspended = true;
            break;
         case TASK_ADPREVIEW:
            this.previewMode = true;
            this.previewState = "GETTING_ADLIST";
            break;
         case TASK_DOWNLOAD_PREVIEW_OK:
            this.previewState = "COMPLETE_ADLIST";
            break;
         default:
            break;
         }
      } catch (Throwable t) {
         Logger.logError(t);
      }
   }

   @Override
   public final List<AdEventType> getEventTypes() {
      return Arrays.asList(this.eventTypes);
   }

   /***************************************
    * settings and flags
    ***************************************/
   public final synchronized AdSettings getSettings() {
      return this.settings;
   }

   public final int getBitmapCacheSize() {
      return this.values.getInt("bitmap_cache_size", (int) (Runtime.getRuntime().maxMemory() / 8L));
   }

   public final void saveBitmapCacheSize(int size) {
      this.values.edit().putInt("bitmap_cache_size", size).apply();
   }

   /**
    * Mode 1 is the debug (test) mode of the serving config request.
    */
   public final void setMode(boolean debug) {
      this.mode = debug ? 1 : 0;
   }

   public final boolean isTestMode() {
      return this.mode == 1;
   }

   public final List<String> getPlacementIds() {
      List<String> ids = new ArrayList<String>();
      if (this.registry != null && this.registry.placements != null) {
         for (AdPlacement placement : this.registry.placements) {
            ids.add(placement.id);
         }
      }
      return ids;
   }

   public final AdPlacement getPlacement(String placementId) {
      if (this.registry == null || placementId == null) {
         return null;
      }
      return this.registry.findPlacement(placementId);
   }

   /**
    * The first placement of the named group.
    */
   public final AdPlacement getPlacementGroup(String groupName) {
      if (this.registry == null || this.registry.placements == null || groupName == null) {
         return null;
      }
      for (AdPlacement placement : this.registry.placements) {
         if (groupName.equals(placement.groupName)) {
            return placement;
         }
      }
      return null;
   }

   /**
    * Audience tags count for a placement only while data collection is allowed.
    */
   public final boolean accepts(AdPlacement placement) {
      return placement != null && this.userDataCollector.isAllowed();
   }

   public final boolean isConnected() {
      try {
         ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
         return info != null && info.isConnected();
      } catch (Throwable t) {
         return false;
      }
   }

   public final boolean isEnabled() {
      AdSettings settings = this.getSettings();
      return settings != null && settings.isEnabled();
   }

   public final boolean isAdEnabled() {
      return this.isEnabled() && !this.suspended;
   }

   /**
    * State of the ad preview download: NONE, GETTING_ADLIST, COMPLETE_ADLIST, GETTING_ASSETS,
    * COMPLETE_ASSETS, NETWORK_ERROR or ERROR.
    */
   public final String isShutDown() {
      return this.previewState;
   }

   public final void setPreviewState(String state) {
      this.previewState = state;
   }

   /**
    * The serving config is there and its assets are current.
    */
   public final boolean isLoaded() {
      return this.getSettings() != null && this.isAssetsUpToDate();
   }

   public final int getHeight() {
      DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
      return metrics.heightPixels;
   }

   public final List<String> getTargetingTags() {
      List<String> tags = new ArrayList<String>();
      if (this.targeting.tags != null) {
         tags.addAll(this.targeting.tags);
      }
      if (this.targeting.userTags != null) {
         for (String tag : this.targeting.userTags) {
            if (!tags.contains(tag)) {
               tags.add(tag);
            }
         }
      }
      return tags;
   }

   public final String getFlag(int key, String defaultValue) {
      return this.getString(key, defaultValue);
   }

   public final String getString(int key, String defaultValue) {
      return this.values.getString("k" + key, defaultValue);
   }

   public final String getStoredValue(int key, String defaultValue) {
      return this.getString(key, defaultValue);
   }

   private void putString(int key, String value) {
      this.values.edit().putString("k" + key, value).apply();
   }

   public final void putValue(int key, long value) {
      this.putString(key, String.valueOf(value));
   }

   public final int getIntValue(String key) {
      return this.values.getInt(key, 0);
   }

   public final synchronized JSONObject getExtraInfo() {
      try {
         JSONObject info = new JSONObject(this.extraInfo.toString());
         info.putOpt("country", this.country);
         info.putOpt("device_id", this.deviceId);
         return info;
      } catch (Throwable t) {
         return new JSONObject();
      }
   }

   /**
    * Headers sent with the SDK's own requests.
    */
   public final Map<String, String> getHeaders() {
      Map<String, String> headers = new HashMap<String, String>();
      if (this.crystalId != null) {
         headers.put("X-Crystal-Id", this.crystalId);
      }
      if (this.deviceId != null) {
         headers.put("X-Device-Id", this.deviceId);
      }
      return headers;
   }

   public final double getLatitude() {
      return this.geo != null ? this.geo.latitude : 0.0D;
   }

   public final int getRegion() {
      return this.geo != null ? this.geo.region : -1;
   }

   public final String getAppKey() {
      return this.crystalId;
   }

   /**
    * Prior weight of the fill-rate estimate.
    */
   public final double getTimeFactor() {
      return 1.0D;
   }

   public final synchronized void reportProps(JSONObject props) {
      if (props == null) {
         return;
      }
      try {
         java.util.Iterator<String> keys = props.keys();
         while (keys.hasNext()) {
            String key = keys.next();
            this.extraInfo.put(key, props.get(key));
         }
      } catch (Throwable t) {
         Logger.logError(t);
      }
   }

   public final void updateAudienceTargeting(List<String> tags) {
      this.targeting.tags = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
      this.configStore.saveIfValid(".audience_targeting", join(this.targeting.tags));
      this.publish(AdEventType.DATA_AUDIENCE_TARGETING_CHANGED);
   }

   public final void setIdfa(String idfa) {
      if (idfa != null) {
         this.deviceIds.put("IDFA", idfa);
      }
   }

   public final void setDnt(boolean dnt) {
      this.values.edit().putBoolean("dnt", dnt).apply();
   }

   public final boolean isForceRefresh() {
      return this.forceRefresh;
   }

   public final void setForceRefresh(boolean forceRefresh) {
      this.forceRefresh = forceRefresh;
   }

   public final synchronized boolean updatePlacementCounts(Map<String, Integer> counts) {
      if (counts == null) {
         return false;
      }
      SharedPreferences.Editor editor = this.values.edit();
      for (Map.Entry<String, Integer> count : counts.entrySet()) {
         editor.putInt(count.getKey(), this.values.getInt(count.getKey(), 0) + count.getValue());
      }
      editor.apply();
      return true;
   }

   public final void persist() {
      this.values.edit().commit();
   }

   /**
    * Forgets the ad left pending and the ads seen in this session.
    */
   public final synchronized void cleanup() {
      this.pendingAd = null;
      this.targeting.seenAds.clear();
   }

   /***************************************
    * config update
    ***************************************/
   public final String getGeoEndpoint() {
      String base = endpointBase();
      return base != null ? base + "/geographic_info" : null;
   }

   public final String getPlacementHierarchyUrl() {
      String base = endpointBase();
      return base != null ? base + "/placement_hierarchy?crystalId=" + this.crystalId : null;
   }

   /**
    * The folder of the serving config endpoint; the other config parts are served beside it.
    */
   private static String endpointBase() {
      String endpoint = SdkConfig.adServingEndpoint;
      if (endpoint == null || endpoint.lastIndexOf('/') <= 0) {
         return null;
      }
      return endpoint.substring(0, endpoint.lastIndexOf('/'));
   }

   public final int getGroupId() {
      return this.values.getInt("group_id", 0);
   }

   public final String getAdSourceId() {
      AdSettings settings = this.getSettings();
      return settings != null ? String.valueOf(settings.adSourceVersion) : "0";
   }

   public final boolean isGeoInfoExpired() {
      return this.geoInfoExpired || this.isStale(".geographic_info", GEO_INFO_TTL);
   }

   public final void setGeoInfoExpired(boolean expired) {
      this.geoInfoExpired = expired;
   }

   public final boolean isAdServingConfigExpired() {
      return this.adServingConfigExpired || this.isStale(".serving_cfg", SERVING_CONFIG_TTL);
   }

   public final void setAdServingConfigExpired(boolean expired) {
      this.adServingConfigExpired = expired;
   }

   public final boolean isPlacementHierarchyExpired() {
      return this.placementHierarchyExpired || this.isStale(".ph_cfg", PLACEMENT_HIERARCHY_TTL);
   }

   public final void setPlacementHierarchyExpired(boolean expired) {
      this.placementHierarchyExpired = expired;
   }

   /**
    * Only a serving config with a tag setting URL has a tag setting to fetch.
    */
   public final boolean isTagSettingExpired() {
      AdSettings settings = this.getSettings();
      if (settings == null || StringUtil.isEmpty(settings.tagSettingUrl)) {
         return false;
      }
      return this.isStale(".tag_setting", TAG_SETTING_TTL);
   }

   public final boolean isAudienceUserTagExpired() {
      return this.getSettings() != null && this.isStale(".audience_user_tags", AUDIENCE_USER_TAG_TTL);
   }

   private boolean isStale(String file, long ttl) {
      if (!this.configStore.exists(file)) {
         return true;
      }
      return Math.abs(System.currentTimeMillis() - this.configStore.getTimestamp(file)) > ttl;
   }

   public final boolean isAssetsUpToDate() {
      AdSettings settings = this.getSettings();
      if (settings == null || this.assetsInvalid) {
         return false;
      }
      try {
         return settings.assetsVersion <= Long.parseLong(this.getStoredValue(KEY_ASSETS_VERSION, "0"));
      } catch (NumberFormatException e) {
         return false;
      }
   }

   public final void invalidateAssets() {
      this.assetsInvalid = true;
   }

   public final boolean isForceUpdatePending() {
      return this.forceUpdatePending;
   }

   public final void setForceUpdatePending(boolean pending) {
      this.forceUpdatePending = pending;
   }

   public final void setGeoInfo(List<GeographicInfo> infos) {
      this.setGeographicInfo(infos != null && infos.size() > 0 ? infos.get(0) : null);
      if (infos == null || infos.isEmpty()) {
         this.configStore.remove(".geographic_info");
      }
      this.geoInfoExpired = false;
   }

   private void setGeographicInfo(GeographicInfo info) {
      this.geo = info;
      this.country = info != null ? info.country : null;
      this.userDataCollector.geoInfo = info;
      this.userDataCollector.applyGeoInfo();
   }

   public final boolean updateGeoInfo(JSONObject json) {
      GeographicInfo info = GeographicInfo.fromJson(json);
      if (info == null || !this.configStore.saveIfValid(".geographic_info", json.toString())) {
         return false;
      }
      this.setGeographicInfo(info);
      this.geoInfoExpired = false;
      return true;
   }

   public final boolean updateAdServingConfig(JSONObject json) {
      AdSettings newSettings = AdSettings.fromJson(json);
      if (newSettings == null || !this.configStore.saveIfValid(".serving_cfg", json.toString())) {
         return false;
      }
      boolean complianceChanged;
      synchronized (this) {
         complianceChanged = this.settings == null || this.settings.limitTracking != newSettings.limitTracking;
         this.settings = newSettings;
      }
      this.adServingConfigExpired = false;
      this.userDataCollector.updateConsent(newSettings);
      this.userDataCollector.fillRequestParams(this);
      this.adListReady = this.registry != null;
      Bundle data = new Bundle();
      data.putInt("type", AdEventType.DATA_SERVING_CFG_CHANGED.ordinal());
      data.putInt("is_compliance_changed", complianceChanged ? 1 : 0);
      this.eventHub.dispatch(data);
      return true;
   }

   public final boolean updatePlacementHierarchy(JSONObject json) {
      PlacementRegistry newRegistry = PlacementRegistry.fromJson(json);
      if (newRegistry == null || !this.configStore.saveIfValid(".ph_cfg", json.toString())) {
         return false;
      }
      this.registry = newRegistry;
      this.placementHierarchyExpired = false;
      this.adListReady = this.getSettings() != null;
      this.publish(AdEventType.DATA_PH_CFG_CHANGED);
      return true;
   }

   public final boolean updateTagSetting(JSONObject json) {
      CampaignEntry entry = CampaignEntry.fromJson(json);
      if (entry == null || !this.configStore.saveIfValid(".tag_setting", json.toString())) {
         return false;
      }
      this.tagSetting = entry;
      return true;
   }

   public final boolean updateAudienceUserTags(List<String> tags) {
      if (tags == null || !this.configStore.saveIfValid(".audience_user_tags", join(tags))) {
         return false;
      }
      this.targeting.userTags = this.userDataCollector.readAudienceTags(this.configStore, tags.isEmpty());
      this.publish(AdEventType.DATA_AUDIENCE_TARGETING_CHANGED);
      return true;
   }

   private static String join(List<String> items) {
      StringBuilder builder = new StringBuilder();
      for (String item : items) {
         if (builder.length() > 0) {
            builder.append("#!#%");
         }
         builder.append(item);
      }
      return builder.toString();
   }

   /**
    * Audience targeting set by the app, audience tags from the tag server, and the ads seen in
    * this session.
    */
   public static final class Targeting {
      public final HashSet<String> seenAds = new HashSet<String>();
      public List<String> tags = new ArrayList<String>();
      public List<String> userTags = new ArrayList<String>();
   }

   /**
    * Server time as far as known: device time plus the offset the serving config reported.
    */
   public final class ServerClock {
      public long offset = 0L;

      public final long currentTime() {
         return System.currentTimeMillis() + this.offset;
      }
   }

   /**
    * Loads the advertising identifier and the do-not-track flag on a background thread and hands
    * them to the callback on the main looper.
    */
   public final class IdentifierLoader {
      public final void load(EventDispatcher errorSink, ComplianceInfo compliance, EventDispatcher eventSink, IdentifierCallback callback) {
         try {
            Handler handler = new Handler(Looper.getMainLooper());
            userDataCollector.fetchIdfa(handler, new IdfaManager(), AdEventType.LIMIT_AD_TRACKING_CHANGED, callback);
         } catch (Throwable t) {
            Logger.logError(t);
         }
      }
   }
}
