/*
 * Receives its own NETWORK_CHANGED as well as resume events, so lastNetworkType follows every
 * published change, whoever sent it. A resume publishes only when the freshly read type differs
 * from that value. The resume branch never writes lastNetworkType itself; it relies on the
 * published event coming back through the NETWORK_CHANGED branch.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Bundle;

import com.elderix.sdk.Logger;
import com.elderix.sdk.tracking.ConnectionUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Watches the network while the app comes back to the foreground: when enabled, each resume
 * re-reads the connection type and publishes NETWORK_CHANGED if it differs from the last one seen.
 */
public final class StatusMonitor implements EventReceiver {
   final Context context;
   public boolean monitorEnabled = true;
   /**
    * Starts at -1, so the first resume publishes unless the type read is also -1.
    */
   private int lastNetworkType = -1;

   private final AdEventType[] eventTypes = {
      AdEventType.ACTIVITY_RESUME,
      AdEventType.NETWORK_CHANGED
   };

   public StatusMonitor(Context context) {
      this.context = context;
   }

   @Override
   public final void onEvent(Bundle bundle) {
      try {
         AdEventType type = AdEventType.values()[bundle.getInt("type")];
         if (type == AdEventType.NETWORK_CHANGED) {
            // Only records the type. Publishing from here would feed back into this same receiver.
            this.lastNetworkType = bundle.getInt("network_type");
            return;
         }
         // When disabled, network changes are still tracked, but resumes trigger nothing.
         if (!this.monitorEnabled) {
            return;
         }
         int networkType = ConnectionUtil.getNetworkType(this.context);
         if (networkType != this.lastNetworkType) {
            Bundle data = new Bundle();
            data.putInt("type", AdEventType.NETWORK_CHANGED.ordinal());
            data.putInt("network_type", networkType);
            // Sent on the singleton's event handler rather than stored here. lastNetworkType is
            // updated only when the event returns through the branch above.
            AdApi.getInstance(this.context).eventHandler.dispatch(data);
         }
      } catch (Throwable t) {
         // Any failure, including an out-of-range type ordinal, is logged and swallowed, so it
         // never propagates into the dispatch loop.
         Logger.logError(t);
      }
   }

   @Override
   public final List<AdEventType> getEventTypes() {
      return Arrays.asList(this.eventTypes);
   }
}
