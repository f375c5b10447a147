package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.api.Task;
import com.elderix.sdk.AdValidator;

/**
 * Delayed delivery of a campaign to a placement. The campaign is read again from the store at run
 * time, so one removed meanwhile is skipped silently.
 */
final class AdBreakController$6 implements Task {
   final AdBreakController owner;
   final Ad2 campaign;
   final String placement;
   final long dueTime;

   AdBreakController$6(AdBreakController owner, Ad2 campaign, String placement, long dueTime) {
      this.owner = owner;
      this.campaign = campaign;
      this.placement = placement;
      this.dueTime = dueTime;
   }

   @Override
   public final void run() {
      Ad2 current = this.owner.scheduler.campaignStore.getCampaign(this.campaign.campaignId);
      if(current == null) {
         return;
      }

      // If the current connection no longer suits the campaign's network type, the campaign is
      // discarded instead of delivered.
      if(!AdValidator.isValid(this.owner.connectionType(), current.getNetworkType())) {
         this.owner.discard(current.campaignId);
      } else {
         this.owner.deliver(current, this.placement);
      }

   }

   @Override
   public final long getDueTime() {
      return this.dueTime;
   }

   @Override
   public final String getKey() {
      return this.campaign.campaignId;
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
