/*
 * Turns an ad profile JSON into an ad object and carries the runtime state kept for that ad.
 * fromJson copies the scalar fields, targeting groups, caps, schedule, unit settings and assets in
 * one pass. It also keeps the raw JSON, so creative type, triggers, properties and extras are read
 * from it again on each call. Counters such as impressions, state and remaining plays start at
 * defaults and are changed through setters by callers. FrequencyCaps.getCap builds fresh
 * rule-id-to-CounterEntry maps in the shape that TriggerRegistry.putCaps merges.
 */
package com.elderix.sdk.model;

import android.content.Context;

import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.cache.delivery.CounterEntry;
import com.elderix.sdk.customevent.BaseCustomEvent;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.tracking.TrackingEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ad profile as the ad lists and network scripts deliver it:
 * <pre>
 * {campaign_id, ad_id, profile_id, provider_id, unit_id, version, layer, weight,
 *  creative_type (an AdCreativeType name), creative_format, ad_type, network_type,
 *  persistent, remaining_impressions, start_time, end_time, placement_groups[],
 *  audience_targeting{groups[[tag...]...]}, frequency_caps{tag: cap}, schedule{...},
 *  impression_setting{...}, triggers{action: {event: trigger}}, custom_event_name,
 *  keep_custom_event, properties{...}, extras{...}, assets{name: asset}}
 * </pre>
 * plus the counters and state the SDK keeps for it.
 */
public class Ad2 {

    /** Tag groups an ad targets: it matches content that carries every tag of one group. */
    public static class AdFormat {

        /** One group of tags, all of which the content must carry. */
        public static class TagGroup extends ArrayList<String> {
        }

        /**
         * Empty by default, so a profile without targeting still yields a non-null array that
         * callers can loop over.
         */
        public TagGroup[] groups = new TagGroup[0];

