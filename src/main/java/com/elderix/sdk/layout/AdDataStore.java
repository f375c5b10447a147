/*
 * Loads the stored serving config, placement hierarchy, geo info, tag setting and audience tags
 * through ConfigLoader and UserDataCollector in reload, and keeps them in fields the SDK reads
 * directly or through getters. Each update method first hands the raw payload to
 * store.saveIfValid. Only when the store accepts it does the method replace the in-memory object
 * and clear that part's expired flag, so a rejected payload leaves the earlier state in place.
 * Each expiry check combines that flag, a missing object and a stored timestamp older than
 * CONFIG_TTL. reload and the update methods share the instance lock, while onEvent runs without
 * it.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.util.ResourceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's configuration and state: the serving config, placement hierarchy, geo info, tag
 * setting and audience tags as fetched from the ad server (kept in the config store, each with
 * its age), the device's ids and targeting, and small stored values by number. It publishes
 * DATA_SERVING_CFG_CHANGED and DATA_PH_CFG_CHANGED when those change.
 */
public final class AdDataStore implements EventReceiver {

    /** Keeps serving time, corrected by the offset to the ad server's clock. */
    public static final class ServerClock {
        /**
         * Milliseconds added to the local clock. It is 0 until a serving config with server_time
         * arrives, and from then on it is server time minus local time at that moment.
         */
        long offset = 0L;

        public long currentTime() {
            return System.currentTimeMillis() + offset;
        }
    }

    /** What the user has seen, for targeting. */
    public static final class Targeting {
        /**
         * cleanup clears this set while holding the Targeting object's monitor.
         */
        public final HashSet<String> seenAds = new HashSet<String>();
    }

    /** Stored value numbers. */
    public static final int KEY_ASSETS_VERSION = 5;
    /**
     * setIdfa stores the IDFA under the key v17, so getString(KEY_IDFA, ...) reads it back.
     */
    public static final int KEY_IDFA = 17;
    public static final int KEY_TABLET = 20;
    /**
     * One hour in milliseconds; older compares a part's age against it.
     */
    static final long CONFIG_TTL = 3600000L;

    /**
     * Each name is passed to saveIfValid when that part is saved and to getTimestamp when its age
     * is checked.
     */
    private static final String GEO = ".geographic_info";
    private static final String SERVING = ".serving_cfg";
    private static final String PH = ".ph_cfg";
    private static final String TAGS = ".tag_setting";
    private static final String AUDIENCE = ".audience_user_tags";

    public final Context context;
    public final EventDispatcher eventSink;
    public final ConfigStore store;
    public final ConfigLoader configLoader;
    public final UserDataCollector userDataCollector;
    public final ResourceManager resources;
    public final AdCampaignCache campaignCache = new AdCampaignCache();
    public final ServerClock serverClock = new ServerClock();
    public final Targeting targeting = new Targeting();
    /**
     * A ConcurrentHashMap, so setIdfa, which holds no lock, may write while other threads read.
     */
    public final Map<String, String> deviceIds = new ConcurrentHashMap<String, String>();

    public AdSettings settings = null;
    public PlacementRegistry placementRegistry = null;
    public GeographicInfo geo = null;
    public String deviceId;
    public String crystalId;
    public String userGroup = "";
    public String sessionId;
    public String requestId;
    public String country = null;
    /**
     * True only while both settings and placementRegistry are non-null. reload and both config
     * update methods recompute it.
     */
    public boolean adListReady = false;
    public Ad2 pendingAd = null;
    public boolean hotpatchDisabled = false;
    public boolean previewMode = false;
    /**
     * volatile because onEvent and updateAdServingConfig write it and isEnabled reads it without a
     * lock.
     */
    public volatile boolean suspended = false;
    public int mode;

    private final SharedPreferences prefs;
    private CampaignEntry tagSetting = null;
    private List<String> audienceTags = new ArrayList<String>();
    private List<String> audienceTargeting = new ArrayList<String>();
    private boolean geoExpired = false;
    private boolean servingExpired = false;
    private boolean phExpired = false;
    private boolean forceUpdatePending = false;
    private boolean forceRefresh = false;
    /**
     * Counts kept in memory by key. The first update for a key starts from its stored i_ value,
     * and persist writes the counts back.
     */
    private final Map<String, Integer> placementCounts = new HashMap<String, Integer>();

