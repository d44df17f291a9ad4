/*
 * Stateless helpers: a GMT timestamp formatter, lowercase hex encoding, SHA digests of a file,
 * byte array or stream, and a random hex token. There are also two runtime exceptions that carry
 * numeric error codes. The three shaHex overloads all end in encodeHexString, and the File form
 * hands its stream to the stream form. The constants are shared values for other callers: timeouts
 * in milliseconds, a thumbnail name prefix and image compression qualities.
 */
package com.mivaro.snmessenger.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MessageUtils {

    private static final String TAG = "MessageUtils";

    public static final String THUMB800x600_PREFIX = "THUMB800x600_";

    public static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = 60000;
    public static final int UNLIMITED_READ_TIMEOUT_MILLISECONDS = -1;
    public static final int SHORT_READ_TIMEOUT_MILLISECONDS = 30000;

    public static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;
    public static final int NORMAL_IMAGE_COMPRESSION_QUALITY = 70;
    public static final int IMAGE_COMPRESSION_QUALITY = 95;

    protected MessageUtils() {
    }

    public static String convertGmtTimesamp(long timesamp) {
        String ret = "";
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe. For example, 0
            // gives 1970-01-01T00:00:00.000Z; any exception is logged and yields an empty string.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            formater.setTimeZone(TimeZone.getTimeZone("GMT"));
            formater.setLenient(false);
            String s = formater.format(new Date(timesamp));
            return s;
        } catch (Exception e) {
            LogX.e("convertGmtTimesamp", "" + e.getMessage());
        }
        return ret;
    }

    private final static char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    public static String encodeHexString(byte[] data) {
        if (data != null) {
            final int l = data.length;
            // Each byte becomes two characters, high nibble first, so the output is twice the
            // input length. Masking after the int promotion drops sign extension, so byte -91
            // (0xA5) gives "a5". Null gives null, and an empty array gives "".
            final char[] out = new char[l << 1];

            for (int i = 0, j = 0; i < l; i++) {
                out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
                out[j++] = DIGITS_LOWER[0x0F & data[i]];
            }
            return new String(out);
        }
        return null;

    }

    public static String shaHex(File file) {
        String ret = null;
        try {
            if (null != file) {
                // The stream is not closed here; the InputStream overload closes it on both its
                // success and failure paths.
                InputStream is = new FileInputStream(file);
                ret = shaHex(is);
            }
        } catch (FileNotFoundException e) {
            LogX.e(TAG, "File not found", e);
        }
        return ret;
    }

    public static String shaHex(byte[] buffer) {
        String ret = null;
        if (buffer != null) {
            MessageDigest digest = null;
            try {
                // "SHA" names SHA-1 in the standard providers, so a result is 40 hex characters;
                // null input or a missing algorithm gives null.
                digest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                LogX.e(TAG, "Cannot get SHA Digest", e);
            }
            if (digest != null) {
                ret = encodeHexString(digest.digest(buffer));
            }

        }
        return ret;
    }

    public static String shaHex(InputStream input) {
        String ret = null;
        if (input != null) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                LogX.e(TAG, "Cannot get SHA Digest", e);
            }
            if (digest != null) {
                try {
                    int numRead = 0;
                    byte[] readBytes = new byte[8192];
                    do {
                        // Reads 8192-byte chunks until read returns 0 or -1, feeding each chunk to
                        // the digest.
                        numRead = input.read(readBytes);
                        if (numRead > 0) {
                            digest.update(readBytes, 0, numRead);
                        }
                    } while (numRead > 0);
                    input.close();
                    return encodeHexString(digest.digest());
                } catch (Exception e) {
                    LogX.e(TAG, "Cannot read stream", e);
                }
            }
            // Reached only on failure, since success returns above after closing; the stream is
            // released here and the method returns null.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    LogX.e(TAG, "Cannot close stream", e);
                }
            }
        }
        return ret;
    }

    public static String simpleRandom() {
        // Hex of the raw IEEE 754 bits of a random double in [0, 1). For example, 0.5 has bits
        // 0x3FE0000000000000 and gives 3fe0000000000000. Leading zeros are dropped, so lengths
        // vary.
        return Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    public static class ImageMessageException extends RuntimeException {

        /**
         * Stays -1 unless the two-argument constructor or setErrorCode sets it.
         */
        private int mErrorCode = -1;

        public ImageMessageException(String detailMessage) {
            super(detailMessage);
        }

        public ImageMessageException(String detailMessage, int errorCode) {
            super(detailMessage);
            setErrorCode(errorCode);
        }

        public ImageMessageException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * The serial version id
         */
        protected static final long serialVersionUID = 1L;

        public int getErrorCode() {
            return mErrorCode;
        }

        /**
         * Returns this, so the code can be set inline while constructing or throwing.
         */
        public ImageMessageException setErrorCode(int mErrorCode) {
            this.mErrorCode = mErrorCode;
            return this;
        }
    }

    public static class FileRollBackException extends ImageMessageException {
        public FileRollBackException(String message) {
            super(message);
        }

        public FileRollBackException(String message, Throwable cause) {
            super(message, cause);
        }

        public static final long serialVersionUID = 454L;

        @Override
        public int getErrorCode() {
            // Always 454, whatever setErrorCode stored; SaveAsPanAsyncTask treats the same status
            // as a rolled-back offline file.
            return 454;
        }
    }
}
