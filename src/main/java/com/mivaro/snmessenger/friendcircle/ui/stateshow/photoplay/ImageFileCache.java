/*
 * Keeps pictures on disk under the app cache directory, in one subdirectory. Both the save and the
 * load paths map a URL to a file through getCacheFile, so the same URL always finds the same file.
 * No state is held in memory; the directory is created on first use. A file that can't be decoded
 * is removed on load, so the next save can put a good copy in its place.
 */
package com.mivaro.snmessenger.friendcircle.ui.stateshow.photoplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture viewer's file cache: a downloaded picture is kept under a name made from its URL,
 * so it can be shown again without a download.
 */
public class ImageFileCache {
    private static final String TAG = "ImageFileCache";
    private static final String CACHE_DIR = "dynamic_pictures";

    private static File getCacheFile(String url) {
        // mkdirs' result is not checked. A failure shows up later as an IOException on write, or
        // as a missing file on read.
        File dir = new File(SnApp.getAppContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * Copies the downloaded file into the cache under the URL's name.
     */
    public void saveBmpToSd(File picFile, String url) {
        if (picFile == null || url == null || !picFile.exists()) {
            return;
        }
        File target = getCacheFile(url);
        // Opening a FileOutputStream on the source itself would truncate it before reading, so a
        // file already at its cache name is left alone.
        if (target.equals(picFile)) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(picFile);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogX.e(TAG, "", e);
            // A partial copy is removed so it is not left under the URL's name.
            target.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LogX.e(TAG, "", e);
            }
        }
    }

    /**
     * The cached picture of the URL, or null when none is cached or it can't be decoded.
     */
    public Bitmap getImage(String url) {
        if (url == null) {
            return null;
        }
        File file = getCacheFile(url);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // Removing the unreadable file makes the next call return null at once, without
            // decoding it again.
            file.delete();
        }
        return bitmap;
    }
}
