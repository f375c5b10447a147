package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.api.Callback2;
import com.elderix.sdk.Logger;

/**
 * Preload callback that only logs. It changes no state, so preload results show only in the log.
 */
final class AdBreakController$9 implements Callback2 {
   final AdBreakController owner;

   AdBreakController$9(AdBreakController owner) {
      this.owner = owner;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      Logger.log("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]", new Object[]{key, Integer.valueOf(ad.getAdId()), ad.campaignId, Integer.valueOf(ad.getUnitId())});
   }

   @Override
   public final void onError(Object source, int errorCode) {
      Logger.log("Preload failed - error [%d]", new Object[]{Integer.valueOf(errorCode)});
   }
}