    public AdDataStore(Context context, EventDispatcher eventSink, int mode, ConfigStore store, UserDataCollector collector) {
        this.context = context;
        this.eventSink = eventSink;
        this.mode = mode;
        this.store = store;
        this.configLoader = new ConfigLoader(store);
        this.userDataCollector = collector;
        this.resources = new ResourceManager(context);
        // This one private preferences file holds the numbered values, counts, preview state, init
        // step, bitmap cache size and the DNT flag.
        this.prefs = context.getSharedPreferences("i2w_store", Context.MODE_PRIVATE);
        this.deviceId = DeviceIdUtils.getDeviceIdentifier(context);
        this.crystalId = context.getPackageName();
        // Every instance starts with fresh random 16-character ids, and a SESSION_START event
        // replaces sessionId.
        this.sessionId = StringUtil.randomString(16);
        this.requestId = StringUtil.randomString(16);
        this.campaignCache.put("DEVICE_ID", deviceId);
        // Runs last, after configLoader, userDataCollector and prefs are set, because reload reads
        // through all three.
        reload();
    }

    /** Reads every stored config part again; a preview in progress ends. */
    public synchronized void reload() {
        this.previewMode = false;
        // Removing the preview state means isShutDown returns NONE again after any reload.
        prefs.edit().remove("preview_state").apply();
        this.settings = configLoader.getServingConfig();
        this.placementRegistry = configLoader.getPhConfig();
        this.geo = configLoader.getGeographicInfo();
        this.tagSetting = configLoader.getTagSetting();
        this.audienceTags = userDataCollector.readAudienceTags(store, false);
        // country stays null when no geo info is stored, and that null also goes into the campaign
        // cache.
        this.country = geo != null ? geo.country : null;
        this.campaignCache.put("COUNTRY", country);
        this.adListReady = settings != null && placementRegistry != null;
        if (settings != null) {
            userDataCollector.updateConsent(settings);
            // fillRequestParams receives this store, so it sees the settings, registry and geo
            // info just loaded above.
            userDataCollector.fillRequestParams(this);
        }
    }

    // ---- settings and placements ----

    public AdSettings getSettings() {
        return settings;
    }

    public AdSettings getAdSettings() {
        return settings;
    }

    public boolean isLoaded() {
        return settings != null;
    }

    public boolean isEnabled() {
        // suspended overrides an enabled config, so an SDK_SHUT_DOWN event turns ads off even
        // while a config is loaded.
        return settings != null && settings.isEnabled() && !suspended;
    }

    public boolean isAdEnabled() {
        // isEnabled runs first, which guarantees settings is non-null before isServing is called.
        return isEnabled() && settings.isServing();
    }

    public String getAppKey() {
        return crystalId;
    }

    public void setMode(boolean debug) {
        this.mode = debug ? 1 : 0;
    }

    public boolean isTestMode() {
        return com.torrobex.sdk.I2WAPI.isTestMode(context);
    }

    public int getGroupId() {
        return prefs.getInt("group_id", 0);
    }

    public String getAdSourceId() {
        // Falls back to the string default when no config is loaded or the config has no
        // adSourceKey.
        return settings != null && settings.adSourceKey != null ? settings.adSourceKey : "default";
    }

    public List<String> getPlacementIds() {
        return placementRegistry != null ? placementRegistry.getPlacementIds() : new ArrayList<String>();
    }

    public AdPlacement findPlacement(String key) {
        return placementRegistry != null ? placementRegistry.findPlacement(key) : null;
    }

    public AdPlacement getPlacementGroup(String name) {
        return placementRegistry != null ? placementRegistry.findGroup(name) : null;
    }

    /** The placement's group is served by this config. */
    public boolean accepts(AdPlacement placement) {
        // False for a null placement, when ads are off, or when the loaded hierarchy has no group
        // with the placement's group name.
        return placement != null && isAdEnabled() && getPlacementGroup(placement.groupName) != null;
    }

    /** Region code from the geo service; -1 while unknown. */
    public int getRegion() {
        return geo != null ? geo.region : -1;
    }

    public double getLatitude() {
        return geo != null ? geo.latitude : 0d;
    }

    /** Screen height in pixels. */
    public int getHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Weight of the fill-rate history against a unit's price (0..1), from the serving config. */
    public double getTimeFactor() {
        return settings != null ? settings.fillRateWeight : 0.5d;
    }

