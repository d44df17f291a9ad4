/*
 * Static helpers with no shared state, covering directory creation, stream reading, string length
 * and format checks. getStringLength relies on charIsChinese for the weight of each character.
 * getSavePath uses checkAndCreateDirectory, and when no SD card is mounted it reports this through
 * the caller's Handler instead of returning a path.
 */
package com.mivaro.snmessenger.tools;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.snmessenger.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 1.输入输出流的一些工具
 */
public class IOTool {


    /**
     * 校驗和創建文件夾
     * 
     * @param dirPath
     * @return
     */
    public static boolean checkAndCreateDirectory(String dirPath) {
        File file =
                  new File(dirPath);
        // Returns true only when the path was missing and mkdirs created it; an existing path,
        // even a regular file, returns false, so false does not by itself mean failure.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }
    
    public static boolean charIsChinese(char ch) {
        Character.UnicodeBlock bue = Character.UnicodeBlock.of(ch);
        // Any char in the CJK ideograph, CJK symbol, general punctuation or halfwidth/fullwidth
        // blocks counts, so curly quotes and fullwidth letters count while plain ASCII does not.
        if(bue==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || bue==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS  
                || bue == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || bue == Character.UnicodeBlock.GENERAL_PUNCTUATION  
                || bue == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || bue == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){  
            return true;  
        }  
        
        return false;
    }
    
    /**
     * 获取下载到本地的APK路径
     * 
     * @param handler
     * @return
     */
    public static String getSavePath(Handler handler) {
        // With a mounted card, returns a fixed file name inside a Downloads folder under external
        // storage. Otherwise it sends empty message 4 to the handler and returns null, so handler
        // must be non-null whenever no card is mounted.
        if (FileUtil.isSDCARDMounted()) { // sdcard存在
            String fileSavePath =
                                Environment.getExternalStorageDirectory() + "/";
            fileSavePath +=
                          "Downloads";
            // The mkdirs result is ignored, so the path is returned even when the folder could not
            // be created.
            checkAndCreateDirectory(fileSavePath);
            fileSavePath =
                         fileSavePath + "/" + "test" + ".apk";
            return fileSavePath;
        }
        else { // 不存在
            handler.sendEmptyMessage(4);
        }
        return null;
    }
    
    /**
     * 计算字符串的长度，中文字符按2计
     * 
     * @param value
     * @return 字符串的长度
     */
    public static int getStringLength(String value) {

        if (value == null || value.length() == 0)
            return 0;
        int valueLength =
                        0;
        char[] arrayOfCh =
                         value.toCharArray();
        // Example: 中a gives 3, which is 2 for the ideograph plus 1 for a.
        for (char ch : arrayOfCh) {
            if (charIsChinese(ch)) {
                valueLength +=
                             2;
            }
            else {
                valueLength +=
                             1;
            }
        }
        return valueLength;
    }

    /**
     * Accepts either a string that matches the pattern or any string ending with the fixed suffix
     * checked at the end; a null strEmail throws NullPointerException in the matcher.
     */
    static public boolean isEmail(String strEmail) {
        boolean result =
                       false;
        String strPattern =
                          "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p =
                  Pattern.compile(strPattern);
        Matcher m =
                  p.matcher(strEmail);
        result =
               m.matches();

        if (result) {
            return true;
        }

        return strEmail.endsWith("@qq.com");

    }

    /**
     * Reads in 1 KB chunks until end of stream, then closes the stream, so callers cannot reuse it
     * afterward.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        byte[] buffer =
                      new byte[1024];
        int len =
                0;
        ByteArrayOutputStream bos =
                                  new ByteArrayOutputStream();
        while ((len =
                    in.read(buffer)) != -1) {
            bos.write(buffer,
                      0,
                      len);
        }
        in.close();
        return bos.toByteArray();
    }

    public static String readStreamToString(InputStream in) throws IOException {
        byte[] buffer =
                      new byte[1024];
        int len =
                0;
        ByteArrayOutputStream bos =
                                  new ByteArrayOutputStream();
        while ((len =
                    in.read(buffer)) != -1) {
            bos.write(buffer,
                      0,
                      len);
        }
        in.close();
        String result =
                      bos.toString("ISO-8859-1");
        bos.close();
        return result;
    }

    /**
     * Splits at the first occurrence of limit: with k=v and =, location 1 gives [k, v]. If limit
     * is missing the result is [str, ""], and a limit at index 0 gives an empty name. The value
     * starts one char past the match, so a longer limit leaves its remaining chars at the front of
     * the value.
     */
    public static String[] saxString(String str,
                              String limit) {
        String name =
                    "";
        String value =
                     "";
        int location =
                     str.indexOf(limit);

        if (location == -1) {
            name =
                 str;
            value =
                  "";
        }
        else {
            if (location > 0) {
                name =
                     str.substring(0,
                                   location);
            }

            if (location == str.length() - 1) {
                value =
                      "";
            }
            else {
                value =
                      str.substring(location + 1);
            }
        }

        String[] array =
                       new String[2];
        array[0] =
                 name;
        array[1] =
                 value;
        return array;
    }

    /**
     * Null or empty input returns null, not an empty array.
     */
    public static byte[] string2Byte(String str) throws UnsupportedEncodingException {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(str)) {
            bytes =
                  str.getBytes("UTF-8");
        }
        return bytes;
    }

}
