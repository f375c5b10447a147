package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdAsset;
import com.elderix.sdk.api.Callback2;

/**
 * Wraps a queued asset's Callback2 for its reload. The AdRequest reuses the asset's request info.
 */
final class AdBreakController$7 implements Callback2 {
   final AdBreakController owner;
   final Callback2 callback;
   final AdAsset pending;

   AdBreakController$7(AdBreakController owner, Callback2 callback, AdAsset pending) {
      this.owner = owner;
      this.callback = callback;
      this.pending = pending;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      new AdRequest(this.owner, key, ad, new AdBreakController$7$1(this), this.pending.requestInfo);
   }

   @Override
   public final void onError(Object source, int errorCode) {
      if(this.callback != null) {
         // A load error of 2 is reported as 9, so it is not confused with the completion code 2
         // sent by AdBreakController$7$1. Other codes pass through unchanged.
         if(errorCode == 2) {
            this.callback.onError(source, 9);
         } else {
            this.callback.onError(source, errorCode);
         }
      }

   }
}