    /** The tags ads may target: the tag setting's and the user's audience tags. */
    public List<String> getTargetingTags() {
        // Builds a new list on each call, in this order: audience targeting, then the tag
        // setting's tags, then audience tags. Duplicates across the three are kept.
        List<String> tags = new ArrayList<String>(audienceTargeting);
        if (tagSetting != null) {
            tags.addAll(tagSetting.tags);
        }
        tags.addAll(audienceTags);
        return tags;
    }

    public List<String> getTags() {
        return getTargetingTags();
    }

    public boolean isConnected() {
        return ConnectionUtil.isConnected(ConnectionUtil.getNetworkType(context));
    }

    /** Preview download state: NONE until a preview link started one. */
    public String isShutDown() {
        return prefs.getString("preview_state", "NONE");
    }

    /** GETTING_ADLIST, COMPLETE_ADLIST, GETTING_ASSETS, COMPLETE_ASSETS, NETWORK_ERROR or ERROR. */
    public void setPreviewState(String state) {
        prefs.edit().putString("preview_state", state).apply();
    }

    public JSONObject getExtraInfo() {
        // A JSONException is only logged, so the object may be returned with fewer keys.
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", deviceId);
            info.put("app_key", crystalId);
            info.put("session_id", sessionId);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return info;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (settings != null && settings.serverKey != null) {
            headers.put("X-Server-Key", settings.serverKey);
        }
        headers.put("X-Device-Id", deviceId);
        return headers;
    }

    public void reportProps(JSONObject props) {
        Logger.log(SdkConfig.logTag, "props " + props);
    }

    public void updateAudienceTargeting(List<String> tags) {
        // The list is copied, so later edits to the caller's list have no effect here; null
        // becomes an empty list.
        this.audienceTargeting = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
        publish(AdEventType.DATA_AUDIENCE_TARGETING_CHANGED);
    }

    // ---- stored values ----

    public String getString(int key, String defaultValue) {
        // Numbered values are kept under v plus the number, so KEY_ASSETS_VERSION 5 is stored as
        // v5.
        return prefs.getString("v" + key, defaultValue);
    }

