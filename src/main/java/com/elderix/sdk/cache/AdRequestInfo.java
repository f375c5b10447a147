/*
 * Mutable holder with public fields, all null at first. ConfigRequester drops the report when ad
 * or event is null, and uses placement before the first active placement.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.tracking.TrackingEvent;

import java.util.List;

/**
 * One ad event to report through AdApi.dispatchAdRequest: the ad, the tracking event, the action
 * that caused it, and the placements active at that moment (filled in by AdApi).
 */
public final class AdRequestInfo {
   public List<String> activePlacements = null;
   public Ad2 ad = null;
   public TrackingEvent event = null;
   public String actionType = null;
   public String placement = null;
}
