/*
 * Mutable counter pair with public fields, both 0 until the caller sets them.
 */
package com.elderix.sdk.cache;

/**
 * Demand (requests waiting) and supply (ads ready) for one placement.
 */
public final class RtbInfo {
   public int demand = 0;
   public int supply = 0;
}
