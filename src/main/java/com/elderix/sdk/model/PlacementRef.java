/*
 * Holds the key of one placement listed in a placement group.
 */
package com.elderix.sdk.model;

/** A placement listed in a placement group. */
public class PlacementRef {
    public String key;

    public PlacementRef(String key) {
        this.key = key;
    }
}
