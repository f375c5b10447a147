/*
 * Pairs a decoded bitmap with its owning BitmapCache and whether its nine-patch chunk was valid at
 * decode time.
 */
package com.elderix.sdk.layout;

import android.graphics.Bitmap;

final class CachedBitmap {
  final BitmapCache owner;
  public boolean ninePatch = false;
  public Bitmap bitmap = null;

  public CachedBitmap(BitmapCache owner, boolean ninePatch, Bitmap bitmap) {
    this.owner = owner;
    this.ninePatch = ninePatch;
    this.bitmap = bitmap;
  }
}
