/*
 * Lets other code read the controller's waiting units and its queue map; AdBreakController
 * implements it.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.cache.AdQueue;
import com.elderix.sdk.model.AdUnit;

import java.util.ArrayList;
import java.util.Map;

/** The ad units waiting for ads, and their queues by group name. */
public interface AdListManager {
    ArrayList<AdUnit> getUnits();

    Map<String, AdQueue> getUnitMap();
}
