/*
 * Decides whether a placement may request an ad now. canRequest looks the placement up in the
 * AdDataStore, reads placement and group caps from AdApi's settings, and compares them with
 * request times that a CacheStoreImpl keeps under buildKey keys. record writes those times and
 * canRequest only reads them.
 */
package com.elderix.sdk.ui.state;

import android.content.Context;

import com.elderix.sdk.AdSettings;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.model.AdPlacement;

/**
 * Request caps: the serving config gives each placement and placement group the least time
 * between two ad requests; AdApi records every request and asks before the next.
 */
public final class AdCacheManager {
    public final Context context;
    final AdDataStore dataStore;
    public final CacheStoreImpl store = new CacheStoreImpl();

    public AdCacheManager(Context context, AdDataStore dataStore) {
        this.context = context;
        this.dataStore = dataStore;
    }

    /**
     * "group placement", or the group alone for the group's cap.
     */
    public static String buildKey(String groupId, String placementId) {
        // A null placementId yields the bare group key: group g1 with placement p2 gives "g1 p2",
        // and group g1 alone gives "g1".
        return placementId == null ? groupId : groupId + " " + placementId;
    }

    public AdPlacement lookupPlacement(String placementId) {
        return this.dataStore != null && placementId != null ? this.dataStore.findPlacement(placementId) : null;
    }

    public void record(String key, long time) {
        this.store.put(key, time);
    }

    /**
     * False while the placement's or its group's cap has not passed since the last request.
     */
    public boolean canRequest(String placementId) {
        AdPlacement placement = this.lookupPlacement(placementId);
        // Placements missing from the store, or without a group, are never capped, and neither is
        // anything when settings or their serving config are absent.
        if (placement == null || placement.groupId == null) {
            return true;
        }
        AdSettings settings = AdApi.getInstance(this.context).getAdSettings();
        if (settings == null || settings.servingConfig == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        long placementCap = settings.getPlacementCap(placementId);
        // A zero cap skips this check; a key never recorded reads as 0, so now minus 0 exceeds any
        // realistic cap.
        if (placementCap != 0L && now - this.store.get(buildKey(placement.groupId, placementId)) < placementCap) {
            return false;
        }
        long groupCap = settings.getGroupCap(placement.groupId);
        // Both caps must have passed, e.g. a group cap of 60000 with the last group request 30000
        // ms ago returns false.
        return groupCap == 0L || now - this.store.get(buildKey(placement.groupId, null)) >= groupCap;
    }
}
