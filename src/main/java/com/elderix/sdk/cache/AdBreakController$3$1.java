package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;

final class AdBreakController$3$1 implements AdListener2 {
   final AdBreakController$3 outer;

   AdBreakController$3$1(AdBreakController$3 outer) {
      this.outer = outer;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      if(this.outer.callback != null) {
         this.outer.callback.onLoaded(ad);
      }

   }

   @Override
   public final void onDone(Ad2 ad) {
      // The campaign is marked loaded before the callback runs, and completion reaches the
      // callback as result 2.
      this.outer.owner.markLoaded(ad.campaignId);
      if(this.outer.callback != null) {
         this.outer.callback.onResult(2);
      }

   }
}
