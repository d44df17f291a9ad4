/*
 * Reads the current user's friends, keyword search results, recommended new friends and blacklist
 * through OperationFriends. The user id comes from OperationUser. The array variants copy a list
 * into an array and return null for a null or empty list, logging only when LogX allows it.
 * getNewFriendsInfo also attaches a reason string to each item.
 */
package com.mivaro.snmessenger.contacts;

import android.content.Context;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

/**
 * 联系人内容信息.
 * 
 */
public final class ContactsInfo {

    private static final String TAG = "ContactsInfo";

    /**
     * Holds only static methods and cannot be instantiated.
     */
    private ContactsInfo() {

    }

    /**
     * 取联系人信息数据.
     * 
     * @param cxt
     *            Context
     * @return FriendItem[]
     */
    public static FriendItem[] getFriendsInfo(Context cxt) {

        List<FriendItem> infos = ContactsInfo.getContactsInfoList(cxt);

        // Stays null for a null or empty list, so callers must handle null rather than an empty
        // array.
        FriendItem[] data = null;

        if (null != infos && !infos.isEmpty()) {

            if (LogX.isLoggable()) {
                // Logs the whole list and then each element, only when logging is enabled.
                LogX.d(TAG, "" + infos);
            }

            int size = infos.size();
            data = new FriendItem[size];
            // The copy keeps list order. A null element stays null in the array.
            for (int i = 0; i < size; ++i) {
                data[i] = infos.get(i);

                if (data[i] != null && LogX.isLoggable()) {
                    LogX.d(TAG, "" + data[i]);
                }
            }
        }

        return data;

    }

    /**
     * 取联系人信息数据.
     * 
     * @param cxt
     *            Context
     * @return FriendItem[]
     */
    public static FriendItem[] getFriendsInfo(Context cxt, String keys) {

        // The keys are passed unchanged to the search query in OperationFriends.
        List<FriendItem> infos = ContactsInfo.getContactsInfoList(cxt, keys);

        FriendItem[] data = null;

        if (null != infos && !infos.isEmpty()) {

            if (LogX.isLoggable()) {
                LogX.d(TAG, "" + infos);
            }

            int size = infos.size();
            data = new FriendItem[size];
            for (int i = 0; i < size; ++i) {
                data[i] = infos.get(i);

                if (data[i] != null && LogX.isLoggable()) {
                    LogX.d(TAG, "" + data[i]);
                }
            }
        }

        return data;

    }

    /**
     * 取新朋友信息数据.
     * 
     * @param cxt
     *            Context
     * @return FriendItem[]
     */
    public static FriendItem[] getNewFriendsInfo(Context cxt) {

        List<FriendItem> infos = ContactsInfo.getNewFriendsInfoList(cxt);
        FriendItem[] data = null;

        if (null != infos && !infos.isEmpty()) {

            if (LogX.isLoggable()) {
                LogX.d(TAG, "" + infos);
            }

            int size = infos.size();
            data = new FriendItem[size];
            for (int i = 0; i < size; ++i) {
                data[i] = infos.get(i);

                // The reason is looked up with the application context and
                // FriendUtils.currentUserID(), not cxt. Despite its name, mFriendJid holds that
                // reason and is written onto the returned item.
                String mFriendJid = OperationFriends.getReason(SnApp.getAppContext(),
                        FriendUtils.currentUserID(), data[i].getFriendJID());
                data[i].setReason(mFriendJid);

                if (data[i] != null && LogX.isLoggable()) {
                    LogX.d(TAG, "" + data[i]);
                }
            }
        }

        return data;

    }

    /**
     * 判断是否有新朋友.
     */
    public static boolean hasNewFriends(Context context) {
        // Answers through a database check for the current user id, without loading the list.
        int currentUid = OperationUser.getOperationUserInstance(context).getCurrentUserId();
        return OperationFriends.hasNewFriendComeIn(context, currentUid);
    }

    public static List<FriendItem> getContactsInfoList(Context cxt) {

        int uid = OperationUser.getOperationUserInstance(cxt).getCurrentUserId();
        return OperationFriends.getAllFriendItemsForList(cxt, uid);
    }

    /**
     * Private search variant that logs the user id under the "KEY_Search" tag.
     */
    private static List<FriendItem> getContactsInfoList(Context cxt, String keys) {

        int uid = OperationUser.getOperationUserInstance(cxt).getCurrentUserId();
        if (LogX.isLoggable()) {
            LogX.d("KEY_Search", "searchuid = " + uid);
        }

        return OperationFriends.getFriendItemsForListBySearchKeys(cxt, uid, keys);
    }

    public static List<FriendItem> getNewFriendsInfoList(Context cxt) {

        int uid = OperationUser.getOperationUserInstance(cxt).getCurrentUserId();
        if (LogX.isLoggable()) {
            LogX.d("New Friends", "uid = " + uid);
        }

        // Returns the recommended-friends list that backs getNewFriendsInfo.
        return OperationFriends.getRecommendFriendsList(cxt, uid);
    }


    /**
     * 取黑名单数据.
     * 
     * @param cxt
     *            Context
     * @return FriendItem[]
     */
    public static FriendItem[] getBlackInfo(Context cxt) {

        List<FriendItem> infos = ContactsInfo.getBlackList(cxt);

        // Follows the same null-on-empty rule as getFriendsInfo.
        FriendItem[] data = null;

        if (null != infos && !infos.isEmpty()) {

            if (LogX.isLoggable()) {
                LogX.d(TAG, "" + infos);
            }

            int size = infos.size();
            data = new FriendItem[size];
            for (int i = 0; i < size; ++i) {
                data[i] = infos.get(i);

                if (data[i] != null && LogX.isLoggable()) {
                    LogX.d(TAG, "" + data[i]);
                }
            }
        }

        return data;

    }

    public static List<FriendItem> getBlackList(Context cxt) {

        int uid = OperationUser.getOperationUserInstance(cxt).getCurrentUserId();
        if (LogX.isLoggable()) {
            LogX.d("Black Friends", "uid = " + uid);
        }

        // Loads the blacklist for the current user id.
        return OperationFriends.getBlackNamesList(cxt, uid);
    }
}
