/*
 * Parses the serving config into an object with a default for every value. fromJson starts from a
 * fresh instance and overwrites a field only when its key is present with a usable value, so
 * missing keys keep the field defaults. Flat values go into public fields; creative, serving,
 * group and properties sections go into small holder classes and maps. placement_settings,
 * placement_caps, group_caps, ad_breaks and sdk_config stay JSON objects that the lookup methods
 * read on demand, answering 0 or null for absent keys.
 */
package com.elderix.sdk;

import com.elderix.sdk.config.AdBreakData;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.creative.AdCreativeType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The serving config the ad server hands out (GET SdkConfig.adServingEndpoint), as stored in
 * ".serving_cfg". Keys, all optional: id, enabled, serving, server_key, device_id, tracking_url,
 * min_video_duration, geo_url, placement_hierarchy_url, assets_version, assets_hash, assets_url,
 * ad_network_enabled, ad_source_version, ad_source_url, ad_source_key,
 * ad_source_refresh_interval, ad_list_refresh_interval, refresh_delay, tag_setting_url,
 * audience_user_tag_url, stat_retention, file_cache_timeout, default_video_duration,
 * fill_rate_weight, ratio, limit, max_cache_size, cache_size_to_keep, network_monitor_enabled,
 * error_sample_rate, limit_tracking, creative{cover_time, disabled_types[]},
 * placement_settings{format: interrupt delay ms}, placement_caps{placement: n}, group_caps{group: n},
 * group_settings{group: {max_preload}}, prefetch_policy{}, serving_settings{}, request_settings{},
 * properties{}, sdk_config{}, ad_breaks{placement: [ad break...]}.
 */
public class AdSettings {

    /** The config's own identity. */
    public static final class ServingConfig {
        public String id;
    }

    /** How creatives are prepared. */
    public static final class CreativeSettings {
        /** Position of the cover frame taken from a video (ms; -1 the default). */
        public long coverConfig = -1L;
        /**
         * Holds the strings listed under creative.disabled_types; isCreativeTypeDisabled compares
         * them with enum constant names.
         */
        final Set<String> disabledTypes = new HashSet<String>();
    }

    /** Whether ads are served and how many ads one prefetch pass may fetch. */
    public static final class ServingSettings {
        public boolean enabled = true;
        /**
         * Kept when serving_settings or its fetch_limit key is absent.
         */
        public int fetchLimit = 3;

        /**
         * A null object gives all defaults.
         */
        static ServingSettings fromJson(JSONObject json) {
            ServingSettings s = new ServingSettings();
            if (json != null) {
                s.enabled = json.optBoolean("enabled", s.enabled);
                s.fetchLimit = json.optInt("fetch_limit", s.fetchLimit);
            }
            return s;
        }
    }

    /** Per placement group settings. */
    public static final class GroupSetting {
        /**
         * Also 1 when a group entry exists but is not a JSON object.
         */
        public int maxPreload = 1;
    }

    /** A JSON section handed to the network scripts as it is. */
    public static final class Section {
        /**
         * Replaced whole from sdk_config, never merged, and handed out by getSdkConfig as the same
         * instance.
         */
        public JSONObject data = new JSONObject();
    }

