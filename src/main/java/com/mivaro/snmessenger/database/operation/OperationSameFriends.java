/*
 * Stores and reads "same friends" rows for one user id through the Android ContentResolver at a
 * single content URI, turning cursor rows into SameFriendInfo objects and friend data back into
 * ContentValues. Reads all go through one fixed projection and setAllFriendsInfo, with rows
 * ordered by from_source then priority, both descending. Batch writes run removeDouble first,
 * which deletes rows marked ignored and drops incoming entries whose jid is already stored, and
 * then prepareFriendInfos inserts what is left. Single upserts from updateFriend and the ignore
 * flag from setIgnoreByJID change rows one at a time. The static jid list and photo-path map are
 * shared by every call.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.imengine.entity.SameFriendInfo;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationSameFriends {

    /**
     * Cursor column indexes that match positions in QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION; 0, 1
     * and 6 (_id, uid, sort key) have no constant because they are never read back, and the
     * projection order must not change without changing these.
     */
    private static final int COLUMN_2 = 2;
    private static final int COLUMN_3 = 3;
    private static final int COLUMN_4 = 4;
    private static final int COLUMN_5 = 5;
    private static final int COLUMN_7 = 7;
    private static final int COLUMN_8 = 8;
    private static final int COLUMN_9 = 9;
    private static final int COLUMN_10 = 10;
    private static final int COLUMN_11 = 11;
    private static final int COLUMN_12 = 12;
    private static final int COLUMN_13 = 13;
    private static final int COLUMN_14 = 14;
    private static final int COLUMN_15 = 15;
    private static final int COLUMN_16 = 16;

    /**
     * Bounds of the ASCII Latin letter ranges, used only by sortKeyAddSpecialChar to test a name's
     * first character.
     */
    private static final int ASCII_A = 65;
    private static final int ASCII_Z = 90;
    private static final int ASCII_a = 97;
    private static final int ASCII_z = 122;

    /**
     * Every list query uses this projection, so cursor positions in setAllFriendsInfo depend on
     * the order of entries here.
     */
    private static final String[] QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION = {
        "_id",// 0
        "uid",// 1
        "jid",// 2
        "priority",// 3
        "account_name",// 4
        "display_name",// 5
        "displayname_sort_key",// 6
        "sex",// 7
        "area", // 8
        "remote_photo_path",// 9
        "local_photo_path",// 10
        "ignore_friends",// 11
        "signature",// 12
        "from_source",// 13
        "remark",// 14
        "company_number", //15
        "card_id" //16
    };

    private static final String TAG = OperationSameFriends.class
        .getSimpleName();

    /**
     * Holds the jids inserted by the current batch. It is cleared at the start of
     * prepareFriendInfos and again at the end of prepareAndBatchUpdateFriendInfos, so it is empty
     * between batches.
     */
    private static List<String> mJIDList = new ArrayList<String>();
    /**
     * The same static map instance is handed back by every addAllFriendsInfo call.
     */
    private static Map<String, String> mPhotoPathMap = new HashMap<String, String>();

    /**
     * Merges a friend list from the server into local storage; ignored rows are purged and only
     * jids not already stored are inserted.
     */
    public static Map<String, String> addAllFriendsInfo(Context context,
        int uid, List<SameFriendInfo> returnFriendsList) {
        return prepareAndBatchUpdateFriendInfos(context, uid,
            returnFriendsList);
    }

    /**
     * Returns null, not an empty list, when the user has no rows or the query throws, so callers
     * must check for null.
     */
    public static List<SameFriendInfo> getAllFriendItemsForList(
        Context context, int uid) {
        List<SameFriendInfo> s_sort = null;
        Cursor cursor = null;
        try {
            cursor = getAllFriendsInfoForList(context, uid);
            s_sort = setAllFriendsInfo(cursor);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        } finally {
            // The cursor is closed here whether the mapping succeeded or not; setAllFriendsInfo
            // does not close it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return s_sort;
    }

    private static Cursor getAllFriendsInfoForList(Context context, int uid) {
        String selection = "uid" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(uid)};
        // Rows from updateFriend (from_source 1) come before server rows (0), and within each
        // group higher priority comes first.
        String OderBy = "from_source" + " DESC," + "priority"
            + " DESC";
        Cursor cursor = context.getContentResolver().query(
            SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
            QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION, selection, selectionArgs,
            OderBy);
        return cursor;
    }

    /**
     * Returns the first matching row, or null when no row matches or the query fails.
     */
    public static SameFriendInfo getFriendItemsByJid(Context context, int uid,
        String jid) {
        List<SameFriendInfo> s_sort = null;
        Cursor cursor = null;
        try {
            cursor = getSameFriendsInfoItem(context, uid, jid);
            s_sort = setAllFriendsInfo(cursor);
            return s_sort.get(0);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same as getAllFriendItemsForList but leaves out rows with ignore_friends set to 1.
     */
    public static List<SameFriendInfo> getNotIgnoreFriendItemsForList(
        Context context, int uid) {
        List<SameFriendInfo> s_sort = null;
        Cursor cursor = null;
        try {
            cursor = getNotIgnoreFriendsInfoForList(context, uid);
            s_sort = setAllFriendsInfo(cursor);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s_sort;

    }

    private static Cursor getNotIgnoreFriendsInfoForList(Context context,
        int uid) {
        // The ignore flag value is written into the SQL, so only uid is bound as an argument.
        String selection = "uid" + " = ? and " + "ignore_friends"
            + " = 0";
        String[] selectionArgs = new String[]{String.valueOf(uid)};
        String OderBy = "from_source" + " DESC," + "priority";
        Cursor cursor = context.getContentResolver().query(
            SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
            QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION, selection, selectionArgs,
            OderBy + " DESC");
        return cursor;
    }

    /**
     * An empty or null key returns all rows for the user. Otherwise the key is wrapped as %key%
     * and matched with LIKE against account_name or display_name, so "an" matches "Dana" and
     * "Andy"; a % or _ inside the key also acts as a LIKE wildcard.
     */
    private static Cursor getSameFrdsByKeys(Context context, int uid,
        String searchKey) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(searchKey)) {
            String selection = "uid" + " = ? ";
            String[] selectionArgs = new String[]{String.valueOf(uid)};
            String OderBy = "from_source" + " DESC," + "priority";
            cursor = context.getContentResolver().query(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
                QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION, selection,
                selectionArgs, OderBy + " DESC");
        } else {
            String searchKey2 = "%" + searchKey + "%";
            String selection = "uid" + " = ? and (" + "account_name"
                + " like ? or " + "display_name" + " like ?" + ")";
            String[] selectionArgs = new String[]{String.valueOf(uid),
                searchKey2, searchKey2};
            String OderBy = "from_source" + " DESC," + "priority";
            cursor = context.getContentResolver().query(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
                QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION, selection,
                selectionArgs, OderBy + " DESC");
        }
        return cursor;
    }

    /**
     * Unlike the other list readers, this one logs only the exception text. It returns null on no
     * match or failure.
     */
    public static List<SameFriendInfo> getSameFrdsBySearchKey(Context context,
        int uid, String searchKey) {
        List<SameFriendInfo> s_sort = null;
        Cursor cursor = null;
        try {
            cursor = getSameFrdsByKeys(context, uid, searchKey);
            s_sort = setAllFriendsInfo(cursor);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return s_sort;
    }

    /**
     * Selects by uid and jid together, so the same jid under another uid is not found.
     */
    private static Cursor getSameFriendsInfoItem(Context context, int uid,
        String jid) {
        String selection = "uid" + " = ? and " + "jid" + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(uid), jid};
        String OderBy = "from_source" + " DESC," + "priority";
        Cursor cursor = context.getContentResolver().query(
            SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
            QUERY_SAMEFRIENDS_LIST_INFO_PROJECTION, selection, selectionArgs,
            OderBy + " DESC");
        return cursor;
    }

    /**
     * Loads every row for the user and returns true as soon as one is not ignored; no rows, or all
     * rows ignored, gives false.
     */
    public static boolean isShowSameFrds(Context mContext, int mUId) {
        List<SameFriendInfo> sfList = OperationSameFriends
            .getAllFriendItemsForList(mContext, mUId);
        if (sfList != null) {
            int iSFListSize = sfList.size();
            for (int i = 0; i < iSFListSize; i++) {
                if (sfList.get(i).getIgnore() == 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Passes a null projection, which fetches all columns, because only the row count is needed; a
     * query error is logged and treated as not existing.
     */
    public static boolean isUserAFriendExist(Context context, int uid, String jid) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI, null,
                "uid" + " = ? and " + "jid" + " = ? ",
                new String[]{String.valueOf(uid), jid}, null);
            if (c != null && c.getCount() > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 根据服务端返回数据准备批量更新列表
     */
    private static Map<String, String> prepareAndBatchUpdateFriendInfos(
        Context context, int uid, List<SameFriendInfo> returnFriendsList) {
        // removeDouble must run first: it deletes rows marked ignored before it reads what is
        // stored, so a friend the user hid but the server returns again is not found as a
        // duplicate and gets reinserted with ignore_friends reset to 0.
        List<SameFriendInfo> filteredFriendList = removeDouble(context, uid,
            returnFriendsList);
        // Nothing is inserted when the server list is empty or every entry is already stored.
        if (returnFriendsList != null && !returnFriendsList.isEmpty()
            && !filteredFriendList.isEmpty()) {
            prepareFriendInfos(context, uid, filteredFriendList);
        }
        if (mJIDList != null && !mJIDList.isEmpty()) {
            mJIDList.clear();
        }
        return mPhotoPathMap;
    }

    private static void prepareFriendInfos(Context context, int uid,
        List<SameFriendInfo> theFriendList) {

        // Clears jids left from an earlier batch before this one starts recording.
        if (mJIDList != null && !mJIDList.isEmpty()) {
            mJIDList.clear();
        }
        ContentValues values;
        for (SameFriendInfo mFriendItem : theFriendList) {
            values = new ContentValues();
            values.put("uid", String.valueOf(uid));
            // The sort key falls back to the account name when the nickname is empty; for example
            // nickname "" with account "bob01" stores "bob01".
            String Displayname_sort_key = TextUtils.isEmpty(mFriendItem
                .getNickname()) ? mFriendItem.getAccount() : mFriendItem
                .getNickname();
            mJIDList.add(mFriendItem.getJid());
            values.put("jid", mFriendItem.getJid());
            values.put("priority", mFriendItem.getPriority());
            values.put("account_name", mFriendItem.getAccount());
            values.put("display_name", mFriendItem.getNickname());
            values.put("displayname_sort_key",
                Displayname_sort_key);
            values.put("sex", mFriendItem.getSex());
            values.put("area", mFriendItem.getRegion());
            values.put("remote_photo_path",
                mFriendItem.getRemotePhotoPath());
            values.put("local_photo_path",
                mFriendItem.getLocalPhotoPath());
            // Server-sourced rows always start visible (ignore 0) with from_source 0 and an empty
            // remark, no matter what the incoming item holds.
            values.put("ignore_friends", 0);
            values.put("signature", mFriendItem.getSign());
            values.put("from_source", 0);
            values.put("remark", "");
            values.put("company_number", mFriendItem.getCompanyNumber());
            values.put("card_id", mFriendItem.getCardId());

            // Rows are inserted one call at a time, not in a single bulk operation.
            context.getContentResolver().insert(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI, values);
        }
    }

    /**
     * Returns the incoming items whose jid matches no stored row for this uid, compared without
     * case, so "A@x" and "a@x" count as the same friend.
     */
    private static List<SameFriendInfo> removeDouble(Context context, int uid,
        List<SameFriendInfo> theFriendList) {
        List<SameFriendInfo> filteredList = new ArrayList<>();
        String selection = "uid" + " = ? and " + "ignore_friends"
            + " = 1 ";
        String[] selectionArgs = new String[]{String.valueOf(uid)};
        // Deleting ignored rows here is what lets a hidden friend come back when the next server
        // batch includes it.
        context.getContentResolver().delete(
            SNLocalIMDatabaseConfig.Friends.SAMERDS_URI, selection,
            selectionArgs);
        // This reads the table after the delete, so only non-ignored rows remain to compare
        // against.
        List<SameFriendInfo> AllFriendItems = getAllFriendItemsForList(
            context, uid);
        if (AllFriendItems != null) {
            for (SameFriendInfo mItem : theFriendList) {
                String mJid = mItem.getJid();
                boolean isExist = false;
                for (int i = 0, loopSize = AllFriendItems.size(); i < loopSize; i++) {
                    if (mJid.equalsIgnoreCase(AllFriendItems.get(i).getJid())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    filteredList.add(mItem);
                }
            }
            return filteredList;
        } else {
            // No remaining rows makes getAllFriendItemsForList return null, so the whole incoming
            // list is kept and inserted unchanged.
            return theFriendList;
        }
    }

    /**
     * Turns every cursor row into a SameFriendInfo by fixed column position. Returns null when the
     * cursor is null or empty, and leaves the cursor open for the caller to close.
     */
    private static List<SameFriendInfo> setAllFriendsInfo(Cursor cursor) {
        SameFriendInfo mFrdItem;
        List<SameFriendInfo> mAllFriendList = null;
        if (null != cursor && cursor.moveToFirst()) {
            mAllFriendList = new ArrayList<>();
            do {
                mFrdItem = new SameFriendInfo();

                mFrdItem.setJid(cursor.getString(COLUMN_2));
                mFrdItem.setPriority(cursor.getInt(COLUMN_3));
                mFrdItem.setAccount(cursor.getString(COLUMN_4));
                mFrdItem.setNickname(cursor.getString(COLUMN_5));
                mFrdItem.setSex(cursor.getString(COLUMN_7));
                mFrdItem.setRegion(cursor.getString(COLUMN_8));
                mFrdItem.setRemotePhotoPath(cursor.getString(COLUMN_9));
                mFrdItem.setLocalPhotoPath(cursor.getString(COLUMN_10));
                mFrdItem.setIgnore(cursor.getInt(COLUMN_11));
                mFrdItem.setSign(cursor.getString(COLUMN_12));
                mFrdItem.setFrom(cursor.getInt(COLUMN_13));
                mFrdItem.setRemark(cursor.getString(COLUMN_14));
                mFrdItem.setCompanyNumber(cursor.getInt(COLUMN_15));
                mFrdItem.setCardId(cursor.getString(COLUMN_16));
                mAllFriendList.add(mFrdItem);

            } while (cursor.moveToNext());
        }
        return mAllFriendList;

    }

    public static boolean setIgnoreByJID(Context context, int uid, String jid) {
        try {
            ContentValues values = new ContentValues();
            // Setting the flag hides the row from the non-ignored list and isShowSameFrds; the
            // next batch update deletes such rows.
            values.put("ignore_friends", 1);
            int result = context.getContentResolver().update(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI, values,
                "uid" + " = ? and " + "jid" + " = ? ",
                new String[]{String.valueOf(uid), jid});
            return result >= 0;
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Puts "|" before names that do not start with an ASCII letter and uses "|" alone for a null
     * or empty name. For example "Zoe" stays "Zoe", "3cats" becomes "|3cats", and a Chinese name
     * gets the prefix too. Under a byte-wise compare "|" (124) sorts after every ASCII letter.
     */
    public static String sortKeyAddSpecialChar(String nickname) {
        String compNickname = null;
        if (!TextUtils.isEmpty(nickname)) {
            char firstChar = nickname.toCharArray()[0];
            // Only the first character is tested, so "a3" passes unchanged while "_a" is prefixed.
            if (!(firstChar >= ASCII_A && firstChar <= ASCII_Z)
                && !(firstChar >= ASCII_a && firstChar <= ASCII_z)) {
                compNickname = "|" + nickname;
            } else {
                compNickname = nickname;
            }
        } else {
            compNickname = "|";
        }
        return compNickname;
    }

    /**
     * Inserts or replaces the row for this uid and jid from a FriendItem, marking it as
     * from_source 1 so it sorts ahead of server rows.
     */
    public static void updateFriend(Context context, int uid, FriendItem item) {
        ContentValues values = new ContentValues();
        // Uses the same empty-nickname fallback to the account name as prepareFriendInfos.
        String Displayname_sort_key = TextUtils.isEmpty(item
            .getfDisplayName()) ? item.getAccountName() : item
            .getfDisplayName();
        values.put("jid", item.getFriendJID());
        values.put("uid", String.valueOf(uid));
        values.put("priority", 0);
        values.put("account_name", item.getAccountName());
        values.put("display_name", item.getfDisplayName());
        values.put("displayname_sort_key",
            Displayname_sort_key);
        values.put("sex", item.getSex());
        values.put("area", item.getArea());
        values.put("remote_photo_path",
            item.getRemotePhotoPath());
        values.put("local_photo_path", item.getLocalPhotoPath());
        values.put("ignore_friends", 0);
        values.put("signature", item.getSignature());
        // Priority is forced to 0 and ignore_friends reset to 0, so updating a hidden friend makes
        // it visible again.
        values.put("from_source", 1);
        values.put("remark", item.getRemark());
        values.put("company_number", item.getCompanyNumber());
        values.put("card_id", item.getCardID());
        // employee_status is written only here; it is not in the read projection, so it never
        // appears in a SameFriendInfo.
        values.put("employee_status", item.isEmployee());
        // The existence check and the write are separate resolver calls, so a row inserted by
        // someone else in between leads to an insert rather than an update.
        boolean isfriendExist = OperationSameFriends
            .isUserAFriendExist(context, uid, item.getFriendJID());
        if (isfriendExist) {
            context.getContentResolver().update(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI,
                values,
                "uid" + " = ? and " + "jid" + " = ? ",
                new String[]{String.valueOf(uid), item.getFriendJID()});
        } else {
            context.getContentResolver().insert(
                SNLocalIMDatabaseConfig.Friends.SAMERDS_URI, values);
        }
    }
}
