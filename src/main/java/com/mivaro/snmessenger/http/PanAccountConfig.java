/*
 * Keeps per-user cloud account values (token, root id, IM folder id and user id) in static fields,
 * backed by one SharedPreferences file per user and stored through BasicSecurity encoding. Every
 * getter first calls syncUser, which drops the in-memory values when the current user changes, and
 * then loads from preferences once. The root id, folder id and user id getters start
 * GetCloudAccountInfo().getAccountInfo() when the value is empty; the token getter does not.
 */
package com.mivaro.snmessenger.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mivaro.imengine.util.BasicSecurity;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.UserUtils;

public class PanAccountConfig {
    private static final String TAG = "InnerPanAccountConfig";
    private static final String NAME_ROOT_ID = "rootId";
    private static final String NAME_IM_FOLDER_ID = "imFolderId";
    private static final String NAME_TOKEN = "token";
    private static final String NAME_USER_ID = "userId";

    private static String token = null;
    private static String rootId = null;
    private static String imFolderId = null;
    private static String userId = null;
    /**
     * User id that the static fields currently belong to; null until the first syncUser.
     */
    private static String cacheOwner = null;

    private PanAccountConfig() {

    }

    public static String getImFolderId() {
        syncUser();
        // Null means not yet loaded from preferences. Once loaded, the field is not read from
        // preferences again until syncUser clears it.
        if (imFolderId == null) {
            imFolderId = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_IM_FOLDER_ID, ""));
        }
        if (TextUtils.isEmpty(imFolderId)) {
            // The return reads the field after this call, so a value stored through setImFolderId
            // during the call is what comes back.
            new GetCloudAccountInfo().getAccountInfo();
        }
        return imFolderId;
    }

    public static void setImFolderId(String imFolderId) {
        // Empty or null values are ignored, so these setters cannot clear a value. apply writes to
        // disk in the background.
        if (!TextUtils.isEmpty(imFolderId)) {
            PanAccountConfig.imFolderId = imFolderId;
            SharedPreferences.Editor editor = getSharedP().edit();
            editor.putString(NAME_IM_FOLDER_ID, BasicSecurity.stringEncodeV1(imFolderId));
            editor.apply();
        }
    }

    public static String getRootId() {
        syncUser();
        if (rootId == null) {
            rootId = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_ROOT_ID, ""));
        }
        if (TextUtils.isEmpty(rootId)) {
            new GetCloudAccountInfo().getAccountInfo();
        }
        return rootId;
    }

    public static void setRootId(String rootId) {
        if (!TextUtils.isEmpty(rootId)) {
            PanAccountConfig.rootId = rootId;
            SharedPreferences.Editor editor = getSharedP().edit();
            editor.putString(NAME_ROOT_ID, BasicSecurity.stringEncodeV1(rootId));
            editor.apply();
        }
    }

    public static String getToken() {
        syncUser();
        if (token == null) {
            token = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_TOKEN, ""));
        }
        // Unlike the other getters, an empty token triggers no fetch.
        return token;
    }

    public static void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            PanAccountConfig.token = token;
            SharedPreferences.Editor editor = getSharedP().edit();
            editor.putString(NAME_TOKEN, BasicSecurity.stringEncodeV1(token));
            editor.apply();
        }
    }

    public static String getUserId() {
        syncUser();
        if (userId == null) {
            userId = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_USER_ID, ""));
        }
        if (TextUtils.isEmpty(userId)) {
            new GetCloudAccountInfo().getAccountInfo();
        }
        return userId;
    }

    public static void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            PanAccountConfig.userId = userId;
            SharedPreferences.Editor editor = getSharedP().edit();
            editor.putString(NAME_USER_ID, BasicSecurity.stringEncodeV1(userId));
            editor.apply();
        }
    }

    private static void syncUser() {
        // Compares the string form of the current user id, so switching users clears all four
        // fields together.
        String current = String.valueOf(UserUtils.currentUserID());
        if (!TextUtils.equals(current, cacheOwner)) {
            cacheOwner = current;
            token = null;
            rootId = null;
            imFolderId = null;
            userId = null;
        }
    }

    private static SharedPreferences getSharedP() {
        // The file name is TAG followed by the current user id, so each user reads and writes a
        // separate file.
        return SnApp.getAppContext().getSharedPreferences(TAG + UserUtils.currentUserID(), Context.MODE_PRIVATE);
    }
}