    public ServingConfig servingConfig = new ServingConfig();
    public boolean enabled = true;
    public boolean serving = true;
    public String serverKey;
    public String deviceId;
    public String trackingUrl;
    public int minVideoDuration = 0;
    public String geoUrl;
    public String placementHierarchyUrl;
    public long assetsVersion = 0L;
    public String assetsHash;
    public String assetsUrl;
    public boolean adNetworkEnabled = true;
    public long adSourceVersion = 0L;
    public String adSourceUrl;
    public String adSourceKey;
    public long adSourceRefreshInterval = 60000L;
    public long adListRefreshInterval = 600000L;
    public long refreshDelay = 300000L;
    public String tagSettingUrl;
    public String audienceUserTagUrl;
    /**
     * Seven days in milliseconds (86400000 ms per day); fileCacheTimeout below is three days.
     */
    public long statRetention = 7L * 86400000L;
    public long fileCacheTimeout = 3L * 86400000L;
    public long defaultVideoDuration = 15000L;
    public double fillRateWeight = 0.5d;
    public double ratio = 1.0d;
    public int limit = 10;
    public long maxCacheSize = 314572800L;
    public long cacheSizeToKeep = 52428800L;
    public boolean networkMonitorEnabled = true;
    public double errorSampleRate = 0d;
    public boolean limitTracking = false;
    public final CreativeSettings creativeSettings = new CreativeSettings();
    /**
     * Assigned on every fromJson call, with a null argument when prefetch_policy is absent.
     */
    public PrefetchPolicy prefetchPolicy;
    /**
     * Never null after fromJson, which builds it even without a serving_settings object.
     */
    public ServingSettings servingSettings;
    public JSONObject requestSettings = new JSONObject();
    /**
     * Values are stored as org.json returns them, so nested objects and arrays stay JSONObject and
     * JSONArray.
     */
    public final Map<String, Object> properties = new HashMap<String, Object>();
    public final Map<String, GroupSetting> groupSettings = new HashMap<String, GroupSetting>();
    private final Section sdkConfig = new Section();
    /**
     * These sections default to empty objects so the lookups below never see null.
     */
    private JSONObject placementSettings = new JSONObject();
    private JSONObject placementCaps = new JSONObject();
    private JSONObject groupCaps = new JSONObject();
    private JSONObject adBreaks = new JSONObject();

    /**
     * json must not be null. Each key is read on its own, and a value of the wrong type falls back
     * just as a missing key does.
     */
    public static AdSettings fromJson(JSONObject json) {
        AdSettings s = new AdSettings();
        s.servingConfig.id = json.optString("id", null);
        s.enabled = json.optBoolean("enabled", true);
        s.serving = json.optBoolean("serving", true);
        s.serverKey = json.optString("server_key", null);
        s.deviceId = json.optString("device_id", null);
        s.trackingUrl = json.optString("tracking_url", null);
        s.minVideoDuration = json.optInt("min_video_duration", 0);
        s.geoUrl = json.optString("geo_url", null);
        s.placementHierarchyUrl = json.optString("placement_hierarchy_url", null);
        s.assetsVersion = json.optLong("assets_version", 0L);
        s.assetsHash = json.optString("assets_hash", null);
        s.assetsUrl = json.optString("assets_url", null);
        s.adNetworkEnabled = json.optBoolean("ad_network_enabled", true);
        s.adSourceVersion = json.optLong("ad_source_version", 0L);
        s.adSourceUrl = json.optString("ad_source_url", null);
        s.adSourceKey = json.optString("ad_source_key", null);
        // The fallback is the field's own initial value, so these defaults are stated only once.
        s.adSourceRefreshInterval = json.optLong("ad_source_refresh_interval", s.adSourceRefreshInterval);
        s.adListRefreshInterval = json.optLong("ad_list_refresh_interval", s.adListRefreshInterval);
        s.refreshDelay = json.optLong("refresh_delay", s.refreshDelay);
        s.tagSettingUrl = json.optString("tag_setting_url", null);
        s.audienceUserTagUrl = json.optString("audience_user_tag_url", null);
        s.statRetention = json.optLong("stat_retention", s.statRetention);
        s.fileCacheTimeout = json.optLong("file_cache_timeout", s.fileCacheTimeout);
        s.defaultVideoDuration = json.optLong("default_video_duration", s.defaultVideoDuration);
        s.fillRateWeight = json.optDouble("fill_rate_weight", s.fillRateWeight);
        s.ratio = json.optDouble("ratio", s.ratio);
        s.limit = json.optInt("limit", s.limit);
        s.maxCacheSize = json.optLong("max_cache_size", s.maxCacheSize);
        s.cacheSizeToKeep = json.optLong("cache_size_to_keep", s.cacheSizeToKeep);
        s.networkMonitorEnabled = json.optBoolean("network_monitor_enabled", true);
        s.errorSampleRate = json.optDouble("error_sample_rate", 0d);
        s.limitTracking = json.optBoolean("limit_tracking", false);
        JSONObject creative = json.optJSONObject("creative");
        if (creative != null) {
            // A creative object without cover_time gives -1, the same as having no creative object
            // at all.
            s.creativeSettings.coverConfig = creative.optLong("cover_time", -1L);
            JSONArray disabled = creative.optJSONArray("disabled_types");
            // A missing disabled_types array leaves the set empty; each entry is read with
            // optString.
            for (int i = 0; disabled != null && i < disabled.length(); i++) {
                s.creativeSettings.disabledTypes.add(disabled.optString(i));
            }
        }
        s.prefetchPolicy = PrefetchPolicy.fromJson(json.optJSONObject("prefetch_policy"), SdkConfig.debug);
        s.servingSettings = ServingSettings.fromJson(json.optJSONObject("serving_settings"));
        // Replaced only by an actual object, otherwise the empty default stays; the sections below
        // follow the same rule.
        if (json.optJSONObject("request_settings") != null) {
            s.requestSettings = json.optJSONObject("request_settings");
        }
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            Iterator<String> it = props.keys();
            while (it.hasNext()) {
                String k = it.next();
                s.properties.put(k, props.opt(k));
            }
        }
        JSONObject groups = json.optJSONObject("group_settings");
        if (groups != null) {
            Iterator<String> it = groups.keys();
            while (it.hasNext()) {
                String k = it.next();
                GroupSetting g = new GroupSetting();
                JSONObject gj = groups.optJSONObject(k);
                // Example: {"g1": {"max_preload": 3}, "g2": 5} gives g1 3 and g2 1.
                g.maxPreload = gj != null ? gj.optInt("max_preload", 1) : 1;
                s.groupSettings.put(k, g);
            }
        }
        if (json.optJSONObject("sdk_config") != null) {
            s.sdkConfig.data = json.optJSONObject("sdk_config");
        }
        if (json.optJSONObject("placement_settings") != null) {
            s.placementSettings = json.optJSONObject("placement_settings");
        }
        if (json.optJSONObject("placement_caps") != null) {
            s.placementCaps = json.optJSONObject("placement_caps");
        }
        if (json.optJSONObject("group_caps") != null) {
            s.groupCaps = json.optJSONObject("group_caps");
        }
        if (json.optJSONObject("ad_breaks") != null) {
            s.adBreaks = json.optJSONObject("ad_breaks");
        }
        return s;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isServing() {
        // Both flags must be true, so enabled false stops serving whatever serving says.
        return enabled && serving;
    }

