/*
 * Holds decoded preview bitmaps in one process-wide LRU cache that is built on first use.
 * ImageLoaderTask fills it after decoding, and readers look up the same uri string before they
 * decode again. Once the summed kilobytes pass the limit, the least recently used entries are
 * evicted first.
 */
package com.mivaro.snmessenger.session.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * One memory cache of decoded preview bitmaps, keyed by their uri or path, using at most an eighth
 * of the heap.
 */
public final class BitmapCache {
    private static BitmapCache sInstance;
    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapCache() {
        // The heap limit in kilobytes: with a 256 MB heap this is 262144 KB, so the cache may hold
        // 32768 KB.
        int maxKB = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(maxKB / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in KB to match the unit of the limit, so a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public void putBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Null keys and null bitmaps are ignored, and an existing entry is kept rather than
        // replaced.
        if (key != null && bitmap != null && mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }
}
