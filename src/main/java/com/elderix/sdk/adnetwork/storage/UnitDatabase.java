/*
 * Stores string values in one private SharedPreferences file. Each key is prefixed with the int
 * provider id and a slash, so the keys of different providers never collide.
 */
package com.elderix.sdk.adnetwork.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Each network script's own key/value store, kept per provider id. */
public final class UnitDatabase {

    private final SharedPreferences prefs;

    public UnitDatabase(Context context) {
        this.prefs = context.getSharedPreferences("i2w_unit_values", Context.MODE_PRIVATE);
    }

    public String get(int providerId, String key, String defaultValue) {
        // Example: provider 7 with key token reads the preference key 7/token.
        return prefs.getString(providerId + "/" + key, defaultValue);
    }

    public void put(int providerId, String key, String value) {
        // apply writes in the background, but a get right after it already sees the new value.
        prefs.edit().putString(providerId + "/" + key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
