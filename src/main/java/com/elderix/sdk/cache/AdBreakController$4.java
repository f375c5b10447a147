package com.elderix.sdk.cache;

import android.os.SystemClock;

import com.elderix.sdk.api.Callback2;
import com.elderix.sdk.api.Task;
import com.elderix.sdk.api.Ticket;
import com.torrobex.sdk.InternalRequestInfo;

/**
 * Deferred loadAd retry that spends whatever remains of the original timeout. The ticket is always
 * null and async always false here.
 */
final class AdBreakController$4 implements Task {
   final AdBreakController owner;
   final long startTime;
   final long timeout;
   final String key;
   final String placement;
   final int type;
   final Callback2 callback;
   final Ticket listener;
   final InternalRequestInfo info;
   final boolean async;
   final long dueTime;

   AdBreakController$4(AdBreakController owner, long startTime, long timeout, String key, String placement, int type, Callback2 callback, InternalRequestInfo info, long dueTime) {
      this.owner = owner;
      this.startTime = startTime;
      this.timeout = timeout;
      this.key = key;
      this.placement = placement;
      this.type = type;
      this.callback = callback;
      this.listener = (Ticket)null;
      this.info = info;
      this.async = false;
      this.dueTime = dueTime;
   }

   @Override
   public final void run() {
      // Remaining = timeout - elapsed. For example, timeout 5000 started 3200 ms ago leaves 1800
      // ms. At or below zero it loads with no delay and the final flag set to true.
      long delay = SystemClock.elapsedRealtime() - this.startTime;
      delay = this.timeout - delay;
      if(delay <= 0L) {
         this.owner.loadAd(this.key, this.placement, this.type, this.callback, this.listener, 0L, this.info, this.async, true);
      } else {
         this.owner.loadAd(this.key, this.placement, this.type, this.callback, this.listener, delay, this.info, this.async, false);
      }

   }

   @Override
   public final long getDueTime() {
      return this.dueTime;
   }

   @Override
   public final String getKey() {
      return this.key;
   }

   @Override
   public final boolean isDue(long now) {
      // Subtracting rather than comparing now >= dueTime keeps the result right even if the long
      // values wrap.
      return now - this.dueTime >= 0L;
   }
}
