/*
 * Holds a placement group awaiting ads: its names, the latest requested placement, when it was
 * added and its tags.
 */
package com.elderix.sdk.model;

import java.util.List;

/** A placement group waiting for ads: what the prefetcher fills. */
public class AdUnit {
    public String groupName;
    public String placementGroupName;
    /** The placement of the latest request for this unit. */
    public String placement;
    public long addedTime;
    public List<String> tags;
}
