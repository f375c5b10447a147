package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;

final class AdBreakController$7$1 implements AdListener2 {
   final AdBreakController$7 outer;

   AdBreakController$7$1(AdBreakController$7 outer) {
      this.outer = outer;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      if(this.outer.callback != null) {
         this.outer.callback.onLoaded(key, ad);
      }

   }

   @Override
   public final void onDone(Ad2 ad) {
      // The campaign is marked loaded first. Completion then goes to the wrapped callback as
      // onError code 2, with the ad as the source.
      this.outer.owner.markLoaded(ad.campaignId);
      if(this.outer.callback != null) {
         this.outer.callback.onError(ad, 2);
      }

   }
}
