package com.elderix.sdk.cache;

import com.elderix.sdk.model.AdAsset;
import com.elderix.sdk.api.Callback2;
import com.elderix.sdk.api.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Releases the queued assets for one campaign once due. Each live Callback2 asset is reloaded at
 * once, then every match is dropped from the queue.
 */
final class AdBreakController$5 implements Task {
   final AdBreakController owner;
   final String key;
   final long dueTime;
   final String campaignId;

   AdBreakController$5(AdBreakController owner, String key, long dueTime, String campaignId) {
      this.owner = owner;
      this.key = key;
      this.dueTime = dueTime;
      this.campaignId = campaignId;
   }

   @Override
   public final void run() {
      AdBreakController controller = this.owner;
      String queueKey = this.key;
      String campaign = this.campaignId;
      if(controller.queues != null) {
         // The whole pass runs under the queues lock, including the loadAd calls.
         synchronized(controller.queues) {
            AdQueue queue = controller.queues.get(queueKey);
            if(queue == null) {
               return;
            }

            // collect first so the queue is not modified while iterating it
            List<AdAsset> matches = new ArrayList<>();
            for(AdAsset asset : queue.items) {
               if(asset.campaignId.equals(campaign)) {
                  matches.add(asset);
               }
            }

            for(AdAsset asset : matches) {
               // Cancelled assets and assets without a Callback2 are removed without being
               // reloaded.
               if(asset.callback instanceof Callback2 && !asset.cancelled) {
                  Callback2 callback = (Callback2)asset.callback;
                  controller.loadAd(campaign, asset.placement, asset.type, new AdBreakController$7(controller, callback, asset), asset.ticket, 0L, asset.requestInfo, true, true);
               }

               queue.remove(asset);
            }

            // An emptied queue is dropped, so later lookups of this key return null.
            if(queue.size() == 0) {
               controller.queues.remove(queueKey);
            }

            return;
         }
      }
   }

   @Override
   public final long getDueTime() {
      return this.dueTime;
   }

   @Override
   public final String getKey() {
      // Keyed by campaign id, not by the queue key.
      return this.campaignId;
   }

   @Override
   public final boolean isDue(long now) {
      boolean due;
      if(now - this.dueTime >= 0L) {
         due = true;
      } else {
         due = false;
      }

      return due;
   }
}
