/*
 * Records one update run of a ConfigUpdater: its step, its result, and its start and end times. A
 * new run starts with step and result NONE and both times at 0, so the total that toString
 * reports, end minus start, means something only once both times are set.
 */
package com.elderix.sdk.layout;

final class PreloadFlow {
  final ConfigUpdater owner;
  UpdateStep status;
  UpdateResult state;
  long startTime;
  long endTime;

  PreloadFlow(ConfigUpdater owner) {
    this.owner = owner;
    this.status = UpdateStep.NONE;
    this.state = UpdateResult.NONE;
    this.startTime = 0;
    this.endTime = 0;
  }

  @Override
  public final String toString() {
    return "Flow["
      + this.status.toString()
      + "] State[" + this.state + "]"
      + " start[" + this.startTime + "]"
      + " end[" + this.endTime + "]"
      + " total[" + (this.endTime - this.startTime) + " ms]";
  }
}
