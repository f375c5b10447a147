package com.elderix.sdk.cache;

import android.os.SystemClock;

import com.elderix.sdk.api.Task;
import com.torrobex.sdk.InternalRequestInfo;

/**
 * Retries a batch request within a fixed 60-second window measured from startTime, carrying the
 * attempt count through.
 */
final class AdBreakController$8 implements Task {
   final AdBreakController owner;
   final long startTime;
   final InternalRequestInfo[] infos;
   final int attempt;
   final long dueTime;

   AdBreakController$8(AdBreakController owner, long startTime, InternalRequestInfo[] infos, int attempt, long dueTime) {
      this.owner = owner;
      this.startTime = startTime;
      this.infos = infos;
      this.attempt = attempt;
      this.dueTime = dueTime;
   }

   @Override
   public final void run() {
      // For example, started 45000 ms ago leaves 15000 ms. Past 60000 ms the delay is clamped to
      // zero instead of going negative.
      long delay = 60000L - (SystemClock.elapsedRealtime() - this.startTime);
      if(delay < 0L) {
         delay = 0L;
      }

      this.owner.requestBatch(this.infos, delay, this.attempt);
   }

   @Override
   public final long getDueTime() {
      return this.dueTime;
   }

   @Override
   public final String getKey() {
      // The start time serves as the task key, so tasks created in the same millisecond share a
      // key.
      return this.startTime + "";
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
