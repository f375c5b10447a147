/*
 * Keeps, per key, the Runnables posted but not yet run. Each Runnable removes itself from that
 * list before running its Task, so cancel only sees work that is still queued.
 */
package com.elderix.sdk.cache;

import android.os.Handler;
import android.os.SystemClock;

import com.elderix.sdk.api.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs Tasks on a handler at their due time (elapsedRealtime). cancel drops every task still
 * pending under a key.
 */
public final class HandlerHolder {
   final Handler handler;
   private final Map<String, List<Runnable>> pending = new HashMap<String, List<Runnable>>();

   public HandlerHolder(Handler handler) {
      this.handler = handler;
   }

   public final synchronized void post(final Task task) {
      final String key = task.getKey();
      Runnable runnable = new Runnable() {
         @Override
         public void run() {
            // The wrapper takes the holder lock only to drop itself from pending. It then runs the
            // task outside the lock, so a task may post or cancel without blocking.
            synchronized (HandlerHolder.this) {
               List<Runnable> list = pending.get(key);
               if (list != null) {
                  list.remove(this);
                  // Empty lists are removed, so pending only holds keys that still have queued
                  // work.
                  if (list.isEmpty()) {
                     pending.remove(key);
                  }
               }
            }
            task.run();
         }
      };
      List<Runnable> list = this.pending.get(key);
      if (list == null) {
         list = new ArrayList<Runnable>();
         this.pending.put(key, list);
      }
      list.add(runnable);
      // Due time and now are both elapsedRealtime in ms. A due time already past, e.g. due 900 at
      // now 1000, gives -100 and is posted with delay 0.
      long delay = task.getDueTime() - SystemClock.elapsedRealtime();
      this.handler.postDelayed(runnable, delay > 0L ? delay : 0L);
   }

   public final synchronized void cancel(String key) {
      // The list is removed first. A wrapper the handler has already started then finds no list
      // and still runs its task. Unknown keys do nothing.
      List<Runnable> list = this.pending.remove(key);
      if (list != null) {
         for (Runnable runnable : list) {
            this.handler.removeCallbacks(runnable);
         }
      }
   }
}
