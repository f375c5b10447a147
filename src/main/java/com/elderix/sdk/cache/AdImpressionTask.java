/*
 * Runnable that reports one ad impression to an ADEventListener, passing the int ad id as a
 * decimal string; exceptions the listener throws are discarded.
 */
package com.elderix.sdk.cache;

import com.torrobex.sdk.ADEventListener;

final class AdImpressionTask implements Runnable {
   final AdApi dispatcher;
   final ADEventListener listener;
   final int adId;

   public AdImpressionTask(AdApi dispatcher, ADEventListener listener, int adId) {
      this.dispatcher = dispatcher;
      this.listener = listener;
      this.adId = adId;
   }

   @Override
   public final void run() {
      try {
         this.listener.onAdImpression(String.valueOf(this.adId));
      } catch (Exception ignored) {
         ;
      }

   }
}
