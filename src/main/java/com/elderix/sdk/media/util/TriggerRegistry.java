/*
 * Keeps frequency-cap counters for each tag id as a map from rule id to CounterEntry. putCaps
 * merges rules from ads into the registry, and reload overlays play counts stored in the database
 * onto rules already registered. Every method locks the instance, so the nested maps are only read
 * and written under that lock. get hands out the registry's own inner map, so changes made through
 * it show up here.
 */
package com.elderix.sdk.media.util;

import com.elderix.sdk.adnetwork.storage.AdDatabase;
import com.elderix.sdk.cache.delivery.CounterEntry;
import com.elderix.sdk.model.PlayRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frequency-cap counters per tag id: rule id to CounterEntry. Caps come from the ads, play counts
 * are kept in the database and read back by reload.
 */
public final class TriggerRegistry {
   public final AdDatabase database;
   private final Map<String, Map<Integer, CounterEntry>> counters = new HashMap<String, Map<Integer, CounterEntry>>();

   public TriggerRegistry(AdDatabase database) {
      this.database = database;
   }

   /**
    * Adds the tag's rules. A rule that is already counted keeps its count and start time and only
    * takes the new interval and maximum.
    */
   public final synchronized void putCaps(String tagId, Map<Integer, CounterEntry> caps) {
      // A null tag or null caps map is ignored, and no empty entry is created for the tag.
      if (tagId == null || caps == null) {
         return;
      }
      Map<Integer, CounterEntry> rules = this.counters.get(tagId);
      if (rules == null) {
         rules = new HashMap<Integer, CounterEntry>();
         this.counters.put(tagId, rules);
      }
      for (Map.Entry<Integer, CounterEntry> cap : caps.entrySet()) {
         CounterEntry entry = rules.get(cap.getKey());
         if (entry == null) {
            CounterEntry source = cap.getValue();
            // A new entry is built from the source's values, so later count and start-time updates
            // here never touch the map passed in.
            entry = new CounterEntry(source.ruleId, source.startTime, source.resetInterval, source.count, source.maxCount);
            rules.put(cap.getKey(), entry);
         } else {
            // Count and start time stay as they are, so reloading an ad list does not reset plays
            // already counted against the rule.
            entry.resetInterval = cap.getValue().resetInterval;
            entry.maxCount = cap.getValue().maxCount;
         }
      }
   }

   public final synchronized Map<Integer, CounterEntry> get(String tagId) {
      return this.counters.get(tagId);
   }

   /**
    * Puts the stored play counts back into the rules known for each tag.
    */
   public final synchronized void reload() {
      if (this.database == null) {
         return;
      }
      for (Map.Entry<String, Map<Integer, CounterEntry>> tag : this.counters.entrySet()) {
         // Only tags already registered through putCaps are looked up; records for other tags are
         // never loaded.
         List<PlayRecord> records = this.database.loadPlayRecords(tag.getKey());
         if (records == null) {
            continue;
         }
         for (PlayRecord record : records) {
            CounterEntry entry = tag.getValue().get(record.ruleId);
            // A record replaces the counter only if it is at least as new: with an entry start of
            // 1000, a record starting at 900 is skipped, while one at 1000 or 1200 sets the count.
            // Records whose rule id is unknown for the tag are ignored.
            if (entry != null && record.startTime >= entry.startTime) {
               entry.startTime = record.startTime;
               entry.count = record.count;
            }
         }
      }
   }
}
