/*
 * Static helpers for saving HTTP downloads: choose a local filename, find the app's external files
 * directory and stream a body to disk. getFilename takes the name from Content-Disposition,
 * prefixed with the current millis, or builds MG_ plus the MIME-derived extension and a timestamp,
 * then generateFilename adds random suffixes until no file of that name exists. saveToFile copies
 * the stream in 4 KB chunks, updating an MD5 digest and reporting progress to a callback that can
 * cancel the download. saveToFile returns null on IO error, cancel or checksum mismatch, while
 * getFilenameFromHeader2 throws on a filename attribute without '='.
 */
package com.mivaro.snmessenger.rest;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

public class FileHttpMessageConverter {

    private static final String TAG = "FileHttpMessageConverter";
    public static final int BUFF_SIZE = 4*1024;
    /**
     * Starts every generated name and replaces a leading dot, so ".profile" becomes "MG_profile".
     */
    public static final String FN_PREFIX = "MG_";
    protected static final String CONTENT_DISPOSITION = "Content-Disposition";
    protected static final String CONTENT_TYPE = "Content-Type";
    protected static final String CONTENT_LENGTH = "Content-Length";

    // filename not yet taken in the directory
    private static String generateFilename(File directory, String filename) {
        if (filename.startsWith("."))
            filename = FN_PREFIX + filename.substring(1);
        // The random suffix goes before the last dot: "photo.jpg" splits into "photo" and ".jpg",
        // and a clash gives "photo-<random>.jpg"; with no dot the extension is empty.
        int lastDot = filename.lastIndexOf( '.');
        if (lastDot == -1)
            lastDot = filename.length();

        String prefix = filename.substring(0, lastDot);
        String ext = filename.substring(lastDot);
        File file = new File(directory, filename);
        // Only checks for an existing file and creates nothing; each retry draws a new random
        // value until the name is free.
        while (file.exists()) {
            filename = prefix + "-" + MessageUtils.simpleRandom() + ext;
            file = new File(directory, filename);
        }

        return filename;
    }

    public static String getFileExtension(String fullFilename) {
        // When MimeTypeMap yields nothing, the text after the last dot is used, so "report.pdf"
        // gives "pdf" without the dot; with no dot the empty result is returned.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fullFilename);
        if (TextUtils.isEmpty(extension)) {
            int dot = fullFilename.lastIndexOf('.');
            if (dot >= 0)
                extension = fullFilename.substring(dot + 1);
        }
        return extension;
    }

    public static String getFilename(HttpHeaders headers, File directory) {

        String filename = getFilenameFromHeader2(headers);
        if (!TextUtils.isEmpty(filename)) {
            // A header name "a.png" becomes "<millis>a.png", so repeated downloads of one name
            // rarely collide before generateFilename runs.
            filename = System.currentTimeMillis() + filename;
        } else {
            String fileExt = null;
            MediaType mediaType = headers.getContentType();
            if (null != mediaType) {
                fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaType.toString());
            }

            // For image/png the name is "MG_PNG_" + yyyyMMdd_HHmmss + ".png"; an unknown type
            // gives "MG_" + timestamp with no extension.
            String ext = fileExt == null ? "" : fileExt + "_";
            ext = ext.toUpperCase();
            String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileExtWithName = fileExt == null ? "" : '.' + fileExt;
            filename = FN_PREFIX + ext + dateString + fileExtWithName;
        }
        // Both the header and fallback names go through the same free-name check in the target
        // directory.
        filename = generateFilename(directory, filename);

