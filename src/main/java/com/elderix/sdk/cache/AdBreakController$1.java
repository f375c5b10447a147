package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.api.Callback2;
import com.torrobex.sdk.InternalRequestInfo;

/**
 * Load callback that stores the loaded ad on the owner and reports the outcome through the status
 * field, not through a listener call.
 */
final class AdBreakController$1 implements Callback2 {
   final AdBreakController owner;
   final InternalRequestInfo info;
   final RequestState listener;

   AdBreakController$1(AdBreakController owner, InternalRequestInfo info, RequestState listener) {
      this.owner = owner;
      this.info = info;
      this.listener = listener;
   }

   @Override
   public final void onLoaded(String key, Ad2 ad) {
      new AdRequest(this.owner, key, ad, (AdListener2)null, this.info);
      this.owner.ad = ad;
      if(this.listener != null) {
         // Status 1 marks success; on error the error code itself is stored instead. A null state
         // is allowed.
         this.listener.status = 1;
      }

   }

   @Override
   public final void onError(Object source, int errorCode) {
      this.owner.ad = null;
      if(this.listener != null) {
         this.listener.status = errorCode;
      }

   }
}
