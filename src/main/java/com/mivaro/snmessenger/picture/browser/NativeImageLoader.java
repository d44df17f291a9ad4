/*
 * Loads thumbnails for local media files on one background thread and keeps them in the shared
 * photo memory cache, keyed by file path. loadNativeImage first looks in the cache. On a hit it
 * returns the bitmap at once and no callback follows. On a miss it returns null and queues a task
 * that builds the thumbnail, posts it to the caller's thread through a Handler, and then caches
 * it. The no-argument Handler constructor binds to the calling thread's Looper, so callers must
 * call from a Looper thread such as the UI thread.
 */
package com.mivaro.snmessenger.picture.browser;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;

import com.mivaro.snmessenger.session.PhotoContainer;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NativeImageLoader {
    protected static final String TAG = "NativeImageLoader";
    private static NativeImageLoader mInstance = new NativeImageLoader();
    /**
     * A pool of one thread runs thumbnail tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

    private NativeImageLoader() {
    }

    /**
     * Only the first bitmap stored for a key is kept, and null bitmaps are skipped. A failed load
     * is therefore not cached and is tried again on the next request.
     */
    final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            CacheableBitmapDrawable wrapper = new CacheableBitmapDrawable(bitmap);
            PhotoContainer.addPhotoToMemoryCache(key, wrapper);
        }
    }

    /**
     * Unwraps the cached drawable, giving null when the path has no entry.
     */
    private Bitmap getBitmapFromMemCache(String url) {
        CacheableBitmapDrawable wrapper = PhotoContainer.getPhotoFromMemCache(url);
        return (wrapper != null) ? wrapper.getBitmap() : null;
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    public Bitmap loadNativeImage(final Media media, final Point point, final NativeImageCallBack back) {
        final String path = media.getPath();
        Bitmap bitmap = getBitmapFromMemCache(path);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                back.onImageLoader((Bitmap) msg.obj, path);
            }
        };
        // On a cache hit nothing is queued, so the return value is the only result the caller
        // gets.
        if (bitmap == null) {
            mImageThreadPool.execute(new Runnable() {
                Bitmap mBitmap = null;

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (media instanceof Image) {
                        // With no target size, 0 is passed for both width and height.
                        mBitmap = BitmapUtil.getImageThumbnail(path, (point == null ? 0 : point.x), (point == null ? 0 : point.y));
                    } else {
                        try {
                            File f = new File(path);
                            // For a missing video file mBitmap stays null, and the callback below
                            // still runs with null.
                            if (f.exists()) {
                                mBitmap = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                                mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, point.x, point.y);
                            }
                        } catch (Exception e) {
                        	LogX.e(TAG, e.toString());
                        }
                    }
                    // The result goes to the callback even when it is null, so onImageLoader must
                    // accept a null bitmap.
                    Message message = handler.obtainMessage();
                    message.obj = mBitmap;
                    handler.sendMessage(message);
                    addBitmapToMemoryCache(path, mBitmap);
                }
            });
        }
        return bitmap;
    }

    /**
     * Same as the three-argument form with no target size.
     */
    public Bitmap loadNativeImage(final Media media, final NativeImageCallBack back) {
        return loadNativeImage(media, null, back);
    }
}
