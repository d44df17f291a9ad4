/*
 * Maps contact names to sort keys. Each name is converted to pinyin with HanziToPinyinTool, passed
 * through OperationFriends.sortKeyAddSpecialChar, and the result is memoized in a static
 * Hashtable.
 */
package com.mivaro.snmessenger.contacts;

import android.text.TextUtils;

import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;

import java.util.Hashtable;

/**
 * 
 * 联系人排序缓存
 * 
 */
public final class SortKey {

    /**
     * Shared by all callers. Entries are never removed, so the table grows by one entry for each
     * distinct name.
     */
    private final static Hashtable<String, String> mName2Sortkey = new Hashtable<String, String>();

    private SortKey() {
    }

    public static String getSortKeyByName(final String str) {
        if (TextUtils.isEmpty(str)) {
            // Null and empty names all get "|" and are not cached.
            return "|";
        } else {
            String keyString = mName2Sortkey.get(str);
            if (keyString == null) {
                keyString = OperationFriends.sortKeyAddSpecialChar(HanziToPinyinTool.getPinyinFromHanzi(str));
                mName2Sortkey.put(str, keyString);
            }
            return keyString;
        }
    }

}
