/*
 * Extends BitmapDrawable with a per-instance key and an estimate of the bitmap's memory; every
 * constructor only forwards to the matching BitmapDrawable constructor.
 */
package com.mivaro.snmessenger.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mivaro.snmessenger.SnApp;

import java.io.InputStream;

public class CacheableBitmapDrawable extends BitmapDrawable {
    /**
     * Set for each new instance, whichever constructor runs.
     */
    public final String uniqueKey = SnApp.uniqueString();

    public CacheableBitmapDrawable() {
    }

    public CacheableBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public CacheableBitmapDrawable(InputStream is) {
        super(is);
    }

    public CacheableBitmapDrawable(Resources res) {
        super(res);
    }

    public CacheableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public CacheableBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public CacheableBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public CacheableBitmapDrawable(String filepath) {
        super(filepath);
    }

    public static int sizeOfMemory(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        // Bytes per row times row count, e.g. 400 by 100 gives 40000; a drawable with no bitmap
        // counts as 0.
        return null != bitmap ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }

    public int sizeOfMemory() {
        // Delegates to the static form so both report the same figure.
        return sizeOfMemory(this);
    }
}
