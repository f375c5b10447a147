/*
 * Turns a decoded bitmap into a copy no taller than the device's maximum texture size, keeping the
 * aspect ratio, and can blur and darken that copy for use as a backdrop. The texture limit is
 * fetched once and then kept on the application singleton, so later calls reuse it. The cache key
 * combines the caller's tag with the blur flag, so the blurred and plain results of one image are
 * cached apart.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * A postprocessor for the image pipeline: process builds the scaled, optionally blurred bitmap and
 * getPostprocessorCacheKey names that result for caching.
 */
public final class BlurPostprocessor extends BasePostprocessor {

  private final Paint paint = new Paint();
  private boolean blur;
  private String cacheTag;

  public BlurPostprocessor(boolean blur, String cacheTag) {
    this.blur = blur;
    this.cacheTag = cacheTag;
  }

  @Override
  public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory factory) {
    SysApplication singleton = SysApplication.getInstance();
    int maxTextureSize;
    // A positive counter means the limit was already queried; zero or less triggers a single query
    // whose result is stored back for later calls.
    if (singleton.counter > 0) {
      maxTextureSize = singleton.counter;
    } else {
      maxTextureSize = singleton.counter = SysApplication.getMaxTextureSize();
    }
    int width;
    if (sourceBitmap.getHeight() > maxTextureSize) {
      // Width is scaled by the same ratio as the height, with integer division: a 1000x4000 source
      // with a 2048 limit gives 1000*2048/4000 = 512 wide by 2048 high.
      width = sourceBitmap.getWidth() * maxTextureSize / sourceBitmap.getHeight();
    } else {
      width = sourceBitmap.getWidth();
    }
    CloseableReference<Bitmap> destBitmapRef = factory.createBitmap(width,
        sourceBitmap.getHeight() > maxTextureSize ? maxTextureSize : sourceBitmap.getHeight());
    try {
      Bitmap destBitmap = destBitmapRef.get();
      Canvas canvas = new Canvas(destBitmap);
      // A null source rect draws the whole source stretched into the destination, which does the
      // downscaling.
      canvas.drawBitmap(sourceBitmap, null,
          new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()), paint);
      if (blur) {
        // 两次 blurRadius=128 的盒式模糊，再叠加半透明黑色
        NativeBlurFilter.iterativeBoxBlur(destBitmap, 2, 128);
        canvas.drawColor(0x4D000000);
      }
      // The caller gets its own clone of the reference, and the finally block closes the local
      // one, so the bitmap stays alive exactly as long as the returned reference.
      return CloseableReference.cloneOrNull(destBitmapRef);
    } finally {
      CloseableReference.closeSafely(destBitmapRef);
    }
  }

  @Override
  public CacheKey getPostprocessorCacheKey() {
    return new SimpleCacheKey(cacheTag + "processor" + blur);
  }
}
