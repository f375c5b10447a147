/*
 * Stores the owner, key, ad and request info; the constructor makes the ad the owner's current ad,
 * then notifies the listener.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.torrobex.sdk.InternalRequestInfo;

/**
 * One ad handed out for a request key. The work happens in the constructor: the ad becomes the
 * controller's current ad, the listener hears onLoaded and then onDone.
 */
final class AdRequest {
   final AdBreakController owner;
   final String key;
   final Ad2 ad;
   final InternalRequestInfo info;

   AdRequest(AdBreakController owner, String key, Ad2 ad, AdListener2 listener, InternalRequestInfo info) {
      this.owner = owner;
      this.key = key;
      this.ad = ad;
      this.info = info;
      // Set before the callbacks, so the listener already sees the owner's ad; a null listener
      // still makes this ad current.
      owner.ad = ad;
      if (listener != null) {
         listener.onLoaded(key, ad);
         listener.onDone(ad);
      }
   }
}
