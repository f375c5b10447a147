package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.api.Callback2;
import com.torrobex.sdk.InternalRequestInfo;

/**
 * Wraps a LoadCallback. A successful load starts an AdRequest whose completion reaches the
 * callback through AdBreakController$3$1, and errors pass the code straight through.
 */
final class AdBreakController$3 implements Callback2 {
   final AdBreakController owner;
   final LoadCallback callback;
   final InternalRequestInfo info;

   AdBreakController$3(AdBreakController owner, LoadCallback callback, InternalRequestInfo info) {
      this.owner = owner;
      this.callback = callback;
      this.info = info;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      new AdRequest(this.owner, key, ad, new AdBreakController$3$1(this), this.info);
   }

   @Override
   public final void onError(Object source, int errorCode) {
      if(this.callback != null) {
         this.callback.onResult(errorCode);
      }

   }
}
