/*
 * Describes an image URI and resizes images for sending. The constructor takes the file path,
 * display name and MIME type from a content-provider row or from a file path, chosen by URI
 * scheme. It then reads the pixel size with a bounds-only decode. The static getResizedImageData
 * works on its own. It decodes the image rotated by the degree BitmapUtil reports, retrying with
 * larger sample sizes on OutOfMemoryError. It then scales and JPEG-compresses in at most three
 * passes until the bytes fit sizeLimit, returning null if they do not.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.picture.browser.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriImage {
    private final Uri mUri;
    /**
     * File name from the display name or the path's last segment, with spaces replaced by
     * underscores.
     */
    private String mSrc;
    private String mPath;
    private String mContentType;
    /**
     * Filled by decodeBoundsInfo; stays 0 when the stream cannot be opened.
     */
    private int mWidth;
    private int mHeight;

    private static final String TAG = "Mms/image";
    /**
     * Caps both retry loops: attempt starts at 1 and a loop stops once it reaches 4, so each loop
     * runs at most three times.
     */
    private static final int NUMBER_OF_RESIZE_ATTEMPTS = 4;

    public UriImage(Context context, Uri uri) {
        if ((context == null) || (uri == null)) {
            throw new IllegalArgumentException();
        }

        // Schemes other than content and file leave path, name and type unset; only the bounds are
        // read.
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            initFromContentUri(context, uri);
        } else if (scheme.equals("file")) {
            initFromFile(context, uri);
        }

        // Must be set before decodeBoundsInfo, which opens this URI through the application
        // context rather than the one passed in.
        mUri = uri;

        decodeBoundsInfo();

        if (LogX.isLoggable()) {
            LogX.d(TAG, "UriImage uri: " + uri + " mPath: " + mPath +
                    " mWidth: " + mWidth + " mHeight: " + mHeight);
        }
    }

    private void buildSrcFromPath() {
        // For example, "/sdcard/DCIM/.my photo.jpg" gives ".my photo.jpg", then "my photo.jpg" and
        // finally "my_photo.jpg".
        mSrc = mPath.substring(mPath.lastIndexOf('/') + 1);

        // Drop a leading dot and replace spaces in the name with underscores.
        if (mSrc.startsWith(".") && mSrc.length() > 1) {
            // The length check keeps a name that is only "." from becoming empty.
            mSrc = mSrc.substring(1);
        }
        mSrc = mSrc.replace(' ', '_');
    }

    private void decodeBoundsInfo() {
        InputStream input = null;
        try {
            input = SnApp.getAppContext().getContentResolver().openInputStream(mUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only the size is read, so no pixel memory is allocated.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opt);

            mWidth = opt.outWidth;
            mHeight = opt.outHeight;
        } catch (FileNotFoundException e) {
            LogX.e(TAG, "IOException caught while opening stream", e);
            // On either failure the reference is cleared, so no close is tried below and the size
            // fields keep their prior values.
            input = null;
        } catch (Exception e) {
            LogX.e(TAG, "Exception caught while opening stream", e);
            input = null;
        }
        if (input != null) {
            try {
                input.close();
            }catch(IOException ex){
                LogX.e(TAG, "" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns the byte array of the resized image bytes.
     *
     * @param widthlimit Max size wanted for width.
     * @param heightlimit Max size wanted for height.
     * @param sizeLimit Max size wanted in bytes.
     * @return the JPEG bytes, or null if the image could not be made small enough.
     */
    public static byte[] getResizedImageData(int w, int h,
                int widthlimit, int heightlimit, int sizeLimit, Uri uri,Context context) {

        Matrix matrix = new Matrix();
        String srcPathStr = FileUtil.getPathFromUri(uri);

        // Degrees come from the file path, so the later swap of expected width and height depends
        // on this value.
        int clockwise = BitmapUtil.getRotateDegree(srcPathStr);

        LogX.d("UriImage",srcPathStr);
        LogX.d("UriImage","degree="+ clockwise);

        matrix.postRotate(clockwise);

        float initialScaleFactor = 1f;
        float scaleFactor = 0.75f;
        // Shrinks by 0.75 until both sides fit; for 4000×3000 within 1280×1280 it stops at 0.75⁴ ≈
        // 0.316, giving about 1266×949.
        while ((w * initialScaleFactor > widthlimit) ||
                (h * initialScaleFactor > heightlimit)) {
            initialScaleFactor *= scaleFactor;
        }

        if (LogX.isLoggable()) {
            LogX.d(TAG, "getResizedBitmap: wlimit=" + widthlimit +
                    ", hlimit=" + heightlimit + ", sizeLimit=" + sizeLimit +
                    ", width=" + w + ", height=" + h +
                    ", initialScaleFactor=" + initialScaleFactor +
                    ", uri=" + uri);
        }
        InputStream input = null;
        Bitmap b = null;

        int attempt = 1;
        boolean retval;
        // Doubled after each OutOfMemoryError, so decodes are tried at 1, 2 and 4.
        int sampleSize = 1;
        int outWidth = w;
        int outHeight = h;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            retry: while (true) {
                try {
                    input = context.getContentResolver().openInputStream(uri);
                    opt.inSampleSize = sampleSize;
                    // RGB_565 uses two bytes per pixel instead of four, which lowers the chance of
                    // running out of memory.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;

                    b = BitmapFactory.decodeStream(input, null, opt);
                    //旋转
                    if(b != null){
                        if(clockwise != 0){
                            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                            // A quarter turn swaps the sides, so the expected bounds follow the
                            // rotated bitmap; outWidth and outHeight only change when a rotation
                            // happens.
                            if(clockwise == 90 || clockwise == 270){
                                outWidth = h;
                                outHeight = w;
                            }else{
                                outWidth = w;
                                outHeight = h;
                            }
                        }
                    }else{
                        // A null decode that is not an out-of-memory error ends the method at
                        // once; the finally block still closes the stream.
                        return null;
                    }
                    break retry;
                } catch (OutOfMemoryError e) {
                    if (LogX.isLoggable()) {
                        LogX.w(TAG, "getResizedBitmap: img too large to decode (OutOfMemoryError), "
                                + "may try with larger sampleSize. Curr sampleSize=" + sampleSize);
                    }
                    // make sure sampleSize is a power of 2
                    sampleSize += sampleSize;
                    attempt++;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ex) {
                            LogX.e(TAG, "" + ex.getMessage(), ex);
                        }
                    }
                }
                // After the third failed decode attempt reaches 4 and the loop ends with b still
                // null.
                if (b != null || attempt >= NUMBER_OF_RESIZE_ATTEMPTS) {
                    // stop once a bitmap was decoded or after too many attempts
                    break retry;
                }
            }

            if (b == null) {
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "getResizedImageData: gave up after too many attempts to resize");
                }
                return null;
            }

            // get the _actual_ image dimensions, and check again if we need to scale it down more
            int actualHeight = b.getHeight();
            int actualWidth = b.getWidth();

            int scaledWidth, scaledHeight;
            // A bitmap larger than expected is fitted into outWidth×outHeight with its aspect
            // kept; for 2000×1000 into 1000×1000 the width ratio 2 wins, giving 1000×500.
            if ((actualHeight > outHeight) || (actualWidth > outWidth)) {
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "getResizedImageData: need a patched scale!");
                }
                float scaleFactorWidth = actualWidth / (float)outWidth;
                float scaleFactorHeight = actualHeight / (float)outHeight;
                if (scaleFactorWidth > scaleFactorHeight) {
                    scaledHeight = (int) (actualHeight / scaleFactorWidth);
                    scaledWidth = outWidth;
                } else {
                    scaledWidth = (int) (actualWidth / scaleFactorHeight);
                    scaledHeight = outHeight;
                }
            } else {
                scaledWidth = actualWidth;
                scaledHeight = actualHeight;
                // Later scaling starts from the bitmap's own size, shrunk until it fits the limits.
                initialScaleFactor = 1f;
                while ((scaledWidth * initialScaleFactor > widthlimit) ||
                        (scaledHeight * initialScaleFactor > heightlimit)) {
                    initialScaleFactor *= scaleFactor;
                }
            }

            attempt = 1;
            ByteArrayOutputStream os = null;
            int quality = 95;

            retry: while (true) {
                try {
                    // On the first pass opt still holds the sampled, unrotated decode size; on
                    // later passes the previous pass's output is too large.
                    if ((opt.outWidth > widthlimit || opt.outHeight > heightlimit) ||
                            (os != null && os.size() > sizeLimit)) {
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "getResizedImageData: retry scaling using " +
                                    "Bitmap.createScaledBitmap: w=" + (int) (scaledWidth * initialScaleFactor) +
                                    ", h=" + (int) (scaledHeight * initialScaleFactor));
                        }
                        // The target is always scaledWidth and scaledHeight times the current
                        // factor, so each pass sets an absolute size rather than shrinking the
                        // last result step by step.
                        b = Bitmap.createScaledBitmap(b, (int) (scaledWidth * initialScaleFactor),
                                (int) (scaledHeight * initialScaleFactor), false);
                        if(b == null){
                            if (LogX.isLoggable()) {
                                LogX.d(TAG, "Bitmap.createScaledBitmap returned NULL!");
                            }
                            return null;
                        }
                    }

                    os = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, quality, os);

                    int outSize = os.size();
                    if(outSize > sizeLimit) {
                        // The size of the compressed image is too big, need to compress it
                        // more.
                        quality = quality * sizeLimit / outSize;
                        // Keep the quality at 50 at least.
                        if (quality < 50) {
                            quality = 50;
                        }
                        if (LogX.isLoggable()) {
                            LogX.d(TAG, "getResizedImageData: compress(2) w/ quality=" + quality);
                        }
                        os = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    }
                } catch (OutOfMemoryError ex) {
                    if (LogX.isLoggable()) {
                        LogX.w(TAG, "getResizedImageData - image too big (OutOfMemoryError), will try " +
                                " with smaller scale factor, cur scale factor: " + initialScaleFactor);
                    }
                }
                if (LogX.isLoggable()) {
                    int streamSize = 0;
                    if (os != null) {
                        streamSize = os.size();
                    }
                    LogX.d(TAG, "attempt=" + attempt + " size=" + streamSize + " width=" +
                            scaledWidth * initialScaleFactor + " height=" +
                            scaledHeight * initialScaleFactor +
                            " scaleFactor=" + initialScaleFactor + " quality=" + quality);
                }
                // Shrinks after every pass, even one that did no scaling, so the next rescale is
                // 0.75 of the factor just tried.
                initialScaleFactor *= scaleFactor;
                attempt++;
                // Stops once the output fits or after three passes, whichever comes first.
                if ((os != null && os.size() <= sizeLimit) || attempt >= NUMBER_OF_RESIZE_ATTEMPTS) {
                    // small enough, or gave up after too many attempts
                    break retry;
                }
            } // end of while(true)

            b.recycle();
            b = null;

            // True only when some compression finished and fits; an out-of-memory error on every
            // pass leaves os null.
            retval = ((os != null) && os.size() <= sizeLimit);
            if (!retval && LogX.isLoggable()) {
                LogX.d(TAG, "getResizedImageData returning NULL because the result is too big: " +
                        " requested max: " + sizeLimit + " actual: " + os.size());
            }
            if(retval){
                return os.toByteArray();
            }else{
                return null;
            }
        } catch (java.io.FileNotFoundException e) {
            LogX.e(TAG, "" + e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            LogX.e(TAG, "" + e.getMessage(), e);
        }
        return null;
    }

    private void initFromContentUri(Context context, Uri uri) {
        // Fills the path, name and MIME type from the single row the provider returns for this
        // URI.
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                uri, null, null, null, null);

        mSrc = null;

        if (c == null) {
            // Thrown before the try block, so this case leaves the constructor as an exception.
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }

        try {
            // This throw is caught by the catch below, so a wrong row count is only logged and the
            // fields stay unset.
            if ((c.getCount() != 1) || !c.moveToFirst()) {
                throw new IllegalArgumentException("Query on " + uri
                        + " returns 0 or multiple rows.");
            }

            String data;

            // Rows from the media provider carry the file path in "_data"; for other providers the
            // URI path is used.
            if(MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                data = c.getString(c.getColumnIndex("_data"));
            } else {
                data = uri.getPath();
            }

            try {
            	// Providers name this column differently; if neither name exists, the outer catch
            	// logs the failure.
            	mContentType = c.getString(c.getColumnIndexOrThrow("mime_type"));
            } catch (IllegalArgumentException e) {
            	mContentType = c.getString(c.getColumnIndexOrThrow("mimetype"));
            }

            int columnIndex = c.getColumnIndex("_display_name");
            if (columnIndex != -1) {
                mSrc = c.getString(columnIndex);
                // An empty display name is treated as missing, so the name is then built from the
                // path.
                if (!TextUtils.isEmpty(mSrc)) {
                    mSrc = mSrc.replace(' ', '_');
                } else {
                    mSrc = null;
                }
            }
            mPath = data;
            if (mSrc == null) {
                buildSrcFromPath();
            }
        } catch (IllegalArgumentException e) {
        	LogX.e(TAG,"initFromContentUri couldn't load image uri: "+uri,e);
        }finally {
            // Runs after a logged failure too, so the cursor is always closed.
            c.close();
        }
    }

    private void initFromFile(Context context, Uri uri) {
        mPath = uri.getPath();

        String lowerFileType = MimeTypeMap.getFileExtensionFromUrl(mPath);
        // When the helper finds no extension, the text after the last dot is used; a path without
        // a dot leaves it empty.
        if (TextUtils.isEmpty(lowerFileType)) {
            int index = mPath.lastIndexOf('.');
            if(index >= 0){
                lowerFileType = mPath.substring(index + 1).toLowerCase();
            }

        }

        if(!TextUtils.isEmpty(lowerFileType)){
            lowerFileType = lowerFileType.toLowerCase();
        }
        // An unknown or empty extension gives null here, and getContentType then supplies its
        // default.
        mContentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerFileType);

        buildSrcFromPath();
    }

    public String getContentType() {
        // The default is stored in the field, so later calls return it directly.
        if (TextUtils.isEmpty(mContentType)) {
            mContentType = "application/octet-stream";
        }
        return mContentType;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getPath() {
        return mPath;
    }

    public String getSrc() {
        return mSrc;
    }

    public int getWidth() {
        return mWidth;
    }
}