        public static AdFormat fromJson(JSONObject json) {
            AdFormat format = new AdFormat();
            // A null object or a missing "groups" array leaves the empty default.
            JSONArray groups = json == null ? null : json.optJSONArray("groups");
            if (groups != null) {
                List<TagGroup> list = new ArrayList<TagGroup>();
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray tags = groups.optJSONArray(i);
                    // Entries that are not arrays are skipped, so positions in the result can
                    // differ from those in the JSON.
                    if (tags == null) {
                        continue;
                    }
                    TagGroup group = new TagGroup();
                    for (int j = 0; j < tags.length(); j++) {
                        // optString turns non-string values into their text form instead of
                        // rejecting them.
                        group.add(tags.optString(j));
                    }
                    list.add(group);
                }
                format.groups = list.toArray(new TagGroup[0]);
            }
            return format;
        }
    }

    /**
     * Per-tag frequency caps of a campaign: {tag: [{rule_id, max_count, reset_interval}...]}, each
     * rule allowing max_count plays per reset_interval ms (0: ever).
     */
    public static class FrequencyCaps {
        final JSONObject caps;

        FrequencyCaps(JSONObject caps) {
            // A null caps object becomes an empty one, so getTagIds returns an empty list and
            // getCap returns empty maps.
            this.caps = caps == null ? new JSONObject() : caps;
        }

        public List<String> getTagIds() {
            List<String> ids = new ArrayList<String>();
            Iterator<String> it = caps.keys();
            while (it.hasNext()) {
                ids.add(it.next());
            }
            return ids;
        }

        /** The tag's rules by rule id, counting from zero. */
        public Map<Integer, CounterEntry> getCap(String tagId) {
            Map<Integer, CounterEntry> rules = new HashMap<Integer, CounterEntry>();
            JSONArray list = caps.optJSONArray(tagId);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject rule = list.optJSONObject(i);
                if (rule != null) {
                    // A rule without rule_id takes its array index: an unnumbered second rule gets
                    // id 1. When two rules share an id, the later one replaces the earlier.
                    int id = rule.optInt("rule_id", i);
                    // Each entry starts with start time 0 and count 0, and a missing max_count
                    // becomes 0.
                    rules.put(id, new CounterEntry(id, 0L, rule.optLong("reset_interval", 0L), 0, rule.optInt("max_count", 0)));
                }
            }
            return rules;
        }
    }

    /**
     * Raw profile, kept after parsing because several getters and toString read it directly.
     */
    private JSONObject json;
    private AssetMap assets = new AssetMap();

    public String campaignId;
    public String key;
    public boolean isCustomEvent;
    public String customEventName;
    /** The mediation adapter that loaded this ad, if it came from one. */
    public BaseCustomEvent customEvent;
    public AdOwner owner;
    public AdFormat format;
    public FrequencyCaps frequencyCaps;
    public TimeSchedule schedule;
    public AdUnitModel unitModel;
    public boolean active = true;
    public int playCount = 0;
    public boolean needsPreview = true;
    public String adListRef;
    public String cacheFile;
    public JSONObject readyInfo;
    /** Longest play time (ms) of the creative; -1 none. */
    public long timeLimit = -1L;
    /** Set once the ad was dismissed: its playback no longer starts or stops. */
    public boolean playbackLocked = false;

    /**
     * Stays -1 until setId assigns a value.
     */
    private int id = -1;
    private int adId;
    private int profileId;
    private int providerId;
    private int unitId;
    private long version;
    private int layer;
    private double weight;
    private AdState state = AdState.NEED_CREATIVE;
    /**
     * -1 means no limit; 0 makes isBlocked true.
     */
    private int remainingImpressions = -1;
    private boolean persistent;
    private int impressions;
    private int sessionImpressions;
    private int clicks;
    private long lastShownTime;
    private long startTime;
    private long endTime;
    private long videoDuration;
    private String[] placementGroups = new String[0];

    /** Reads a profile; null when it has no campaign id or an unknown creative type. */
    public static Ad2 fromJson(JSONObject json) {
        try {
            Ad2 ad = new Ad2();
            ad.json = json;
            // getString throws when campaign_id is missing, and the catch below then returns null.
            ad.campaignId = json.getString("campaign_id");
            ad.adId = json.optInt("ad_id", -1);
            // The profile id falls back to the ad id, which is itself -1 when absent.
            ad.profileId = json.optInt("profile_id", ad.adId);
            ad.providerId = json.optInt("provider_id", 0);
            ad.unitId = json.optInt("unit_id", -1);
            ad.version = json.optLong("version", 0L);
            ad.layer = json.optInt("layer", 2);
            ad.weight = json.optDouble("weight", 1.0d);
            ad.persistent = json.optBoolean("persistent", true);
            ad.remainingImpressions = json.optInt("remaining_impressions", -1);
            ad.startTime = json.optLong("start_time", 0L);
            // Long.MAX_VALUE means the ad never expires in isAvailable.
            ad.endTime = json.optLong("end_time", Long.MAX_VALUE);
            // The key defaults to the campaign id.
            ad.key = json.optString("key", ad.campaignId);
            ad.adListRef = json.optString("ad_list_ref", null);
            ad.timeLimit = json.optLong("time_limit", -1L);
            ad.customEventName = json.optString("custom_event_name", null);
            ad.isCustomEvent = ad.customEventName != null;
            // A missing or unknown creative type rejects the whole profile, which also keeps later
            // getCreativeType calls non-null for this JSON.
            if (AdCreativeType.fromName(json.optString("creative_type")) == null) {
                return null;
            }
            JSONArray groups = json.optJSONArray("placement_groups");
            if (groups != null) {
                ad.placementGroups = new String[groups.length()];
                for (int i = 0; i < groups.length(); i++) {
                    // getString throws on a non-string entry, so one bad group rejects the profile
                    // through the catch.
                    ad.placementGroups[i] = groups.getString(i);
                }
            }
            ad.format = AdFormat.fromJson(json.optJSONObject("audience_targeting"));
            ad.frequencyCaps = new FrequencyCaps(json.optJSONObject("frequency_caps"));
            JSONObject schedule = json.optJSONObject("schedule");
            // Without a schedule block the field stays null.
            ad.schedule = schedule != null ? TimeSchedule.fromJson(schedule) : null;
            ad.unitModel = AdUnitModel.fromJson(json.optJSONObject("impression_setting"));
            JSONObject assets = json.optJSONObject("assets");
            if (assets != null) {
                Iterator<String> it = assets.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    JSONObject asset = assets.optJSONObject(name);
                    if (asset != null) {
                        // Assets are stored under their JSON name and tagged with the ad id;
                        // entries that are not objects are skipped.
                        ad.assets.put(name, Asset.fromJson(ad.adId, name, asset));
                    }
                }
            }
            return ad;
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        // Prints the raw profile JSON rather than the parsed fields.
        return json.toString();
    }

    public int getAdId() {
        return adId;
    }

    /**
     * Returns the profile id, which fromJson defaults to the ad id.
     */
    public int getFallbackId() {
        return profileId;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public AdState getState() {
        return state;
    }

    public void setState(AdState state) {
        this.state = state;
    }

    public int getLayer() {
        return layer;
    }

    public double getWeight() {
        return weight;
    }

    public int getRemainingImpressions() {
        return remainingImpressions;
    }

    public void setRemainingImpressions(int remaining) {
        this.remainingImpressions = remaining;
    }

    /** Plays left before the campaign runs out; -1 is unlimited. */
    public int getRemainingPlays() {
        return remainingImpressions;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public int getImpressionCount() {
        return impressions;
    }

    public void setSessionImpressions(int count) {
        this.sessionImpressions = count;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long time) {
        this.lastShownTime = time;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean keepsCustomEvent() {
        // Read from the raw JSON on each call, with false when absent.
        return json.optBoolean("keep_custom_event", false);
    }

    public AdOwner getOwner() {
        return owner;
    }

    public AssetMap getAssets() {
        return assets;
    }

    public boolean hasAsset(AdParamType type) {
        return assets.has(type);
    }

    public Asset getAsset(AdParamType type) {
        return assets.get(type);
    }

    public void putAsset(AdParamType type, Asset asset) {
        assets.put(type, asset);
    }

    public AdCreativeType getCreativeType() {
        // The name is parsed again on every call instead of being cached.
        return AdCreativeType.fromName(json.optString("creative_type"));
    }

    /** The creative is rendered by the template of its type. */
    public AdCreativeType getTemplateType() {
        return getCreativeType();
    }

    public int getCreativeFormat() {
        // Without creative_format, the ordinal of the creative type is used.
        return json.optInt("creative_format", getCreativeType().ordinal());
    }

    public int getAdType() {
        return json.optInt("ad_type", 0);
    }

    /** The connection type the creative needs (0 = any). */
    public int getNetworkType() {
        return json.optInt("network_type", 0);
    }

    public void setVideoDuration(long duration) {
        this.videoDuration = duration;
    }

    public void setDuration(long duration) {
        this.videoDuration = duration;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public String[] getPlacementGroups() {
        return placementGroups;
    }

    /** The creative part of the profile: its type and assets. */
    public JSONObject getCreativeInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("creative_type", json.optString("creative_type"));
            info.putOpt("assets", json.optJSONObject("assets"));
        } catch (Exception e) {
            Logger.logError(e);
        }
        return info;
    }

    public JSONObject getReadyInfo() {
        return readyInfo;
    }

    public JSONObject getExtras() {
        JSONObject extras = json.optJSONObject("extras");
        return extras != null ? extras : new JSONObject();
    }

    /** The trigger the profile sets for an action ("*" for any) and tracking event, or null. */
    public TriggerResponse getTriggerResponse(String actionType, TrackingEvent event) {
        JSONObject triggers = json.optJSONObject("triggers");
        if (triggers == null) {
            return null;
        }
        // A null action looks up "*". When the named action has no entry, "*" is tried next: a
        // missing "click" block falls back to the "*" triggers.
        JSONObject byAction = triggers.optJSONObject(actionType != null ? actionType : "*");
        if (byAction == null) {
            byAction = triggers.optJSONObject("*");
        }
        // event must not be null; its enum name picks the trigger within the action's object.
        JSONObject trigger = byAction == null ? null : byAction.optJSONObject(event.name());
        return trigger == null ? null : TriggerResponse.fromJson(trigger);
    }

    public boolean hasProperty(PropertyKey key) {
        JSONObject props = json.optJSONObject("properties");
        // True as soon as the key exists, whatever its value.
        return props != null && props.has(key.key);
    }

    public double getNumber(PropertyKey key) {
        JSONObject props = json.optJSONObject("properties");
        // A missing properties object, missing key or non-numeric value all give 0.
        return props == null ? 0d : props.optDouble(key.key, 0d);
    }

    /** Bytes of this ad's files now in the creative cache. */
    public long getCachedSize(Context context) {
        String dir = ConfigManager.getInstance(context).cacheDir;
        long total = 0L;
        for (Asset asset : assets.values()) {
            if (asset.hasFile()) {
                // No separator is added between the directory and the file name, so cacheDir must
                // end with one for the path to land inside it. Files not on disk add nothing.
                File f = new File(dir + asset.fileName);
                if (f.exists()) {
                    total += f.length();
                }
            }
        }
        return total;
    }

    /** Active and within its start and end time. */
    public boolean isAvailable() {
        long now = System.currentTimeMillis();
        // Start is inclusive and end exclusive: with start 1000 and end 2000, the ad is available
        // at 1000 but not at 2000.
        return active && now >= startTime && now < endTime;
    }

    /** The user dismissed the ad on screen. */
    public void dismiss() {
        // Only the flag is set; state and active stay unchanged.
        this.playbackLocked = true;
    }

    /** Dropped or out of plays. */
    public boolean isBlocked() {
        // A remaining count of -1 never blocks; only exactly 0 or a MARK_DELETED state does.
        return state == AdState.MARK_DELETED || remainingImpressions == 0;
    }
}
