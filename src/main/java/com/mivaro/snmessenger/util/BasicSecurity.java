/*
 * Turns strings into URL-safe, unwrapped Base64 text, either from their plain UTF-8 bytes or after
 * rotating each byte by a position-dependent bit count; stringDecodeV1 undoes stringEncodeV1. All
 * three methods return null or empty input unchanged.
 */
package com.mivaro.snmessenger.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class BasicSecurity {
    public static String convertUniqueString(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return orig;
        }
        byte[] valBytes;
        try {
            valBytes = orig.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            valBytes = new byte[0];
        }
        return Base64.encodeToString(valBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String stringDecodeV1(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return orig;
        }
        // The flags must match those used by stringEncodeV1, or the decoded bytes will differ.
        byte[] valBytes = Base64.decode(orig, Base64.URL_SAFE | Base64.NO_WRAP);
        int z = valBytes.length;
        for (int i = 0; i < z; i++) {
            // rotate each byte right by (i % 7 + 1) bits, undoing the encode rotation
            int v = i % 7 + 1;
            // Java bytes are signed, so negative values are lifted into 0..255 first; otherwise
            // the shifts would carry sign bits into the result.
            int t = valBytes[i] < 0 ? (256 + valBytes[i]) : valBytes[i];
            // Example: stored value 130 at index 0 (v=1) gives (130 >>> 1) | ((130 << 7) % 256) =
            // 65 | 0 = 65.
            int l = ((t >>> v) % 256) | ((t << (8 - v)) % 256);
            valBytes[i] = (byte) l;
        }
        try {
            return new String(valBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String stringEncodeV1(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return orig;
        }
        byte[] valBytes;
        try {
            valBytes = orig.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            valBytes = new byte[0];
        }
        int z = valBytes.length;
        for (int i = 0; i < z; i++) {
            // rotate each byte left by (i % 7 + 1) bits
            int v = i % 7 + 1;
            int t = valBytes[i] < 0 ? (256 + valBytes[i]) : valBytes[i];
            // Example: byte 65 at index 0 (v=1) gives (130 % 256) | (65 >>> 7) = 130. The shift
            // count cycles 1..7, so index 7 again uses 1.
            int l = ((t << v) % 256) | ((t >>> (8 - v)) % 256);
            valBytes[i] = (byte) l;
        }
        return Base64.encodeToString(valBytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
