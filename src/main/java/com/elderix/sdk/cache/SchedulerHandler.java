/*
 * Handler on the given looper that passes each Message to the MessageHandler registered under its
 * what value in AdScheduler.handlers.
 */
package com.elderix.sdk.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elderix.sdk.ErrorReporter;

final class SchedulerHandler extends Handler {
   final AdScheduler scheduler;

   SchedulerHandler(AdScheduler scheduler, Looper looper) {
      super(looper);
      this.scheduler = scheduler;
   }

   @Override
   public final void handleMessage(Message message) {
      try {
         MessageHandler handler = this.scheduler.handlers.get(message.what);
         // Types with no registered handler are silently ignored.
         if(handler != null) {
            handler.handleMessage(message);
         }
      } catch (Throwable error) {
         // Any Throwable is reported instead of escaping, so one failing handler does not stop the
         // looper thread.
         ErrorReporter.report(this.scheduler.eventSink, error);
      }

   }
}
