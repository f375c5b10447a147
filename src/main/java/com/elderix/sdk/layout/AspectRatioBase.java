package com.elderix.sdk.layout;

import java.math.BigDecimal;

public class AspectRatioBase {
  protected final static AspectRatio DEFAULT_RATIO = AspectRatio.RATIO_178;

  protected int width = 0;
  protected int height = 0;
  protected AspectRatio ratio = AspectRatioBase.DEFAULT_RATIO;
  protected float density = 1;
  protected double scale = 1.0;
  protected int[] sizes = null;
  protected int shortSide = 0;
  protected int longSide = 0;
  protected Object deviceModel = null;
  protected Object deviceType = null;
  protected Object deviceState = null;
  protected boolean lockAspect = false;

  public final AspectRatio getRatio() {
    return this.ratio;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  /**
   * Rounds width/height half-up to two places, then buckets the result against the thresholds.
   * 1920x1080 gives 1.78, which is RATIO_178, and 1280x800 gives 1.6, which is RATIO_16. A height of
   * 0 makes BigDecimal throw.
   */
  protected final double computeRatio(int width, int height) {
    BigDecimal ratio = new BigDecimal((double) width / (double) height);
    double finalRatio = ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    if (finalRatio >= 1.78f) {
      this.ratio = AspectRatio.RATIO_178;
    } else if (finalRatio >= 1.67f) {
      this.ratio = AspectRatio.RATIO_167;
    } else if (finalRatio >= 1.6) {
      this.ratio = AspectRatio.RATIO_16;
    } else {
      this.ratio = AspectRatio.RATIO_15;
    }
    return finalRatio;
  }

  protected final void scaleSize(int i) {
    // Floors the product, e.g. 100 at scale 0.75 becomes 75.
    this.sizes[i] = (int) Math.floor(this.sizes[i] * this.scale);
  }

  protected final void halveSize(int i) {
    if (this.lockAspect) {
      this.sizes[i] = (int) Math.floor((this.sizes[i] / 2.0f) * 2.0f);
    } else {
      if (this.scale >= 1.0f) {
        this.sizes[i] = (int) Math.floor((this.sizes[i] / 2.0f) * this.density);
      } else {
        // For scale below 1 the factor is pulled halfway to 1 twice. Scale 0.5 gives 0.875, so a
        // size of 200 with density 1 becomes floor(100 * 0.875) = 87.
        double denom = (this.scale + 1) / 2.0;
        denom = (denom + 1) / 2.0;
        this.sizes[i] = (int) Math.floor((this.sizes[i] / 2.0f) * this.density * denom);
      }
    }
  }
}
