/*
 * Names the four screen-ratio buckets, 16:9 down to 3:2, that AspectRatioBase.computeRatio picks
 * by threshold.
 */
package com.elderix.sdk.layout;

public enum AspectRatio {
  RATIO_178,  // 16:9
  RATIO_167,  // 5:3
  RATIO_16,   // 8:5
  RATIO_15    // 3:2
}
