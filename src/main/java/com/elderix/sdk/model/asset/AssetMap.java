/*
 * Adds enum-keyed access to a map of assets stored under lower-case names, so has, get, find and
 * getAsset with AdParamType.VIDEO all use key "video". Insertion order is kept.
 */
package com.elderix.sdk.model.asset;

import java.util.LinkedHashMap;

/** An ad's assets under their lower-case names ("title1", "icon1", "video", ...). */
public class AssetMap extends LinkedHashMap<String, Asset> {

    private static String keyOf(AdParamType type) {
        return type.name().toLowerCase(java.util.Locale.US);
    }

    public void put(AdParamType type, Asset asset) {
        put(keyOf(type), asset);
    }

    public boolean has(AdParamType type) {
        return containsKey(keyOf(type));
    }

    public Asset get(AdParamType type) {
        return get(keyOf(type));
    }

    public Asset find(AdParamType type) {
        // get, find and getAsset perform the same lookup.
        return get(keyOf(type));
    }

    public Asset getAsset(AdParamType type) {
        return get(keyOf(type));
    }
}
