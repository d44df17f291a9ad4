/*
 * Maps between file extensions and MIME types using a table loaded once, in the static
 * initializer, from the raw JSON resource mime_types. ext2type, fileName2type and type2ext all
 * read that table, while fileName2ext only splits the name.
 */
package com.mivaro.snmessenger.util;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Mime {

    private static Hashtable<String, String> mMimeTable = new Hashtable<String, String>();
    static {
        InputStream inputStream = SnApp.getApplication().getResources().openRawResource(R.raw.mime_types);
        String js;
        try {
            js = IOUtils.toString(inputStream, "UTF-8");
            JSONObject jso = new JSONObject(js);
            JSONArray jsa = jso.getJSONArray("mimes");
            int size = jsa.length();
            for (int i = 0; i < size; i += 2) {
                mMimeTable.put("." + jsa.getString(i + 1), jsa.getString(i));
            }
            inputStream.close();
        } catch (Exception e) {
        }
    }

    public static String ext2type(String ext) {
        // Keys include the dot, so pass ".png" or ".PNG", not the bare extension that fileName2ext
        // returns.
        ext = ext.toLowerCase(Locale.CHINA);
        if (mMimeTable.containsKey(ext)) {
            return mMimeTable.get(ext);
        }
        return null;
    }

    public static String fileName2ext(String fileName) {
        int i = fileName.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        return fileName.substring(i + 1);
    }

    public static String fileName2type(String fileName) {
        int i = fileName.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        // The substring keeps the dot, matching the table keys: "a.b.JPG" looks up ".jpg".
        String file = fileName.substring(i);
        String contentType = ext2type(file);
        if (LogX.isLoggable()) {
            LogX.d("MIME", "fileName = " + fileName + " , type = " + contentType);
        }
        return contentType;
    }

    public static String type2ext(String type) {
        type = type.toLowerCase(Locale.CHINA);
        // the table maps extensions to types, so look up the key of the matching type
        for (Map.Entry<String, String> entry : mMimeTable.entrySet()) {
            // When several extensions share a type, the one returned depends on Hashtable
            // iteration order; it keeps its leading dot.
            if (type.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