    public String getStoredValue(int key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public String getFlag(int key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void putValue(int key, long value) {
        // Saved as a string so that getString can read it; isAssetsUpToDate parses it back with
        // Long.parseLong.
        prefs.edit().putString("v" + key, String.valueOf(value)).apply();
    }

    public int getIntValue(String key) {
        return prefs.getInt("i_" + key, 0);
    }

    public String getInitStep() {
        return prefs.getString("init_step", "0");
    }

    public void setInitStep(String step) {
        prefs.edit().putString("init_step", step).apply();
    }

    public int getBitmapCacheSize() {
        // Until a size is saved, the default is one eighth of the VM's maximum heap in bytes, cast
        // to int.
        return prefs.getInt("bitmap_cache_size", (int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public void saveBitmapCacheSize(int size) {
        prefs.edit().putInt("bitmap_cache_size", size).apply();
    }

    public void setIdfa(String idfa) {
        deviceIds.put("IDFA", idfa);
        campaignCache.put("IDFA", idfa);
        prefs.edit().putString("v" + KEY_IDFA, idfa).apply();
    }

    public void setDnt(boolean dnt) {
        prefs.edit().putBoolean("dnt", dnt).apply();
        // DNT goes into the campaign cache as 1 or 0.
        campaignCache.put("DNT", dnt ? "1" : "0");
    }

    /** Adds the counts of ad requests by campaign; true when any changed. */
    public synchronized boolean updatePlacementCounts(Map<String, Integer> counts) {
        boolean changed = false;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Integer old = placementCounts.get(e.getKey());
            // The starting point is the in-memory count, or the stored i_ value when the key is
            // new here. For example, a stored 4 plus an increment of 2 gives 6. Nothing is saved
            // until persist.
            placementCounts.put(e.getKey(), (old == null ? prefs.getInt("i_" + e.getKey(), 0) : old) + e.getValue());
            // A zero increment still records the key but does not mark a change.
            changed = changed || e.getValue() != 0;
        }
        return changed;
    }

    public synchronized void persist() {
        SharedPreferences.Editor edit = prefs.edit();
        for (Map.Entry<String, Integer> e : placementCounts.entrySet()) {
            // All counts are written through one editor and applied together.
            edit.putInt("i_" + e.getKey(), e.getValue());
        }
        edit.apply();
    }

    /** Forgets the ads shown in this session's views. */
    public void cleanup() {
        synchronized (targeting) {
            targeting.seenAds.clear();
        }
    }

    // ---- config update ----

    private boolean older(String file) {
        long t = store.getTimestamp(file);
        // A timestamp of 0 means the part was never stored. Because the difference is taken as an
        // absolute value, a timestamp more than an hour in the future also counts as expired. A
        // part saved two hours ago gives 7200000 > 3600000.
        return t == 0L || Math.abs(System.currentTimeMillis() - t) > CONFIG_TTL;
    }

    public String getGeoEndpoint() {
        // Returns null when no server base is configured.
        return SdkConfig.serverBase == null ? null : SdkConfig.serverBase + "/geo";
    }

    public String getPlacementHierarchyUrl() {
        if (settings != null && settings.placementHierarchyUrl != null) {
            // A URL in the serving config takes precedence over the one built from serverBase and
            // crystalId.
            return settings.placementHierarchyUrl;
        }
        return SdkConfig.serverBase + "/placements?crystalId=" + crystalId;
    }

    public boolean isGeoInfoExpired() {
        return geoExpired || geo == null || older(GEO);
    }

    public void setGeoInfoExpired(boolean expired) {
        this.geoExpired = expired;
    }

    public boolean isAdServingConfigExpired() {
        return servingExpired || settings == null || older(SERVING);
    }

    public void setAdServingConfigExpired(boolean expired) {
        this.servingExpired = expired;
    }

    public boolean isPlacementHierarchyExpired() {
        return phExpired || placementRegistry == null || older(PH);
    }

    public void setPlacementHierarchyExpired(boolean expired) {
        this.phExpired = expired;
    }

    public boolean isTagSettingExpired() {
        // Only a config that names a tag setting URL can make this true; with no such URL, the tag
        // setting is never due.
        return settings != null && settings.tagSettingUrl != null && (tagSetting == null || older(TAGS));
    }

    public boolean isAudienceUserTagExpired() {
        // False until a serving config is loaded; after that it depends only on the store's
        // timestamp.
        return settings != null && older(AUDIENCE);
    }

    public boolean isAssetsUpToDate() {
        // Counts as up to date when no config is loaded or its assetsVersion does not exceed the
        // stored one. After invalidateAssets stores 0, any positive version counts as stale.
        return settings == null || settings.assetsVersion <= Long.parseLong(getStoredValue(KEY_ASSETS_VERSION, "0"));
    }

    public void invalidateAssets() {
        putValue(KEY_ASSETS_VERSION, 0L);
    }

    public boolean isForceUpdatePending() {
        return forceUpdatePending;
    }

    public void setForceUpdatePending(boolean pending) {
        this.forceUpdatePending = pending;
    }

    public synchronized boolean isForceRefresh() {
        return forceRefresh;
    }

    public synchronized void setForceRefresh(boolean force) {
        this.forceRefresh = force;
    }

    /** No geo service: the device counts as in region 0 of an unknown country. */
    public void setGeoInfo(List<?> values) {
        try {
            updateGeoInfo(new JSONObject().put("region", 0));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public synchronized boolean updateGeoInfo(JSONObject json) {
        // The store must accept the JSON first. On rejection, or for null, nothing in memory
        // changes and the method returns false.
        if (json == null || !store.saveIfValid(GEO, json.toString())) {
            return false;
        }
        this.geo = GeographicInfo.fromJson(json);
        this.country = geo.country;
        this.campaignCache.put("COUNTRY", country);
        this.geoExpired = false;
        // The collector receives the new geo info before applyGeoInfo is called.
        userDataCollector.geoInfo = geo;
        userDataCollector.applyGeoInfo();
        return true;
    }

    public synchronized boolean updateAdServingConfig(JSONObject json) {
        if (json == null || !store.saveIfValid(SERVING, json.toString())) {
            return false;
        }
        // Compared against the outgoing config, so the first config ever applied reports no
        // compliance change. A missing limit_tracking counts as false.
        boolean complianceChanged = settings != null && settings.limitTracking != json.optBoolean("limit_tracking", false);
        this.settings = AdSettings.fromJson(json);
        if (json.has("server_time")) {
            // Example: with server_time 1000 ms ahead of the local clock, offset becomes 1000, and
            // currentTime adds it back.
            serverClock.offset = json.optLong("server_time") - System.currentTimeMillis();
        }
        this.servingExpired = false;
        // Set from each new config, so an enabling config also lifts an earlier suspension made by
        // onEvent.
        this.suspended = !settings.isEnabled();
        userDataCollector.updateConsent(settings);
        userDataCollector.fillRequestParams(this);
        // settings is non-null at this point, so readiness depends only on the hierarchy.
        this.adListReady = placementRegistry != null;
        Bundle data = new Bundle();
        // The bundle is built here rather than through publish because it also carries
        // is_compliance_changed as 1 or 0.
        data.putInt("type", AdEventType.DATA_SERVING_CFG_CHANGED.ordinal());
        data.putInt("is_compliance_changed", complianceChanged ? 1 : 0);
        eventSink.dispatch(data);
        // A config that disables the SDK is the server's kill switch: the SDK shuts down.
        if (suspended) {
            publish(AdEventType.SDK_SHUT_DOWN);
        }
        return true;
    }

    public synchronized boolean updatePlacementHierarchy(JSONObject json) {
        if (json == null || !store.saveIfValid(PH, json.toString())) {
            return false;
        }
        this.placementRegistry = PlacementRegistry.fromJson(json);
        this.phExpired = false;
        // Mirrors updateAdServingConfig: the list is ready once the serving config is also
        // present.
        this.adListReady = settings != null;
        publish(AdEventType.DATA_PH_CFG_CHANGED);
        return true;
    }

    public synchronized boolean updateTagSetting(JSONObject json) {
        if (json == null || !store.saveIfValid(TAGS, json.toString())) {
            return false;
        }
        this.tagSetting = CampaignEntry.fromJson(json);
        // No event is published for a new tag setting, and isTagSettingExpired then depends on the
        // stored timestamp.
        return true;
    }

    /** Stores the user's audience tags (items joined by "#!#%"). */
    public synchronized boolean updateAudienceUserTags(List<String> tags) {
        // Example: [a, b] is saved as a#!#%b, and an empty list saves an empty string.
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (sb.length() > 0) {
                sb.append("#!#%");
            }
            sb.append(tag);
        }
        if (!store.saveIfValid(AUDIENCE, sb.toString())) {
            return false;
        }
        // The tags are read back from the store rather than taken from the argument; the flag
        // passed is true only for an empty list.
        this.audienceTags = userDataCollector.readAudienceTags(store, tags.isEmpty());
        return true;
    }

    private void publish(AdEventType type) {
        if (eventSink != null) {
            Bundle data = new Bundle();
            // The type is sent as the enum ordinal, so the sender and the receiver must share the
            // same AdEventType order.
            data.putInt("type", type.ordinal());
            eventSink.dispatch(data);
        }
    }

    // ---- events ----

    @Override
    public void onEvent(Bundle bundle) {
        // Reads back the ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        AdEventType type = AdEventType.values()[bundle.getInt("type")];
        if (type == AdEventType.SESSION_START) {
            this.sessionId = StringUtil.randomString(16);
        } else if (type == AdEventType.SDK_SHUT_DOWN) {
            this.suspended = true;
        } else if (type == AdEventType.TASK_ADPREVIEW) {
            this.previewMode = true;
            // Starting a preview also writes the first preview state, which the next reload
            // clears.
            setPreviewState("GETTING_ADLIST");
        } else if (type == AdEventType.TASK_DOWNLOAD_PREVIEW_OK) {
            setPreviewState("COMPLETE_ADLIST");
        } else if (type == AdEventType.ACTIVE_PLACEMENT) {
            String[] placements = bundle.getStringArray("placement");
            if (placements != null) {
                // Stored in the form Arrays.toString gives, such as [a, b]. When the array is
                // missing, the earlier value stays.
                campaignCache.put("PLACEMENT", Arrays.toString(placements));
            }
        }
    }

    @Override
    public List<AdEventType> getEventTypes() {
        // These are exactly the types onEvent branches on.
        return Arrays.asList(AdEventType.SESSION_START, AdEventType.SDK_SHUT_DOWN, AdEventType.ACTIVE_PLACEMENT,
                AdEventType.TASK_ADPREVIEW, AdEventType.TASK_DOWNLOAD_PREVIEW_OK);
    }
}
