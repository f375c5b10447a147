/*
 * Thin wrapper over one ArrayList of AdAsset; add, remove and size delegate to it, and remove
 * drops only the first equal entry.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.AdAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests waiting under one queue key (placement group and placement) for a campaign to become
 * ready. Callers lock the queue map, not the queue.
 */
public final class AdQueue {
   public final List<AdAsset> items = new ArrayList<AdAsset>();
   /**
    * The same list object as items, not a copy, so changes through either field show in both.
    */
   public final List<AdAsset> assets = this.items;

   public final void add(AdAsset asset) {
      this.items.add(asset);
   }

   public final void remove(AdAsset asset) {
      this.items.remove(asset);
   }

   public final int size() {
      return this.items.size();
   }
}
