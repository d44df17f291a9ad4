/*
 * Caches decoded photos in two static LRU caches, each limited to a fifth of the maximum heap in
 * KB, plus a per-instance map from JID to the key of its photo. getPhoto tries the key already
 * mapped for the JID, then a given default URI or the old key, decodes the image when needed,
 * caches it and records the mapping. The picture cache holds weak references, so its drawables can
 * be collected while their entries remain. recycle clears the mapping, for all JIDs or for one.
 */
package com.mivaro.snmessenger.session;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.CacheableBitmapDrawable;
import com.mivaro.snmessenger.util.StaticPhotos;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PhotoContainer {

    /**
     * Maximum heap in KB; a 256 MB heap gives 262144 KB, so each cache may hold 52428 KB.
     */
    private static final int maxMemoryKB = ((int) (Runtime.getRuntime().maxMemory() / 1024));
    private static final LruCache<String, CacheableBitmapDrawable> mPhotoMemoryCache = new LruCache<String, CacheableBitmapDrawable>(maxMemoryKB / 5) {

        @Override
        protected int sizeOf(String key, CacheableBitmapDrawable value) {
            // Sizes in KB to match the limit's unit.
            return value.sizeOfMemory() / 1024;
        }
    };
    private static final LruCache<String, WeakReference<BitmapDrawable>> mPictureMemoryCache = new LruCache<String, WeakReference<BitmapDrawable>>(maxMemoryKB / 5) {

        @Override
        protected int sizeOf(String key, WeakReference<BitmapDrawable> value) {
            BitmapDrawable drawable = value.get();
            // An entry whose drawable has been collected counts as zero.
            return drawable == null ? 0 : CacheableBitmapDrawable.sizeOfMemory(drawable) / 1024;
        }
    };

    private HashMap<String, String> mMapJidToPhotoPath;

    /**
     * Starts with an empty JID map by way of recycle().
     */
    protected PhotoContainer() {
        recycle();
    }

    public static synchronized void addPhotoToMemoryCache(String key, CacheableBitmapDrawable drawable) {
        if (drawable != null) {
            try {
                mPhotoMemoryCache.remove(key);
                // Clears the drawable's callback before caching so the stored drawable keeps no
                // reference to a view.
                drawable.setCallback(null);
                mPhotoMemoryCache.put(key, drawable);
            }
            catch (IllegalStateException e) {
            }
        }
    }

    public static synchronized void addPictureToMemoryCache(String key, BitmapDrawable drawable) {
        if (drawable != null) {
            try {
                mPictureMemoryCache.remove(key);
                drawable.setCallback(null);
                mPictureMemoryCache.put(key, new WeakReference<BitmapDrawable>(drawable));
            }
            catch (IllegalStateException e) {
            }
        }
    }

    public static BitmapDrawable decodeImageUri(String uri) {

        Bitmap bm = SessionTools.decodeImageUri(uri);
        return bm == null ? null : new BitmapDrawable(SnApp.getAppContext().getResources(), bm);
    }

    public static CacheableBitmapDrawable decodeImageUri2(String uri) {

        Bitmap bm = SessionTools.decodeImageUri(uri);
        return bm == null ? null : new CacheableBitmapDrawable(bm);
    }

    public static synchronized CacheableBitmapDrawable getPhotoFromMemCache(String key) {
        return mPhotoMemoryCache.get(key);
    }

    public static synchronized BitmapDrawable getPictureFromMemCache(String key) {
        WeakReference<BitmapDrawable> wr = mPictureMemoryCache.get(key);
        return (wr != null ? wr.get() : null);
    }

    public static int getSizeOfMemoryOfPictureCache() {
        // Returns bytes, e.g. 262144 KB * 1024 / 5 = 53687091.
        return maxMemoryKB * 1024 / 5;
    }

    public CacheableBitmapDrawable getPhoto(String jid, String defPhotoUriString) {
        if (jid == null || jid.isEmpty()) {
            return null;
        }

        CacheableBitmapDrawable result = null;
        // The key already recorded for this JID is tried first.
        String photoKey = mMapJidToPhotoPath.get(jid);
        if (!TextUtils.isEmpty(photoKey)) {
            result = getPhotoFromMemCache(photoKey);
            if (result != null) {
                return result;
            }
        }

        // A non-empty default URI replaces the recorded key; otherwise the recorded key is tried
        // again below.
        if (!TextUtils.isEmpty(defPhotoUriString)) {
            photoKey = defPhotoUriString;
        }
        if (TextUtils.isEmpty(photoKey)) {
            return null;
        }
        result = getPhotoFromMemCache(photoKey);
        if (result == null) {
            // Local pictures are decoded directly; any other key is treated as a URI and decoded
            // only if the file at its path exists, otherwise the result stays null.
            if (StaticPhotos.isLocalPic(photoKey)) {
                result = decodeImageUri2(photoKey);
                addPhotoToMemoryCache(photoKey, result);
            }
            else {
                File file = new File(Uri.parse(photoKey).getPath());
                if (file.exists()) {
                    result = decodeImageUri2(photoKey);
                    addPhotoToMemoryCache(photoKey, result);
                }
            }
        }
        // The mapping is stored even when no image was decoded, so hasPhoto returns true for this
        // JID.
        mMapJidToPhotoPath.put(jid, photoKey);

        return result;
    }

    public boolean hasPhoto(String jid) {
        if (jid == null) {
            return false;
        }
        return mMapJidToPhotoPath.containsKey(jid);
    }

    public void recycle() {
        mMapJidToPhotoPath = new HashMap<String, String>();
        SnApp.gc();
    }

    /**
     * Removes the JID's photo from the photo cache and its mapping; returns false when the JID had
     * no non-empty key.
     */
    public boolean recycle(String jid) {
        boolean ret = false;
        String photoUriString = mMapJidToPhotoPath.get(jid);
        if (!TextUtils.isEmpty(photoUriString)) {
            mPhotoMemoryCache.remove(photoUriString);
            mMapJidToPhotoPath.remove(jid);
            ret = true;
        }
        return ret;
    }

}
