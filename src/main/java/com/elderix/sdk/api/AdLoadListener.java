/*
 * Callback that receives a loaded Ad2 together with its ScheduleEvent and an identifier string.
 */
package com.elderix.sdk.api;

import com.elderix.sdk.cache.ScheduleEvent;
import com.elderix.sdk.model.Ad2;

public interface AdLoadListener {
  void onAdLoaded(Ad2 adUnit, ScheduleEvent event, String cridPhId);
}
