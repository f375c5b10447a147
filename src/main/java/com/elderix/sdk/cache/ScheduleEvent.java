/*
 * Reasons passed to AdLoadListener.onAdLoaded; ProfileCallback sends PROFILE_READY.
 */
package com.elderix.sdk.cache;

public enum ScheduleEvent {
   PROFILE_READY,
   NETWORK_CHANGE
}
