/*
 * Registers itself for connectivity-change broadcasts as soon as it is constructed. It turns each
 * one into a bundle of type CONNECTIVITY_ACTION sent through the dispatcher's event handler.
 */
package com.elderix.sdk.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elderix.sdk.Logger;

final class ConnectivityReceiver extends BroadcastReceiver {
   final AdApi dispatcher;

   public ConnectivityReceiver(AdApi dispatcher) {
      this.dispatcher = dispatcher;

      // If registration throws, the receiver stays unregistered and forwards nothing.
      try {
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         dispatcher.appContext.registerReceiver(this, filter);
      } catch (Exception ignored) {
         ;
      }

   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      try {
         // A null action throws here and is only logged.
         if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", AdEventType.CONNECTIVITY_ACTION.ordinal());
            this.dispatcher.eventHandler.dispatch(bundle);
         }
      } catch (Exception error) {
         Logger.error(error);
      }

   }
}
