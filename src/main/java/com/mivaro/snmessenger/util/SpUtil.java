/*
 * Static wrappers that read and write String and boolean values in a private SharedPreferences
 * file of the application context, chosen by the database argument.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mivaro.snmessenger.SnApp;

public final class SpUtil {

    private SpUtil() {}

    public static String getDataFromSP(String database, String key, String defaultVal) {
        SharedPreferences sp = SnApp.getAppContext()
                .getSharedPreferences(database, Context.MODE_PRIVATE);
        return sp.getString(key, defaultVal);
    }

    /**
     * Reading through this boolean overload a key that holds a String, or the reverse, makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getDataFromSP(String database, String key, boolean defaultVal) {
        SharedPreferences sp = SnApp.getAppContext().getSharedPreferences(database,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultVal);
    }

    /**
     * apply() writes asynchronously: a read right after sees the new value in memory, but the disk
     * copy may still lag.
     */
    public static void putDataToSP(String database, String key, String val) {
        Editor editor = SnApp.getAppContext().getSharedPreferences(database, Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putDataToSP(String database, String key, boolean val) {
        Editor editor = SnApp.getAppContext().getSharedPreferences(database, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Returns true only when the key existed and its removal was queued. An absent key leaves the
     * file untouched and returns false.
     */
    public static boolean removeDataFromSP(String database, String key) {
        SharedPreferences sp = SnApp.getAppContext().getSharedPreferences(database,
                Context.MODE_PRIVATE);
        boolean successFlag = false;
        Editor editor = sp.edit();
        if (sp.contains(key)) {
            editor.remove(key);
            editor.apply();
            successFlag = true;
        }
        return successFlag;
    }
}
