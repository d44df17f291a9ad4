/*
 * Maps cloud-disk file IDs to locally cached files through static calls that pass straight to
 * SnCloudDiskCache2LocalData. It also offers two upgrade helpers for an older store kept in the
 * SharedPreferences file named after this class: dbUpgradeEnumAllXmlValues reads that store out
 * and dbUpgradeResetAllXmlValues wipes it, so a migration has to read before it resets.
 */
package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.SnCloudDiskCache2LocalData;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SnCloudDiskCache2Local {

    private final String tag = SnCloudDiskCache2Local.class.getSimpleName();

    private final String KEY_LOCAL_CACHED_FILE_PREFIX = "fileId_";

    public SnCloudDiskCache2Local() {}

    public static File getLocalCachedFile(String fileId) {
        return SnCloudDiskCache2LocalData.getLocalCachedFile(fileId);
    }

    public static void removeLocalCachedFile(String fileId) {
        SnCloudDiskCache2LocalData.deleteLocalCachedFile(fileId);
    }

    public static void setLocalCachedFile(String fileId, File file) {
        SnCloudDiskCache2LocalData.setLocalCachedFile(fileId, file);
    }

    public HashMap<String, String> dbUpgradeEnumAllXmlValues() {
        HashMap<String, String> resultMap = new HashMap<String, String>();

        SharedPreferences sp = SnApp.getAppContext().getSharedPreferences(tag,
                Context.MODE_PRIVATE);
        Map<?, ?> sourceMap = null;
        try {
            // A NullPointerException here is swallowed and leaves sourceMap null, so the method
            // returns an empty map instead of failing.
            sourceMap = sp.getAll();
        } catch (NullPointerException e) {}

        if (sourceMap != null) {
            Iterator<?> it = sourceMap.entrySet().iterator();

            @SuppressWarnings("unchecked")
            Entry<String, String> entry;
            while (it.hasNext()) {
                // Every key must be at least 7 characters, the length of "fileId_", because the
                // put below keeps only what follows them; a shorter key makes substring throw
                // StringIndexOutOfBoundsException.
                entry = (Entry<String, String>) it.next();
                // strip the "fileId_" prefix
                resultMap.put(entry.getKey().substring(7), entry.getValue());
            }
            return resultMap;
        } else {
            return resultMap;
        }
    }

    public void dbUpgradeResetAllXmlValues() {
        // apply() clears the store in memory at once and writes to disk in the background, and
        // nothing reports whether that write succeeded.
        SnApp.getAppContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().clear().apply();
    }

}
