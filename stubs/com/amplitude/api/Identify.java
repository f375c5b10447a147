// Stand-in for the Amplitude Android SDK in this build: user property operations applied in memory.
package com.amplitude.api;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Identify {

    private final Map<String, Object> sets = new LinkedHashMap<>();
    private final Set<String> unsets = new LinkedHashSet<>();

    public Identify set(String property, String value) {
        return put(property, value);
    }

    public Identify set(String property, boolean value) {
        return put(property, value);
    }

    public Identify set(String property, int value) {
        return put(property, value);
    }

    public Identify unset(String property) {
        unsets.add(property);
        sets.remove(property);
        return this;
    }

    /**
     * A second operation on a property replaces the first here; the SDK ignores it and logs a
     * warning.
     */
    private Identify put(String property, Object value) {
        sets.put(property, value);
        unsets.remove(property);
        return this;
    }

    void applyTo(Map<String, Object> userProperties) {
        userProperties.putAll(sets);
        for (String property : unsets) {
            userProperties.remove(property);
        }
    }
}
