/*
 * Static helpers for recorded video: read a file's byte size, show sizes as whole kilobytes, show
 * a seconds count as minutes and seconds, and open a file in an external video viewer. The
 * path-based kilobyte method reuses getFileSize; the others stand alone.
 */
package com.mivaro.snmessenger.session.videorecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.LogX;

import java.io.File;

public final class VideoUtils {

    private static final String TAG = VideoUtils.class.getName();

    private VideoUtils() {

    }

    /**
     * Returns 0 for a null or empty path, and on any exception, which is logged; File.length
     * itself gives 0 for a missing file.
     */
    public static long getFileSize(String path) {
        long size = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                size = file.length();
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        return size;
    }

    public static String getFileSizeKB(long fileSize) {
        // Integer division truncates, so 1500 bytes gives "1KB" and 1023 gives "0KB".
        return fileSize / 1024 + "KB";
    }

    public static String getFileSizeKB(String path) {
        return getFileSize(path) / 1024 + "KB";
    }

    /**
     * Expects seconds; 125 gives "2:05", and minutes are not wrapped into hours, so 3600 gives
     * "60:00".
     */
    public static String getVideoDuration(long duration) {
        StringBuilder videoDuration = new StringBuilder(5);
        long second = duration % 60;
        videoDuration.append(duration / 60).append(":").append(second < 10 ? "0" + second : "" + second);
        return videoDuration.toString();
    }

    public static void playVideo(Context context, String path) {
        File file = null;
        try {
            file = new File(path);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        context.startActivity(intent);
    }
}
