/*
 * Plain value holder. The no-argument constructor leaves every field 0, and the full constructor
 * copies its arguments in order.
 */
package com.elderix.sdk.cache.delivery;

/**
 * One frequency-cap rule of a tag: plays counted since startTime, reset every resetInterval ms,
 * capped at maxCount.
 */
public final class CounterEntry {
   public int ruleId = 0;
   public long startTime = 0L;
   /**
    * Times are in milliseconds. Nothing in this class applies the reset or the cap; callers do.
    */
   public long resetInterval = 0L;
   public int count = 0;
   public int maxCount = 0;

   public CounterEntry() {
   }

   public CounterEntry(int ruleId, long startTime, long resetInterval, int count, int maxCount) {
      this.ruleId = ruleId;
      this.startTime = startTime;
      this.resetInterval = resetInterval;
      this.count = count;
      this.maxCount = maxCount;
   }
}
