/*
 * Keeps user fields in a thread-safe string map. The setters for device id, country and city store
 * under fixed keys.
 */
package com.elderix.sdk.model;

import java.util.concurrent.ConcurrentHashMap;

/** What the SDK may know about the user (ids, location, audience tags), by field name. */
public class UserData {
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public void put(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value removes the field instead; for
        // example, setCity(null) clears CITY.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The value, or null. */
    public String getString(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void setDeviceId(String id) {
        put("IDFA", id);
    }

    public void setCountry(String country) {
        put("COUNTRY", country);
    }

    public void setCity(String city) {
        put("CITY", city);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
