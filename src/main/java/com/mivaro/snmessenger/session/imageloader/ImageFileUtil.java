/*
 * Writes a video's first frame once to the app cache as a JPEG and returns its path, reusing the
 * file on later calls. CaptureVideoActivity calls it after a recording to get the picture it hands
 * to playback.
 */
package com.mivaro.snmessenger.session.imageloader;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files made from pictures and videos for previews.
 */
public final class ImageFileUtil {
    private static final String TAG = "ImageFileUtil";

    private ImageFileUtil() {
    }

    /**
     * The first frame of a video as a JPEG in the app's cache, written once per video; its path,
     * or null when no frame can be read.
     */
    public static String getFirstFrameImagePath(String videoPath) {
        // The name comes from the path's hash in hex, so the same path always maps to the same
        // file, and two paths with equal hashes share one file.
        File frame = new File(SnApp.getAppContext().getCacheDir(),
                "frame_" + Integer.toHexString(videoPath.hashCode()) + ".jpg");
        if (frame.isFile()) {
            return frame.getAbsolutePath();
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(frame);
            // Quality 85 of 100; the path is returned once compress runs without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return frame.getAbsolutePath();
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            return null;
        } finally {
            // A failure to close is only logged, and the value already returned above stands.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
        }
    }
}
