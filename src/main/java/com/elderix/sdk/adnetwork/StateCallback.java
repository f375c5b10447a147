/*
 * Receives the new enabled flag whenever a state change is reported.
 */
package com.elderix.sdk.adnetwork;

public abstract interface StateCallback {
   public abstract void onStateChanged(boolean enabled);
}
