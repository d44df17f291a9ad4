/*
 * Converts strings to and from URL-safe, unwrapped Base64 of their UTF-8 bytes. The V1 pair also
 * rotates the bits of each byte before encoding, so only stringDecodeV1 reverses stringEncodeV1,
 * and plain Base64 decoding reverses convertUniqueString. Every method returns null or empty input
 * unchanged. DeviceInfo and PanAccountConfig store their values through the V1 pair.
 */
package com.mivaro.imengine.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 基础算法类
 */
public class BasicSecurity {
    public static String stringEncodeV1(String  src) {
        String encodeString = "";
        if (!TextUtils.isEmpty(src)){
            byte[] stringBytes;
            try {
                stringBytes = src.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                stringBytes = new byte[0];
            }
            // 单字节：循环左移1~7位
            for(int i = 0, length = stringBytes.length; i < length; ++i) {
                // The rotation amount cycles from 1 to 7 by index, so bytes 0 to 7 rotate by
                // 1,2,3,4,5,6,7,1; decoding must use the same index to undo each byte.
                int shift = (i % 7) + 1;
                int value = stringBytes[i];
                // Maps the signed byte to 0..255 so the shifts below work on eight unsigned bits.
                value = value >= 0? value : 256 + value;
                int encodeValue = (value << shift) % 256; // 八位左移
                // Example: value 0x81 with shift 1 gives (0x102 % 256) = 0x02, OR (0x81 >>> 7) =
                // 0x01, which is 0x03, a one-bit left rotation.
                encodeValue |= (value >>> (8 - shift)) % 256; // 右移补充

                stringBytes[i] = (byte)encodeValue;
            }

            encodeString = Base64.encodeToString(stringBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }else {
            encodeString = src;
        }
        return encodeString;
    }

    public static String stringDecodeV1(String src) {
        String decodeString = "";
        if (!TextUtils.isEmpty(src)){

            // The input must be URL-safe Base64; Base64.decode throws IllegalArgumentException on
            // malformed text, and this method does not catch it.
            byte[] codeBase64Bytes = Base64.decode(src, Base64.URL_SAFE | Base64.NO_WRAP);

            // 单字节：循环右移1~7位
            for(int i = 0, length = codeBase64Bytes.length; i < length; ++i) {
                int shift = (i % 7) + 1;
                int value = codeBase64Bytes[i];
                value = value >= 0? value : 256 + value;
                int encodeValue = (value >>> shift) % 256; // 八位右移
                // Reverses the encode step: 0x03 at shift 1 gives 0x01, OR (0x180 % 256) = 0x80,
                // which is 0x81 again.
                encodeValue |= (value << (8 - shift)) % 256; // 最左边的位左移
                codeBase64Bytes[i] = (byte)encodeValue;
            }

            try {
                decodeString = new String(codeBase64Bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                decodeString = "";
            }
        }else {
            decodeString = src;
        }
        return decodeString;
    }


    /**
     * 传输过程中不可见字符转换有效字符
     */

    public static String convertUniqueString(String src){
        String encodeString = "";
        if (!TextUtils.isEmpty(src)){
            byte[] stringBytes;
            try {
                stringBytes = src.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                stringBytes = new byte[0];
            }

            // Same output format as stringEncodeV1 but without the bit rotation.
            encodeString = Base64.encodeToString(stringBytes, Base64.URL_SAFE | Base64.NO_WRAP);
        }else {
            encodeString = src;
        }
        return encodeString;
    }
}
