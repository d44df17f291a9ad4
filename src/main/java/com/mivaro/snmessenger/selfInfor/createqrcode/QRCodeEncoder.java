/*
 * Reads the text to encode from the intent at construction. On request, it has ZXing's
 * MultiFormatWriter build a square QR matrix of the given size, then copies it pixel by pixel into
 * an ARGB bitmap.
 */
package com.mivaro.snmessenger.selfInfor.createqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivaro.snmessenger.util.ConstantUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the text of an intent's ENCODE_DATA as a square QR code bitmap.
 */
final class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String contents;
    private final int dimension;

    /**
     * useVCard picks vCard over MECARD for contact cards; the app encodes only text, which it
     * does not change.
     */
    QRCodeEncoder(Activity activity, Intent intent, int dimension, boolean useVCard) {
        // A missing extra leaves contents null, which encodeAsBitmap turns into a null result.
        this.contents = intent.getStringExtra(ConstantUtils.EXTRA_ENCODE_DATA);
        this.dimension = dimension;
    }

    /**
     * Returns null when there is nothing to encode.
     */
    Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.length() == 0) {
            return null;
        }
        final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // The UTF-8 hint lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        final BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE,
                dimension, dimension, hints);
        // The size is taken from the matrix rather than from dimension, so the bitmap matches
        // whatever the writer returned.
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 3, module (1,2) lands at index 2*3+1 = 7.
            final int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride is width, matching the row layout above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
