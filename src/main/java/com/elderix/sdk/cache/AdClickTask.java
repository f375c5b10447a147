/*
 * Runnable that reports one ad click to an ADEventListener on whatever thread runs it. It passes
 * the int ad id as a decimal string, along with the click URL.
 */
package com.elderix.sdk.cache;

import com.torrobex.sdk.ADEventListener;

final class AdClickTask implements Runnable {
   final AdApi dispatcher;
   final ADEventListener listener;
   final int adId;
   final String clickUrl;

   public AdClickTask(AdApi dispatcher, ADEventListener listener, int adId, String clickUrl) {
      this.dispatcher = dispatcher;
      this.listener = listener;
      this.adId = adId;
      this.clickUrl = clickUrl;
   }

   @Override
   public final void run() {
      // Any Exception from the listener is discarded here rather than rethrown into the executing
      // thread.
      try {
         this.listener.onAdClick(String.valueOf(this.adId), this.clickUrl);
      } catch (Exception ignored) {
         ;
      }

   }
}
