package com.elderix.sdk.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the ad images decoded for the views, sized in bytes; the size is set by the
 * host app through AdApi.setBitmapCacheSize.
 */
public final class BitmapCache {
    public final LruCache<String, Bitmap> cache;

    public BitmapCache(int maxSize) {
        this.cache = new LruCache<String, Bitmap>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void setMaxSize(int maxSize) {
        this.cache.resize(Math.max(1, maxSize));
    }

    public Bitmap get(String key) {
        Bitmap bitmap = this.cache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            this.cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            this.cache.put(key, bitmap);
        }
    }
}