    public boolean isAdNetworkEnabled() {
        return adNetworkEnabled;
    }

    public long getAdListRefreshInterval() {
        return adListRefreshInterval;
    }

    public boolean isCreativeTypeDisabled(AdCreativeType type) {
        // A null type counts as disabled. Example: disabled_types ["X"] disables exactly the type
        // whose name() is X.
        return type == null || creativeSettings.disabledTypes.contains(type.name());
    }

    /** The least time between two ads in a slot of this format (ms). */
    public long getPlacementSetting(String format) {
        // Example: placement_settings {"banner": 30000} gives 30000 for "banner"; a null or
        // unlisted format gives 0.
        return format == null ? 0L : placementSettings.optLong(format, 0L);
    }

    /** Requests allowed per placement per session; 0 is no cap. */
    public long getPlacementCap(String placementId) {
        // An unlisted placement gets 0, so no cap.
        return placementCaps.optLong(placementId, 0L);
    }

    public long getGroupCap(String groupId) {
        // Same lookup for a placement group; unlisted groups give 0.
        return groupCaps.optLong(groupId, 0L);
    }

    /** The placement's ad breaks, or its group's when the placement has none; null when neither. */
    public AdBreakData findAdBreakData(AdPlacement placement, String placementId) {
        // The placement's own entry wins even when it is an empty array, since optJSONArray
        // returns it; the group entry is used only when the placement has none. Example: unlisted
        // "p1" in group "g" gets the breaks listed under "g".
        JSONArray breaks = placementId == null ? null : adBreaks.optJSONArray(placementId);
        if (breaks == null && placement != null && placement.groupName != null) {
            breaks = adBreaks.optJSONArray(placement.groupName);
        }
        return breaks == null ? null : AdBreakData.fromJson(breaks);
    }

    public Section getSdkConfig() {
        return sdkConfig;
    }

    /** The user asked not to be retargeted (limited ad tracking). */
    public boolean isNoRetargeting() {
        // Comes straight from limit_tracking, false when absent.
        return limitTracking;
    }
}
