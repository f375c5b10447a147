/*
 * Immutable pair of an event type and the id it belongs to, with constants for start, stop and
 * error types. AdPlayer builds these from VPAID names with a null id.
 */
package com.elderix.sdk.cache;

/**
 * An event from a player: its type (for a VPAID creative the VPAID event name, such as
 * "AdImpression") and the id of the session or ad it belongs to.
 */
public final class AdEvent {
   public static final String START = "start";
   public static final String STOP = "stop";
   public static final String ERROR = "error";

   public final String type;
   public final String id;

   public AdEvent(String type, String id) {
      this.type = type;
      this.id = id;
   }

   @Override
   public final String toString() {
      return "AdEvent[" + this.type + "][" + this.id + "]";
   }
}
