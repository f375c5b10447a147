/*
 * Synchronized map from buildKey strings to the last request times in milliseconds; get returns 0
 * for keys never put, and AdCacheManager treats that as never requested.
 */
package com.elderix.sdk.ui.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Times of the last ad requests, by placement and group key.
 */
public final class CacheStoreImpl {
    private final Map<String, Long> times = new HashMap<String, Long>();

    public synchronized long get(String key) {
        Long time = this.times.get(key);
        return time != null ? time : 0L;
    }

    public synchronized void put(String key, long time) {
        this.times.put(key, time);
    }
}
