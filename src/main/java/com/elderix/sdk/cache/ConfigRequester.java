/*
 * Builds one Bundle for each reported ad event and publishes it on the shared EventDispatcher.
 * Dispatch is synchronous, so AD_EVENT receivers run on the caller's thread before request
 * returns.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import com.elderix.sdk.layout.AdDataStore;

/**
 * Turns an ad request report into an AD_EVENT on the event bus, where the ad event handler sends
 * it to the tracker.
 */
final class ConfigRequester {
   final AdDataStore dataStore;
   final EventDispatcher eventHub;
   /** Request settings of the serving config; copied in by AdApi when the config changes. */
   Object requestSettings = null;

   ConfigRequester(AdDataStore dataStore, EventDispatcher eventHub) {
      this.dataStore = dataStore;
      this.eventHub = eventHub;
   }

   final void request(String connectionId, AdRequestInfo info) {
      // With no ad or no event there is nothing to encode, so the report is dropped silently.
      if (info == null || info.ad == null || info.event == null) {
         return;
      }
      Bundle data = new Bundle();
      // Enums travel as ordinals. EventDispatcher.dispatch maps "type" back to AdEventType and
      // drops out-of-range values.
      data.putInt("type", AdEventType.AD_EVENT.ordinal());
      data.putInt("ad_event_type", info.event.ordinal());
      data.putString("campaign_id", info.ad.campaignId);
      data.putInt("adid", info.ad.getAdId());
      data.putString("token", connectionId);
      String placement = info.placement;
      // An explicit placement wins; otherwise the first active placement is used. For example,
      // placement null with active ["a","b"] gives "a". With neither, "placement" is stored as
      // null.
      if (placement == null && info.activePlacements != null && info.activePlacements.size() > 0) {
         placement = info.activePlacements.get(0);
      }
      data.putString("placement", placement);
      // The ad's response for this action and event is attached as a Parcelable.
      data.putParcelable("response", info.ad.getTriggerResponse(info.actionType, info.event));
      this.eventHub.dispatch(data);
   }
}
