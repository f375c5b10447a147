/*
 * Two-method store that maps a string key to a long time value.
 */
package com.elderix.sdk.task;

/** Request times kept by key for the request caps. */
public interface CacheStore {
    long get(String key);

    void put(String key, long time);
}
