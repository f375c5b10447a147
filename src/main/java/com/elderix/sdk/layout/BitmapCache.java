/*
 * Loads image files from the SDK cache directory as drawables and keeps the decoded bitmaps in a
 * process-wide LRU cache. The cache is sized in bytes and limited to one eighth of the heap limit.
 * A hit wraps the cached bitmap in a new drawable, a NinePatchDrawable when it was flagged
 * nine-patch. A miss or a recycled entry decodes the file again and caches it anew.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.LruCache;

import com.elderix.sdk.ConfigManager;

public final class BitmapCache {
  private static BitmapCache instance = null;

  private String cacheDir = null;
  private LruCache<String, CachedBitmap> bitmaps = null;

  /**
   * The context passed on first use fixes the cache directory for the shared instance.
   */
  public static BitmapCache getInstance(Context context) {
    if (instance == null) {
      instance = new BitmapCache(context);
    }
    return instance;
  }

  private BitmapCache(Context context) {
    this.cacheDir = ConfigManager.getInstance(context).cacheDir;
    long maxMem = Runtime.getRuntime().maxMemory();
    // LruCache takes an int limit, so maxMemory / 8 is capped at Integer.MAX_VALUE; a 256 MB heap
    // gives 32 MB.
    int memClass = (int) Math.min(maxMem / 8, Integer.MAX_VALUE);
    this.bitmaps = new LruCache<String, CachedBitmap>(memClass) {
      // Each entry costs its pixel bytes (row bytes times height) plus 4, so eviction follows
      // memory use rather than entry count.
      @Override
      protected int sizeOf(String key, CachedBitmap value) {
        // The cache size will be measured in bytes rather than
        // number of items.
        return value.bitmap.getRowBytes() * value.bitmap.getHeight() + 4;
      }
    };
  }

  public Drawable loadDrawable(String path) {

    Drawable rtn = null;

    CachedBitmap bitmap = this.bitmaps.get(path);
    if (bitmap == null || bitmap.bitmap.isRecycled()) {

      // On API 10 and below the stale bitmap is recycled explicitly before its entry is removed.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        if (this.bitmaps.get(path) != null) {
          this.bitmaps.get(path).bitmap.recycle();
        }
      }

      this.bitmaps.remove(path);
      try {
        // A missing or undecodable file, or an OutOfMemoryError, leaves rtn null and nothing
        // cached, so callers get null.
        Bitmap bm = BitmapFactory.decodeFile(this.cacheDir + path);
        byte[] chunk = bm.getNinePatchChunk();
        boolean ninePatch = NinePatch.isNinePatchChunk(chunk);
        if (ninePatch) {
          rtn = new NinePatchDrawable(bm, chunk, new Rect(), null);
        } else {
          rtn = new BitmapDrawable(bm);
        }
        // The stored flag lets later hits rebuild the right drawable type without checking the
        // chunk again.
        this.bitmaps.put(path, new CachedBitmap(this, ninePatch, bm));
      } catch (Exception e) {
      } catch (OutOfMemoryError e) {
      }
    } else {
      if (bitmap.ninePatch) {
        rtn = new NinePatchDrawable(bitmap.bitmap, bitmap.bitmap.getNinePatchChunk(), new Rect(), null);
      } else {
        rtn = new BitmapDrawable(bitmap.bitmap);
      }
    }
    return rtn;
  }
}