        if (LogX.isLoggable()) {
            LogX.d(TAG, "Filename New is >" + filename + "<");
        }
        return filename;
    }

    /**
     * Returns null when the header is absent or has no "filename" token; `attachment;
     * filename="dir/a.txt"` takes the text between '=' and the next ';' or end, strips the quotes
     * and keeps "a.txt".
     */
    protected static String getFilenameFromHeader2(HttpHeaders headers) {
        String filename = null;
        String contentDisposition = headers.getFirst(CONTENT_DISPOSITION);
        if (!TextUtils.isEmpty(contentDisposition)) {
                // find attribute filename
            int index = contentDisposition.indexOf( "filename");
            if (index >= 0) {
                int equal = contentDisposition.indexOf( '=', index);
                if (equal < 0)
                    throw new HttpMessageNotReadableException("Malformed header, >" + CONTENT_DISPOSITION + ": " + contentDisposition + "<");
                int end = contentDisposition.indexOf( ';', equal);
                if (end < 0)
                    end = contentDisposition.length();
                    // + 1 => skip '=' char
                filename = contentDisposition.substring(equal + 1, end).trim();
                // The name runs from just after the first '"' to the last '"'; without quotes the
                // whole trimmed value is kept.
                index = filename.indexOf( '"');
                if (index < 0)
                    index = 0;
                else
                    index ++;
                int end2 = filename.lastIndexOf('"');
                if (end2 < 0)
                    end2 = filename.length();
                filename = filename.substring(index, end2);
                // Keeps only the text after the last '/' or '\\', whichever comes later, so a path
                // in the header yields just its final segment.
                int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
                if (separator >= 0)
                    filename = filename.substring(separator + 1);
            }
        }
        return filename;
    }

    public static File getFilesDir(Context context) {
        File filesDir = null;
        try {
            // Uses the app context rather than the passed context; when getExternalFilesDir
            // returns null, the package's path under external storage is built by hand.
            filesDir = SnApp.getAppContext().getExternalFilesDir(null);
            if (filesDir == null) {
                filesDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + SnApp.getAppContext().getPackageName() + "/files/");
            }
            // A failed mkdirs is only logged; the File is returned anyway, and null is returned
            // only if an exception came before it was assigned.
            if (!filesDir.exists() && !filesDir.mkdirs()) {
                if (LogX.isLoggable())
                    LogX.d(TAG, "BAD NEWS: mkdir fail on " + filesDir.getAbsolutePath());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString() + "");
        }
        return filesDir;
    }

    public static File saveToFile(File directory, String filename, InputStream inputStream, String md5Checksum, HttpMessageConverter.ProcessingCallback processingCallback, long contentLength) {

        MessageDigest md5 = null;
        try {
            // Without an MD5 digest the copy still runs, but the checksum step below gets no
            // digest to compare.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogX.e(TAG, "saveToFile, Cannot get MD5 Digest", e);
        }

        // A length of zero or less is treated as unknown and taken from the callback's total; it
        // is only used, cast to int, in progress reports.
        if (contentLength <= 0) {
            if (processingCallback != null) {
                contentLength = processingCallback.getTotal();
            }
        }

        OutputStream os = null;

        try {
            File file = new File(directory, filename);
            // mkdirs returns false when the directory already exists, so this log line also
            // appears on normal downloads.
            if (!directory.mkdirs()) {
                if (LogX.isLoggable())
                    LogX.d(TAG, "mkdir fail on " + directory.getAbsolutePath() + ", is dir pre_exists?");
            }
            os = new FileOutputStream(file);
            byte[] buf = new byte[BUFF_SIZE];
            int read = 0, pos = 0;
            while ((read = inputStream.read(buf)) != -1) {
                os.write(buf, 0, read);
                if (md5 != null)
                    md5.update(buf, 0, read);

                if (processingCallback != null) {
                    // pos counts bytes written so far, e.g. 12288 after three full 4096-byte
                    // reads.
                    pos += read;
                    // The callback gets position, total and its own params 1 to 6; returning false
                    // cancels the download.
                    boolean isProcessing = processingCallback.onProcessing(pos, (int) contentLength,
                            processingCallback.getParam(1), processingCallback.getParam(2),
                            processingCallback.getParam(3), processingCallback.getParam(4),
                            processingCallback.getParam(5), processingCallback.getParam(6));
                    if (isProcessing == false) {
                        // On cancel, if param 2 is a MessageData with no download thread
                        // registered under its id+sessionID key, the partial file is recorded
                        // against it in SessionTools' temp-file map.
                        if (processingCallback.getParam(2) != null && processingCallback.getParam(2) instanceof MessageData) {
                            MessageData messageData = (MessageData) processingCallback.getParam(2);
                            String IMTag = messageData.getId() + "" + messageData.getSessionID();
                            synchronized (SessionTools.mDownLoadThreadMap) {
                                if (!SessionTools.mDownLoadThreadMap.containsKey(IMTag)) {
                                    SessionTools.getmDownLoadTempFileMap().put(messageData, file);
                                }
                            }
                        }
                        // The thrown IOException is caught below, so a cancel ends in a null
                        // return and leaves the partial file on disk.
                        throw new IOException("User canceled");
                    }
                }

            }
            os.flush();
            os.close();
            // Nulling os stops the finally block from closing the stream a second time.
            os = null;

            // The check runs only when a checksum is given and compares hex case-insensitively; a
            // mismatch deletes the file and returns null, while an empty hex result keeps the
            // file.
            if (md5Checksum != null) {
                String md5hex = MessageUtils.encodeHexString(md5 != null ? md5.digest() : null);

                if (!TextUtils.isEmpty(md5hex) && !md5hex.equalsIgnoreCase(md5Checksum)) {
                    if (file.exists() && !file.delete()) {
                        if (LogX.isLoggable())
                            LogX.d(TAG, "fail to delete file: " + file.getAbsolutePath());
                    }
                    return null;
                }
            }
            return file;
        } catch (Exception e) {
            // Any exception, including a user cancel, is logged here and leads to the null return
            // below without deleting the written file.
            LogX.e(TAG, "saveToFile, IO Error", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

}
