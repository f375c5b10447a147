/*
 * Each constant holds the exact lowercase JSON key to look up in that object.
 */
package com.elderix.sdk.model.property;

/** Keys of an ad profile's "properties" object. */
public enum PropertyKey {
    NON_SKIPPABLE_TIME("non_skippable_time");

    public final String key;

    PropertyKey(String key) {
        this.key = key;
    }
}
