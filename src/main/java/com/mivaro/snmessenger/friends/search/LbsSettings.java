/*
 * Stores one on/off LBS flag per user in a private preferences file named after TAG. The key
 * includes the current user id, so each account reads and writes its own value.
 */
package com.mivaro.snmessenger.friends.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationUser;

/**
 * Lbs相关设置。
 */
public class LbsSettings {
    private static final String TAG = "LbsSettings";
    private static final String KEY_LBS_SERVICE_ENABLED_PREFIX = "lbs_service_enabled_of_uid_";

    /**
     * @return 获取当前用户的Lbs服务是否开启
     */
    public static boolean getLbsServiceEnabled() {
        final int currentUid = OperationUser.getOperationUserInstance(
                SnApp.getAppContext()).getCurrentUserId();
        SharedPreferences preferences = SnApp.getAppContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // For user id 42 the key is lbs_service_enabled_of_uid_42; a key that was never written
        // reads as false.
        String key = KEY_LBS_SERVICE_ENABLED_PREFIX + currentUid;
        return preferences.getBoolean(key, false);
    }

    /**
     * @param enabled 设置当前用户的Lbs服务是否开启
     */
    public static void setLbsServiceEnabled(boolean enabled) {
        final int currentUid = OperationUser.getOperationUserInstance(
                SnApp.getAppContext()).getCurrentUserId();
        SharedPreferences preferences = SnApp.getAppContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String key = KEY_LBS_SERVICE_ENABLED_PREFIX + currentUid;
        editor.putBoolean(key, enabled);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLbsServiceEnabled already sees the new value.
        editor.apply();
    }
}
