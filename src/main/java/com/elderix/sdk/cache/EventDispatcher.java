/*
 * Keeps a lock-guarded list of receivers with no duplicates. On dispatch it filters receivers by
 * the event types each one declares at that moment.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event bus. Receivers register for event types; dispatch hands a Bundle to every
 * receiver of its "type" on the calling thread, in registration order.
 */
public final class EventDispatcher {
   private final List<EventReceiver> receivers = new ArrayList<EventReceiver>();

   public final void register(EventReceiver receiver) {
      // Null is ignored. Registering the same receiver twice keeps one entry, so it hears each
      // event once.
      if (receiver == null) {
         return;
      }
      synchronized (this.receivers) {
         if (!this.receivers.contains(receiver)) {
            this.receivers.add(receiver);
         }
      }
   }

   public final void unregister(EventReceiver receiver) {
      synchronized (this.receivers) {
         this.receivers.remove(receiver);
      }
   }

   public final void dispatch(Bundle bundle) {
      // Bundles without a "type" key are dropped. Otherwise getInt would read 0 and route them as
      // the first AdEventType.
      if (bundle == null || !bundle.containsKey("type")) {
         return;
      }
      int ordinal = bundle.getInt("type");
      // Out-of-range ordinals are dropped instead of throwing from values()[ordinal].
      if (ordinal < 0 || ordinal >= AdEventType.values().length) {
         return;
      }
      AdEventType type = AdEventType.values()[ordinal];
      List<EventReceiver> targets;
      synchronized (this.receivers) {
         // The list is copied under the lock and receivers are called outside it. A receiver may
         // therefore register, unregister or dispatch from onEvent without a
         // ConcurrentModificationException. Such changes take effect from the next dispatch.
         targets = new ArrayList<EventReceiver>(this.receivers);
      }
      for (EventReceiver receiver : targets) {
         List<AdEventType> types = receiver.getEventTypes();
         // A null type list means the receiver hears nothing.
         if (types != null && types.contains(type)) {
            receiver.onEvent(bundle);
         }
      }
   }
}
