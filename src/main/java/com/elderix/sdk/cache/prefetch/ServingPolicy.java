/*
 * Immutable flag holder; debug is fixed at construction.
 */
package com.elderix.sdk.cache.prefetch;

/**
 * How the prefetch consumer serves downloads; debug turns on its logging.
 */
public final class ServingPolicy {
   public final boolean debug;

   public ServingPolicy(boolean debug) {
      this.debug = debug;
   }
}
