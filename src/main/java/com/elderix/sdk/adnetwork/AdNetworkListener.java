/*
 * Declares start and stop callbacks and a getter yielding UnitSettings.
 */
package com.elderix.sdk.adnetwork;

import com.elderix.sdk.config.UnitSettings;

public abstract interface AdNetworkListener {
   public abstract void onStart();

   public abstract void onStop();

   public abstract UnitSettings getAction();
}
