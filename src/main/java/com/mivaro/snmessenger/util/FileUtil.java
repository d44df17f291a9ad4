/*
 * Static helpers around files: existence checks, copy, rename with a copy fallback, delete,
 * extension tests, appending text, media-scan requests and turning a URI into a real path. Copy
 * and append create missing parent folders first, and every stream goes through close, which
 * ignores errors. getPathFromUri takes file URIs directly, handles storage-provider document ids,
 * and otherwise queries the media store's DATA column.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.mivaro.snmessenger.SnApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on the external storage: copy, rename, delete, paths from content URIs.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** Folder that pictures saved from the viewers go to. */
    public static final String IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/DouYa/image";

    public static boolean isSDCARDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the external storage. */
    public static long getAvailaleSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free blocks times block size; the long getters keep the product from overflowing an int
        // on storage over 2 GB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** The downloads folder on the external storage, created when missing. */
    public static String getDownloadsPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Downloads");
        // The path is returned whether or not mkdirs succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean existsFile(String path) {
        // Null and empty strings count as missing without touching the disk.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean copyFile(String from, String to) {
        return copyFile(new File(from), new File(to));
    }

    public static boolean copyFile(File from, File to) {
        // Only regular files are copied; a missing source or a directory gives false.
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        File parent = to.getParentFile();
        // The destination's folder chain is created first so that the output stream can open.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            // read gives -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The destination is overwritten, not appended to.
            return true;
        } catch (IOException e) {
            LogX.e(TAG, "" + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies and succeeds only when the copy has the size of the source. */
    public static boolean copyFileCheckSize(File from, File to) {
        // Also catches a copy that ended short without an exception: sizes of 1000 and 600 bytes
        // give false.
        return copyFile(from, to) && to.length() == from.length();
    }

    public static boolean renameFile(String from, String to) {
        return renameFile(new File(from), new File(to));
    }

    public static boolean renameFile(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        // Any existing target is removed first, so a successful rename or copy replaces it.
        if (to.exists()) {
            to.delete();
        }
        // When the rename fails, as it does across mount points, the file is copied and the source
        // is deleted; the result is true only if both succeed.
        return from.renameTo(to) || (copyFile(from, to) && from.delete());
    }

    public static boolean deleteFile(String path) {
        // Gives false for null, for a missing file or for a failed delete, instead of throwing.
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** The extension after the last dot of the name, without the dot; "" when there is none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        // Only a dot after the last slash counts: "a.b/c" gives "", "photo.JPG" gives "JPG" and
        // "x." gives "".
        return dot > slash ? fileName.substring(dot + 1) : "";
    }

    public static boolean isGIF(String fileName) {
        // The check ignores case, so "ANIM.GIF" matches.
        return "gif".equalsIgnoreCase(getFileExtension(fileName));
    }

    /** Appends the text to the file, creating it when missing. */
    public static boolean writeStringToFile(String text, String fileName) {
        FileWriter writer = null;
        try {
            File file = new File(fileName);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The true argument opens the file in append mode, so repeated calls add to its end.
            writer = new FileWriter(file, true);
            writer.write(text);
            return true;
        } catch (IOException e) {
            LogX.e(TAG, "" + e.getMessage());
            return false;
        } finally {
            close(writer);
        }
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void scanFileAsync(File file) {
        // The broadcast returns at once, and the media scanner does the scan later.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        SnApp.getAppContext().sendBroadcast(intent);
    }

    public static boolean isDocumentUri(Uri uri) {
        // Uses the application context; DocumentsContract.isDocumentUri exists from API 19.
        return uri != null && DocumentsContract.isDocumentUri(SnApp.getAppContext(), uri);
    }

    public static File getFileFromUri(Uri uri) {
        String path = getPathFromUri(uri);
        return path == null ? null : new File(path);
    }

    /** The file system path of a file:// or content:// URI; null when it has none. */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        Context context = SnApp.getAppContext();
        Uri contentUri = uri;
        String selection = null;
        String[] args = null;
        if (isDocumentUri(uri)) {
            // "image:12" in the media provider's documents
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // A "primary" id names a file relative to the external storage root, so the path is
            // built without a query: "primary:DCIM/a.jpg" gives the root plus "/DCIM/a.jpg".
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if (split.length == 2) {
                // Other prefixes keep the document URI itself as the query target but still select
                // by _id.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects the single row whose _id is the part after the colon, such as 12 for
                // "image:12".
                selection = "_id=?";
                args = new String[] {split[1]};
            }
        }
        Cursor cursor = null;
        try {
            // Any other content URI is queried as it is, with no selection, and the first row's
            // DATA column is taken.
            cursor = context.getContentResolver().query(contentUri,
                    new String[] {MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Query errors, such as a provider with no DATA column, are logged and lead to null.
            LogX.e(TAG, "" + e.getMessage());
        } finally {
            // The cursor is closed on every path, including the early return of a found path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Errors while closing are ignored, so cleanup never replaces the result the caller already
     * chose.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
