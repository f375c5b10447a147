/*
 * A ConcurrentHashMap of device values, read by key when URL macros are filled in. keys() returns
 * the map's live key view, which follows later puts and removes.
 */
package com.elderix.sdk.adnetwork;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Device values that URL macros can use ("DEVICE_ID", "IDFA", "COUNTRY", ...). */
public final class AdCampaignCache {

    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }
}
