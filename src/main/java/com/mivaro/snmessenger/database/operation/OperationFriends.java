/*
 * Reads and writes the friends table and the call-number table of the local IM content provider,
 * always scoped to one user id (uid) except where noted. Single-row writes go through
 * ContentResolver insert, update and delete, while bulk work goes through applyBatch in chunks of
 * OPERATION_COUNT. Reads use fixed projections and copy columns into FriendItem by position, so
 * each projection's order must match the reader that indexes it. The status column splits the
 * rows: the list queries use status 0, the new-friend and recommend queries use 1, and the
 * black-list methods use 2. Saving a friend through createContentValues also records its mobile
 * numbers in the call-number table, which getFriendsForPhoneNumber later uses to map a number back
 * to a jid. Most methods log exceptions and fall back to null, false, -1 or an empty list instead
 * of throwing.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig.CallNumbers;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig.Friends;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.tools.HanziToPinyinTool;
import com.mivaro.snmessenger.tools.IOTool;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OperationFriends
{
    /**
     * Set to System.currentTimeMillis() by moveFriendToBlackList, and only after its update has
     * changed at least one row; it stays 0 until the first such move in the process.
     */
    public static long gBlackListChangedTimestamp = 0l;
    private static final String TAG = "OperationFriends";
    /**
     * Largest number of ContentProviderOperations placed in one applyBatch call by the batch
     * insert, delete and update helpers. Larger inputs are split, so 450 rows become batches of
     * 200, 200 and 50, and each batch is applied and can fail on its own.
     */
    private static final int OPERATION_COUNT = 200;
    
    /** 构建Projection */
    private static final String[] QUERY_FRIENDS_LIST_INFO_PROJECTION = new String[] {
        "_id",
        "jid",
        "account_name",
        "display_name",
        "remark",
        "friend_sort_key",
        "signature",
        "local_photo_path",
        "sub_status",
        "remote_photo_path",
        "area",
        "sex",
        "card_id",
        "company_number",
        "company_department",
        "company_email",
        "company_extension",
        "company_mobile",
        "company_position",
        "employee_status",
        "company_workplace",
        "user_mobile",
        "user_leader_name",
        "user_leader_id",
        "user_leader_jid" };
    
    /**
     * Single jid column read from the call-number table; getFriendsForPhoneNumber reads it at
     * index 0.
     */
    private static final String[] QUERY_CALL_NUMBER_PROJECTION = new String[] {
        "jid" };

    /**
     * Same columns in the same order as the list projection, so setAllFriendsInfo can read
     * recommend rows with the same index map; the trailing numbers are those cursor indexes.
     */
    private static final String[] QUERY_RECOMMEND_FRIENDS_LIST_INFO_PROJECTION = new String[] {
        "_id", // 0
        "jid", // 1
        "account_name", // 2
        "display_name", // 3
        "remark", // 4
        "friend_sort_key", // 5
        "signature", // 6
        "local_photo_path", // 7
        "sub_status", // 8
        "remote_photo_path", // 9
        "area", // 10
        "sex", // 11
        "card_id", // 12
        "company_number", // 13
        "company_department", // 14
        "company_email", // 15
        "company_extension", // 16
        "company_mobile", // 17
        "company_position", // 18
        "employee_status", // 19
        "company_workplace", // 20
        "user_mobile", // 21
        "user_leader_name", // 22
        "user_leader_id", // 23
        "user_leader_jid" };
    
    /**
     * Column order fixed for the two detailed readers: index 0 is jid and 28 is is_admin, with 13
     * status, 21 version and 22 employee_status. Inserting or reordering a column here shifts
     * every cursor.getX(n) in getDetailedFriendInfoByFID and getDetailedFriendsInfoByJID.
     */
    private static final String[] QUERY_FRIEND_DETAILED_INFO_PROJECTION = new String[] {
        "jid",
        "account_name",
        "display_name",
        "remark",
        "sex",
        "signature",
        "area",
        "local_photo_path",
        "remote_photo_path",
        "category",
        "friend_sort_key",
        "displayname_sort_key",
        "remark_sort_key",
        "status",
        "card_id",
        "company_number",
        "company_department",
        "company_email",
        "company_extension",
        "company_mobile",
        "company_position",
        "version",
        "employee_status",
        "company_workplace",
        "user_mobile",
        "user_leader_name",
        "user_leader_id",
        "user_leader_jid",
        "is_admin" };
    
    
    /**
     * Only jid, read at index 0 by getAllFriendsJIDList and getAllFriendsJIDListIncludeBlack.
     */
    private static final String[] QUERY_FRIEND_JID_FOR_CONTACTSTATES = new String[] {
        "jid"
    };
    
    /**
     * Read by getAllJIDExceptRecommendFrdList as 0 jid, 1 version, 2 display_name and 3
     * local_photo_path.
     */
    private static final String[] QUERY_FRIEND_JID_WITH_VERSION = new String[] {
        "jid",
        "version",
        "display_name",
        "local_photo_path"
    };
    /**
     * Selectors for which column a key is matched against in deleteFriendDataByKey,
     * deleteFriendsInfosByKeys and updateFriendsInfosByKEY: 1 the row _id, 2 jid, 3 status, 4
     * category.
     */
    public static final int TYPE_FID = 1;
    public static final int TYPE_JID = 2;
    public static final int TYPE_STATUS = 3;
    public static final int TYPE_CATEGORY = 4;
    
    /**
     * Code points of 'A', 'Z', 'a' and 'z'; sortKeyAddSpecialChar uses them to test whether a key
     * starts with an ASCII letter.
     */
    private static final int ASCII_A = 65;
    private static final int ASCII_Z = 90;
    private static final int ASCII_a = 97;
    private static final int ASCII_z = 122;
    
    private static final int NUMBER_28 = 28;
    private static final int NUMBER_27 = 27;
    private static final int NUMBER_26 = 26;
    private static final int NUMBER_25 = 25;    
    private static final int NUMBER_24 = 24;
    private static final int NUMBER_23 = 23;
    private static final int NUMBER_22 = 22;  
    private static final int NUMBER_21 = 21;
    private static final int NUMBER_20 = 20;
    private static final int NUMBER_19 = 19;
    private static final int NUMBER_18 = 18;
    private static final int NUMBER_17 = 17;
    private static final int NUMBER_16 = 16;
    private static final int NUMBER_15 = 15;
    private static final int NUMBER_14 = 14;
    private static final int NUMBER_13 = 13;
    private static final int NUMBER_12 = 12;
    private static final int NUMBER_11 = 11;
    private static final int NUMBER_10 = 10;
    private static final int NUMBER_9 = 9;
    private static final int NUMBER_8 = 8;
    private static final int NUMBER_7 = 7;
    private static final int NUMBER_6 = 6;
    private static final int NUMBER_5 = 5;
    private static final int NUMBER_4 = 4;
    private static final int NUMBER_3 = 3;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_1 = 1;
    private static final int NUMBER_0 = 0;

    /**
     * Makes sure each jid has a row for uid by inserting bare rows (jid and uid only) for the
     * missing ones. Returns true only when at least one given jid already had a row. It returns
     * false for null or empty input, when every jid was new, and when uid had no rows at all,
     * because that branch inserts everything without checking. Example: if uid has a row for j1,
     * input [j1, j2, j2] inserts one j2 row and returns true.
     */
    public static  boolean addAllFriendsJID(Context context,int uid,List<String> jids) {

        boolean result = false;
        // Null or empty input inserts nothing and reports false.
        if (null == jids || jids.isEmpty()) {
            return result;
        }
        int size = jids.size();
        if (size > 0) {
            // When uid already has rows, each jid is checked with its own query and repeats in the
            // input are dropped before insert. Otherwise the whole list, repeats included, goes to
            // the batch insert unchanged.
            if (isUserFriendExist(context,uid)) {
                // 存在好友 先检查数据有没有，没有就insert

                // 且个人信息没有，需要insert
                // 开始检查
                List<String> addJidsList = new ArrayList<String>();
                List<String> existJidsList = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    String jid = jids.get(i);
                    boolean exist = isUserAFriendExist(context,uid,jid);
                    if (!exist) {// 不存在inser
                        // Linear scan of the pending list, so a jid repeated in the input is
                        // queued once. Existence in the table was already checked above; this only
                        // guards against repeats within this call.
                        boolean isExist = false;
                        for (int j = 0; j < addJidsList.size(); j++) {
                            if (addJidsList.get(j).equals(
                                jid)) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            addJidsList.add(jid);
                        }
                    }
                    else {
                    	// 存在只存储jid
                    	existJidsList.add(jid);
                    }
                }
                // Only jids with no row are inserted, as bare jid-and-uid rows; rows that already
                // exist are not updated here.
                if (!addJidsList.isEmpty()) {
                    // 表示存在没有好友信息的jids

                    prepareAndBatchInsertFriendJIDs(context,uid,addJidsList);
                }
                // The return value reflects only pre-existing jids. The inserts above report
                // nothing back, so a failed batch does not change this result.
                if (!existJidsList.isEmpty()) {
                	result = true;
                }

            }
            else {
                // 直接批量插入好友
                prepareAndBatchInsertFriendJIDs(context,uid,jids);
            }
        }

        return result;
    }

    /**
     * Inserts rows into the friends table in chunks of OPERATION_COUNT through applyBatch. A chunk
     * that throws is logged and skipped while later chunks are still attempted, so a failure can
     * leave a partial insert, and the caller gets no signal of it.
     */
    private static void batchInsertFriendInfos(Context context,ContentValues[] valueses) {

        int length = valueses.length;
        int count = 0;
        while (count < length) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // The inner loop runs OPERATION_COUNT times but adds operations only while rows
            // remain, so the last chunk holds the remainder; an empty array never enters the outer
            // loop.
            for (int i = 0; i < OPERATION_COUNT; i++) {
                if (count < length) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Friends.CONTENT_URI);
                    builder.withValues(valueses[count]);
                    count++;
                    operationList.add(builder.build());
                }
            }
            try {
            	// The authority must name the provider that serves Friends.CONTENT_URI, since
            	// applyBatch sends every operation in the list to that one provider.
            	context.getContentResolver().applyBatch("com.cn.saas.localim.provider",operationList);
            }
            catch (RemoteException e) {
                LogX.e(TAG,e.toString()+"");
            }
            catch (OperationApplicationException e) {
                LogX.e(TAG,e.toString()+"");
            }
            catch (Exception e) {
                LogX.e(TAG,e.toString()+"");
            }

        }

    }

    /**
     * Turns a FriendItem into the friends-table columns that updateFriend uses for both insert and
     * update. A value of -1 means unset: uid falls back to the uid argument, status and sub_status
     * fall back to 0, and sex is left out. The method also derives the three sort keys. As a side
     * effect, it records the item's mobile numbers in the call-number table before the row itself
     * is written.
     */
    private static ContentValues createContentValues(int uid,FriendItem item) {

    	ContentValues values = new ContentValues();
        values.put("jid",item.getFriendJID());
        values.put("area",item.getArea());
        values.put("category",item.getCategory());
        // 个性签名可以为空
        values.put("signature",item.getSignature());
        // An item that carries its own uid overrides the caller's uid; only -1 lets the argument
        // apply.
        if (item.getUid() != -1) {
            values.put("uid",item.getUid());
        }
        else {
            values.put("uid",uid);
        }
        if (item.getStatus() != -1) {
            values.put("status",item.getStatus());
        }
        else {
            values.put("status",0);
        }
        if (item.getSubStatus() != -1) {
            values.put("sub_status",item.getSubStatus());
        }
        else {
            values.put("sub_status",0);
        }
        // No default is given for sex, so an update that omits the column keeps the stored sex.
        if (item.getSex() != -1) {
            values.put("sex",item.getSex());
        }
        String accountName = item.getAccountName();
        values.put("account_name",
            accountName);
        String fDisplayName = item.getfDisplayName();
        String fDisplayNameKey = item.getfDisplayNameKey();
        values.put("display_name",
            fDisplayName);
        // A supplied display-name key is stored uppercased. Otherwise the key is derived from the
        // display name with HanziToPinyinTool and uppercased, and that derived value is also what
        // the friend_sort_key fallback below uses.
        if (!TextUtils.isEmpty(fDisplayNameKey)) {
            values.put("displayname_sort_key",
                fDisplayNameKey.toUpperCase());
        }
        else {
        	fDisplayNameKey = HanziToPinyinTool.getPinyinFromHanzi(fDisplayName).toUpperCase();
            values.put("displayname_sort_key",
            		fDisplayNameKey);
        }
        String remark = item.getRemark();
        String remarkKey = item.getRemarkKey();
        // The literal no_update_remark marks an item whose remark must not be touched: remark and
        // remark_sort_key are then left out, so an update keeps the stored values. Any other
        // value, null included, is written. A missing remark key is derived from the remark text;
        // an empty remark gives an empty key, which is then not stored.
        if (!"no_update_remark".equals(remark)) {
            values.put("remark",remark);
            if (TextUtils.isEmpty(remarkKey)) {
                if (TextUtils.isEmpty(remark)) {
                    remarkKey = "";
                }
                else {
                    remarkKey = HanziToPinyinTool.getPinyinFromHanzi(remark);
                }

            }
            if (!TextUtils.isEmpty(remarkKey)) {
                values.put("remark_sort_key",
                		remarkKey.toUpperCase());
            }
        }
        // friend_sort_key takes the first non-empty of remark key, display-name key and account
        // name, passed through sortKeyAddSpecialChar and uppercased. Example: with an empty remark
        // key and display-name key BOB it is BOB; with only the account name 42x it becomes |42X.
        // With no_update_remark, the item's remark key still takes part in this choice.
        if (!TextUtils.isEmpty(remarkKey)) {
            values.put("friend_sort_key",
                sortKeyAddSpecialChar(remarkKey).toUpperCase());
        }
        else if (!TextUtils.isEmpty(fDisplayNameKey)) {
            values.put("friend_sort_key",
                sortKeyAddSpecialChar(fDisplayNameKey).toUpperCase());
        }
        else {
			values.put("friend_sort_key", sortKeyAddSpecialChar(accountName)
					.toUpperCase());
		}
        // An explicit friend sort key on the item replaces the derived one. Unlike the derived
        // branches it is not uppercased, so its case is stored as given.
        String friendSortkey = item.getFriendSortkey();
        if (!TextUtils.isEmpty(friendSortkey)) {
            values.put("friend_sort_key",
                sortKeyAddSpecialChar(friendSortkey));
        }
        // 照片地址可以为空
        values.put("remote_photo_path",item.getRemotePhotoPath());

        values.put("local_photo_path",item.getLocalPhotoPath());
        values.put("reason",item.getReason());

        // 好友版本
        values.put("version",item.getVersion());
        values.put("card_id",item.getCardID());
        values.put("company_number",item.getCompanyNumber());
        values.put("company_department",item.getDepartment());
        values.put("company_email",item.getEmail());
        values.put("company_extension",item.getExtension());
        values.put("company_mobile",item.getMobile());
        // Runs before the friend row is written and uses the application context, not the
        // caller's. Numbers are added only while the jid has no call-number rows, so later mobile
        // changes do not reach that table.
        updateFriendCallNumbers(SnApp.getAppContext(),item.getFriendJID(),item.getMobile());
        values.put("company_position",item.getDuty());
        // Stored as 1 or 0; the readers treat only 1 as an employee.
        values.put("employee_status",item.isEmployee() ? 1 : 0);
        values.put("company_workplace",item.getWorkPlace());
        values.put("user_mobile",item.getUserMobile());
        values.put("user_leader_id",item.getLeaderId());
        values.put("user_leader_name",item.getLeaderName());
        values.put("user_leader_jid",item.getLeaderJid());
        values.put("is_admin",item.getAdmin());
        return values;
    }

    /**
     * Description : 通过指定的key删除数据库数据
     * @param context
     * @param type 
     * 1:id
     * 2:jid
     * 3:status
     * 4:category
     * @param uid
     * @param key
     */
    public static void deleteFriendDataByKey(Context context,int type,int uid,String key) {

        String where = null;
        // Each type picks the column the single key is matched against, always together with uid.
        // Errors from the delete are only logged, so the caller cannot tell whether anything was
        // removed.
        switch (type) {
            case TYPE_FID:
                where = "uid = ? and _id = ?";
                break;
            case TYPE_JID:
                where = "uid = ? and jid = ?";
                break;
            case TYPE_STATUS:
                where = "uid = ? and status = ?";
                break;
            case TYPE_CATEGORY:
                where = "uid = ? and category = ?";
                break;
        }
        try {
            context.getContentResolver().delete(Friends.CONTENT_URI,where,new String[] {
                uid+"", key });
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }

    }

    /**
     * Deletes the uid rows whose jid is in the list, with one delete call. Returns false for null
     * or empty input and when the delete throws. A delete that matches nothing still returns true,
     * because only the starting -1 signals failure.
     */
    public static boolean deleteFriendInfo(Context context,int uid,List<String> jids) {
        boolean flag = true;
        int count = -1;
        if (null != jids && !jids.isEmpty()) {
            String[] selectionArgs = new String[jids.size()+1];
            StringBuffer temp = new StringBuffer();
            temp.append("uid = ? and ");
            temp.append("jid");
            selectionArgs[0] = String.valueOf(uid);
            // One jid uses jid = ?. Several jids build an IN list: for [a, b, c] the loop writes
            // two placeholders with a and b at argument indexes 1 and 2, and the closing
            // placeholder takes c at index 3. The result is uid = ? and jid in ( ?, ?, ? ), with
            // uid at index 0.
            if (jids.size() == 1) {
                temp.append(" = ? ");
                selectionArgs[1] = jids.get(0);
            }
            else {
                temp.append(" in ( ");
                for (int i = 1; i < jids.size(); i++) {
                    temp.append("?, ");
                    selectionArgs[i] = jids.get(i - 1);
                }
                temp.append("? ) ");
                selectionArgs[jids.size()] = jids.get(jids.size()-1);
            }

            try {
                count = context.getContentResolver().delete(
                    Friends.CONTENT_URI,temp.toString(),selectionArgs);
            }
            catch (Exception e) {
                LogX.e(TAG,e.toString());
            }
        }
        if (-1 == count) {
            flag = false;
        }
        return flag;
    }

    /**
     * Description : 通过指定key,批量删除数据库内容
     * @param context
     * @param type 
     * 1:id
     * 2:jid
     * 3:status
     * 4:category
     * @param keys
     * @return
     */
    public static final ContentProviderResult[] deleteFriendsInfosByKeys(
        Context context,int type,String[] keys) {

        // Deletes one row per key, each addressed by appending the key as a numeric id to a
        // friends URI; types 2 to 4 first append the jid, status or category path segment. Work is
        // done in chunks of OPERATION_COUNT. Only the results of the last chunk are returned. The
        // result is null when keys is empty or when that last chunk threw a RemoteException or
        // OperationApplicationException.
        ContentProviderResult[] results = null;
        int length = keys.length;
        int count = 0;
        while (count < length) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(
                OPERATION_COUNT);
            for (int i = 0; i < OPERATION_COUNT; i++) {
                if (count < length) {

                    Uri uri = null;
                    // Every key goes through Long.valueOf, even for the jid type. A key that is
                    // not a decimal long throws NumberFormatException, which none of the catches
                    // below handle, so the exception leaves the method.
                    switch (type) {
                        case TYPE_FID:
                            uri = ContentUris.withAppendedId(
                                Friends.CONTENT_URI,
                                Long.valueOf(keys[count]));
                            break;
                        case TYPE_JID:
                            uri = ContentUris.withAppendedId(
                                Uri.withAppendedPath(Friends.CONTENT_URI,Friends.JID),
                                Long.valueOf(keys[count]));
                            break;
                        case TYPE_STATUS:
                            uri = ContentUris.withAppendedId(
                                Uri.withAppendedPath(Friends.CONTENT_URI,Friends.STATUS),
                                Long.valueOf(keys[count]));
                            break;
                        case TYPE_CATEGORY:
                            uri = ContentUris.withAppendedId(
                                Uri.withAppendedPath(Friends.CONTENT_URI,Friends.CATEGORY),
                                Long.valueOf(keys[count]));
                            break;
                        default:
                            uri = Friends.CONTENT_URI;
                            break;
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
                    count++;
                    operationList.add(builder.build());
                }
            }
            try {
                results = context.getContentResolver().applyBatch("com.cn.saas.localim.provider",operationList);
            }
            catch (RemoteException e) {
                LogX.e(TAG,e.toString());
            }
            catch (OperationApplicationException e) {
                LogX.e(TAG,e.toString());
            }
        }
        return results;
    }

    /**
     * Removes uid's row for this jid whatever its status; failures are only logged.
     */
    public static void deleteUnAddedFriendInfoByJID(Context context,int uid,String jid) {
        try {
            context.getContentResolver().delete(
                Friends.CONTENT_URI,
                "uid = ? and jid = ? ",
                new String[]{String.valueOf(uid),jid});
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
    }

    /**
     * Same delete narrowed by sub_status, so the row stays when its sub_status differs from the
     * one passed.
     */
    public static void deleteUnAddedFriendInfoByJID(Context context,int uid,String jid,int status) {
        try {
        	
            context.getContentResolver().delete(
                Friends.CONTENT_URI,
                "uid = ? and jid = ? and sub_status = ? ",
                new String[]{String.valueOf(uid),jid,String.valueOf(status)});
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
    }

    /**
     * Builds uid's status 0 list in friend_sort_key order. The Vector is returned only if the
     * query or the row reading throws; otherwise setAllFriendsInfo's list replaces it, so the
     * result is never null.
     */
    public static List<FriendItem> getAllFriendItemsForList(Context context,int uid) {
        List<FriendItem> list = new Vector<FriendItem>();
        Cursor cursor = null;
        try {
            cursor = getAllFriendsInfoForList(context,uid);
            list = setAllFriendsInfo(cursor);

        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * There is no try here, so a failing query throws into the caller's catch. Keys made by
     * sortKeyAddSpecialChar that start with '|' (124) come after 'Z' and 'z' in code-point order.
     */
    private static Cursor getAllFriendsInfoForList(Context context,int uid) {
        return context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIENDS_LIST_INFO_PROJECTION,"status = 0 and uid = ?",new String[] { String.valueOf(uid)},"friend_sort_key asc");
    }

    /**
     * Returns the jids of uid's status 0 rows. It returns null rather than an empty list when
     * there are none or the query fails, so callers must test for null.
     */
    public static List<String> getAllFriendsJIDList(Context context,int uid) {

        Cursor cursor = null;
        List<String> list = null;
        try
        {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIEND_JID_FOR_CONTACTSTATES,"status = 0 and uid = ? ",new String[] { String.valueOf(uid)},"friend_sort_key desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<String>();
                    do
                    {
                        list.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }
    
    /**
     * Same as getAllFriendsJIDList but without the status filter, so black-listed, new and every
     * other status are included; it also returns null when there are no rows.
     */
    public static List<String> getAllFriendsJIDListIncludeBlack(Context context,int uid) {

        Cursor cursor = null;
        List<String> list = null;
        try
        {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIEND_JID_FOR_CONTACTSTATES,"uid = ? ",new String[] { String.valueOf(uid)},"friend_sort_key desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<String>();
                    do
                    {
                        list.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * 获取除了新朋友的所有好友的jid以及version
     * @param context
     * @param uid
     * @return
     */
    public static List<JidWithVersion> getAllJIDExceptRecommendFrdList(
        Context context,int uid) {

        // Lists jid, name and version for uid's rows whose status is neither 1 nor 5, in
        // descending sort-key order. The result is never null; an error keeps whatever rows were
        // collected before it.
        List<JidWithVersion> array = new ArrayList<JidWithVersion>();
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIEND_JID_WITH_VERSION,"status != ? and status != ? and uid = ? ",new String[] { String.valueOf(1),String.valueOf(5),String.valueOf(uid) },"friend_sort_key desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do
                    {
                        String jid = cursor.getString(0);
                        long version = cursor.getLong(1);
                        String name = cursor.getString(2);
                        String localPhotoPath = cursor.getString(3);
                        // The stored version is reported only when local_photo_path is set and is
                        // either one of StaticPhotos' built-in avatars or an existing file. A
                        // missing or empty path, or a file that is gone, reports version 0.
                        // Example: a row with version 7 whose photo file was deleted yields
                        // JidWithVersion(jid, name, 0).
                        if (!TextUtils.isEmpty(localPhotoPath)) {
                            if (StaticPhotos.isSystemAvatar(localPhotoPath)
                                || FileUtil.existsFile(localPhotoPath)) {
                                // 这里判断的为自己定义的系统头像或者远程头像缓存
                            }
                            else {
                                version = 0;
                            }
                        }
                        else {
                            version = 0;
                        }
                        array.add(new JidWithVersion(jid,name,version));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString()+"");
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            
        }
        return array;
    }

    /**
     * Returns uid's status 2 rows in ascending sort-key order, or null if the query throws. The
     * caller owns the cursor and must close it.
     */
    private static Cursor getBlackNameList(Context context,int uid) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIENDS_LIST_INFO_PROJECTION,"status = 2 and uid = ? ",new String[] { String.valueOf(uid)},"friend_sort_key asc");
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        return cursor;
    }

    /**
     * Returns the status 2 rows as FriendItems. A failed query reaches setAllFriendsInfo as a null
     * cursor and gives an empty list; null comes back only if reading the rows throws.
     */
    public static List<FriendItem> getBlackNamesList(Context context,int uid) {

        List<FriendItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getBlackNameList(context,uid);
            list = setAllFriendsInfo(cursor);

        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Looks up one row by _id alone, with no uid filter, and copies a subset of the detailed
     * columns. Status, version, category, sort keys, remote photo and is_admin (indexes 8 to 13,
     * 21 and 28) are read by the other detailed reader but not here. Returns null when no row
     * matches.
     */
    public static FriendItem getDetailedFriendInfoByFID(Context context,int fid) {
        Cursor cursor = null;
        FriendItem item = null;
        try {
            cursor = getDetailedFriendsInfoByFID(context,fid);
            if (null != cursor && cursor.moveToFirst()) {
                item = new FriendItem();
                String friendJID = cursor.getString(0);
                String accountName = cursor.getString(1);
                String fDisplayName = cursor.getString(2);
                String remark = cursor.getString(3);
                int sex = cursor.getInt(4);
                String signature = cursor.getString(5);
                String area = cursor.getString(6);
                String localPhotoPath = cursor.getString(7);
                String cardID = cursor.getString(14);
                int companyNumber = cursor.getInt(15);
                String department = cursor.getString(16);
                String email = cursor.getString(17);
                String extension = cursor.getString(18);
                String mobile = cursor.getString(19);
                String duty = cursor.getString(20);
                boolean isEmployee = cursor.getInt(22) == 1;
                String workPlace = cursor.getString(23);
                String userMobile = cursor.getString(24);
                String leaderName = cursor.getString(25);
                String leaderId = cursor.getString(26);
                String leaderJid = cursor.getString(27);
                item.setFriendJID(friendJID);
                item.setAccountName(accountName);
                item.setfDisplayName(fDisplayName);
                item.setRemark(remark);
                item.setSex(sex);
                item.setSignature(signature);
                item.setArea(area);
                item.setLocalPhotoPath(localPhotoPath);
                item.setCardID(cardID);
                item.setCompanyNumber(companyNumber);
                item.setDepartment(department);
                item.setEmail(email);
                item.setExtension(extension);
                item.setMobile(mobile);
                item.setDuty(duty);
                item.setEmployeeStatus(isEmployee);
                item.setWorkPlace(workPlace);
                item.setUserMobile(userMobile);
                item.setLeaderName(leaderName);
                item.setLeaderId(leaderId);
                item.setLeaderJid(leaderJid);
            }
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        // The special-account display name is applied after the cursor is closed; a null item
        // passes through unchanged.
        return patchFriendItemForBean(item);
    }

    private static Cursor getDetailedFriendsInfoByFID(Context context,
        int fid) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIEND_DETAILED_INFO_PROJECTION,"_id = ? ",new String[] { String.valueOf(fid)},null);
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        return cursor;
    }

    /**
     * Reads the full detailed projection for uid and jid into a FriendItem, including sort keys,
     * status, version and is_admin, and uses only the first matching row. Returns null when there
     * is no row or the query fails. updateFriendRemarkByJID relies on it for the stored
     * display-name sort key.
     */
    public static FriendItem getDetailedFriendsInfoByJID(Context context,int uid,
        String jid) {

        Cursor cursor = null;
        FriendItem item = null;
        try {
            cursor = context.getContentResolver().query(
                Friends.CONTENT_URI,
                QUERY_FRIEND_DETAILED_INFO_PROJECTION,
                "uid = ? and jid = ? ",
                new String[]{String.valueOf(uid),jid},
                null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String friendJID = cursor.getString(0);
                    String accountName = cursor.getString(1);
                    String fDisplayName = cursor.getString(2);
                    String remark = cursor.getString(3);
                    int sex = cursor.getInt(4);
                    String signature = cursor.getString(5);
                    String area = cursor.getString(6);
                    String localPhotoPath = cursor.getString(7);
                    String remotePhotoPath = cursor.getString(8);
                    String category = cursor.getString(9);
                    String friendSortKey = cursor.getString(10);
                    String fdisplayNameSortKey = cursor.getString(11);
                    String remarkSortKey = cursor.getString(12);
                    int status = cursor.getInt(13);
                    String cardID = cursor.getString(14);
                    int companyNumber = cursor.getInt(15);
                    String department = cursor.getString(16);
                    String email = cursor.getString(17);
                    String extension = cursor.getString(18);
                    String mobile = cursor.getString(19);
                    String duty = cursor.getString(20);
                    long version = cursor.getLong(21);
                    boolean isEmployee = cursor.getInt(22) == 1;
                    String workPlace = cursor.getString(23);
                    String userMobile = cursor.getString(24);
                    String leaderName = cursor.getString(25);
                    String leaderId = cursor.getString(26);
                    String leaderJid = cursor.getString(27);
                    int isAdmin = cursor.getInt(28);
                    item = new FriendItem();
                    item.setFriendJID(friendJID);
                    item.setAccountName(accountName);
                    item.setfDisplayName(fDisplayName);
                    item.setRemark(remark);
                    item.setSex(sex);
                    item.setSignature(signature);
                    item.setArea(area);
                    item.setLocalPhotoPath(localPhotoPath);
                    item.setCategory(category);
                    item.setRemotePhotoPath(remotePhotoPath);
                    item.setFriendSortkey(friendSortKey);
                    item.setfDisplayNameKey(fdisplayNameSortKey);
                    item.setRemarkKey(remarkSortKey);
                    item.setStatus(status);
                    item.setCardID(cardID);
                    item.setCompanyNumber(companyNumber);
                    item.setDepartment(department);
                    item.setDuty(duty);
                    item.setEmail(email);
                    item.setExtension(extension);
                    item.setMobile(mobile);
                    item.setVersion(version);
                    item.setEmployeeStatus(isEmployee);
                    item.setWorkPlace(workPlace);
                    item.setUserMobile(userMobile);
                    item.setLeaderName(leaderName);
                    item.setLeaderId(leaderId);
                    item.setLeaderJid(leaderJid);
                    item.setAdmin(isAdmin);

                }
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return patchFriendItemForBean(item);
    }

    /**
     * Returns the _id of the matching row, or -1 when none exists. If several rows match, the loop
     * keeps the last one's id.
     */
    public static int getFriendFIDByJID(Context context,int uid,String jid) {
        Cursor cursor = null;
        int fid = -1;
        try {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,new String[]{"_id"},
                 "uid = ? and jid = ? ",
                new String[]{String.valueOf(uid),jid},
                null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    fid = cursor.getInt(0);
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return fid;
    }

    /**
     * Pages through the same status 0 list as getAllFriendItemsForList. The whole query is still
     * run and walked, but only rows inside the window become items. Returns null when the list is
     * empty.
     */
    public static List<FriendItem> getFriendItemsForListByPages(
        Context context,int uid, int start, int offset) {

        List<FriendItem> list = null;
        Cursor cursor = null;
        try
        {
            cursor = getAllFriendsInfoForList(context,uid);
            list = setFriendsInfoByPages(cursor,start,offset);
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Searches uid's status 0 rows by key through getFriendsInfoForList; an empty key returns the
     * full list. The result is null only if reading throws.
     */
    public static List<FriendItem> getFriendItemsForListBySearchKeys(
        Context context,int uid,String key) {

        List<FriendItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getFriendsInfoForList(context,uid,key);
            list = setAllFriendsInfo(cursor);
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Returns the first friend the number resolves to, or null. The size-one and non-empty
     * branches both take index 0, so with several matches the first in ascending sort-key order
     * wins.
     */
    public static FriendItem getFriendItemsForPhoneNumber(Context context, String number) {

        List<FriendItem> list = null;
        FriendItem result = null;
        Cursor cursor = null;
        try {
            cursor = getFriendsForPhoneNumber(context, number);
            list = setAllFriendsInfo(cursor);
        }
        catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (list != null) {
            if (list.size() == 1) {
                result = list.get(0);
            }
            else if (!list.isEmpty()) {
                result = list.get(0);
            }
        }
        return result;
    }

    public static String getFriendSortKey(Context context,String jid,int uid) {
        Cursor cursor = null;
        String sortKey = null;
        try {
            String[] columnTem = { "friend_sort_key" };
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,columnTem,"uid = ? and jid = ? ",
            new String[]{String.valueOf(uid),jid},
            null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    sortKey = cursor.getString(0);
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return sortKey;
    }

    /**
     * Resolves a number to a friend cursor for the current user from UserUtils. The number is
     * first looked up in the call-number table. With a jid found, it queries that friend's status
     * 0 row. Without one, a six-character number is tried as a company extension, and anything
     * else yields null. The caller closes the returned cursor.
     */
    private static Cursor getFriendsForPhoneNumber(Context context, String number) {

        Cursor cursor = null;
        String jid = null;
        int uid = UserUtils.currentUserID();
        Cursor callNumberCursor = context.getContentResolver().query(CallNumbers.CONTENT_URI,
            QUERY_CALL_NUMBER_PROJECTION,
            "number = ? ",
            new String[] { number },
            null);
        try {
            // getCount() == 1 is required because a number stored for two jids cannot pick one
            // friend; such a number falls through to the extension check instead.
            if (null != callNumberCursor
                && callNumberCursor.getCount() == 1
                && callNumberCursor.moveToFirst()) {
                // 通过号码找好友，必须保证号码绑定在当前服务器的同一个用户上
                jid = callNumberCursor.getString(0);
            }
        }
        catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        finally {
            if (callNumberCursor != null) {
                callNumberCursor.close();
                callNumberCursor = null;
            }
        }
        if (!TextUtils.isEmpty(jid)) {
            LogX.d(TAG,"---getFriendsForPhoneNumber---jid--->" + jid);
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,
                QUERY_FRIENDS_LIST_INFO_PROJECTION,
                "status = 0 and uid = ? and jid = ? ",
                new String[] { String.valueOf(uid), jid },
                "friend_sort_key asc");
        }
        else {
            // Example: 123456 with no call-number row is matched against company_extension, while
            // 1234567 with no row returns null and only logs a warning.
            if (number.length() == 6) {
                LogX.d(TAG,"---getFriendsForPhoneNumber---jid--->" + number);
                cursor = context.getContentResolver().query(
                    Friends.CONTENT_URI,
                    QUERY_FRIENDS_LIST_INFO_PROJECTION,
                    "status = 0 and uid = ? and company_extension = ? ",
                    new String[] { String.valueOf(uid), number }, "friend_sort_key asc");
            }
            else {
                LogX.w(TAG, "---getFriendsForPhoneNumber---don't find proper person!--->"
                    + number);
            }
        }
        return cursor;
    }

    /**
     * Builds the search query for the list. An empty key returns every status 0 row of uid.
     * Otherwise eight arguments fill the selection: uid first, then queryStr for account_name and
     * both sort-key columns, and the raw key for display_name, company_mobile, company_extension
     * and remark. Each pattern is wrapped in % for a substring match, and rows are ordered by
     * ascending friend_sort_key.
     */
    private static Cursor getFriendsInfoForList(Context context,int uid,String key) {

        if (TextUtils.isEmpty(key)) {
            return context.getContentResolver().query(Friends.CONTENT_URI,QUERY_FRIENDS_LIST_INFO_PROJECTION,"status = 0 and uid = ?",new String[] { String.valueOf(uid)},"friend_sort_key asc");

        }
        else {
            StringBuffer hanziStr = new StringBuffer();
            char[] cs = key.toCharArray();
            int length = cs.length;
            boolean isCha = false;
            boolean isLoop = true;
            boolean isNumber = true;
            // The scan only decides whether the key holds Chinese text. isCha becomes true at the
            // first character IOTool.charIsChinese accepts, and the loop stops at the first
            // non-Chinese character after such a run. Characters before the first Chinese one
            // never stop it, so a key of two Latin letters followed by a Chinese character still
            // sets isCha.
            for (int i = 0; i < length; i++) {
                if (IOTool.charIsChinese(cs[i])) {
                    if (isNumber || isLoop) {
                        hanziStr.append(cs[i]);
                    }
                    isLoop = true;
                    isNumber = false;
                    isCha = true;
                }
                else {
                    if (!hanziStr.toString().isEmpty()) {
                        break;
                    }
                    isLoop = false;
                }

            }
            String queryStr = "";
            // When Chinese is present, the whole key is converted with HanziToPinyinTool, and that
            // pinyin is matched against account_name and the sort-key columns. The raw key still
            // goes against the name, number and remark columns. For the key bob, both patterns are
            // %bob%.
            if (isCha) {
                String initial = HanziToPinyinTool.getPinyinFromHanzi(key);
                queryStr = "%"+initial+"%";
            }
            else {
                queryStr = "%"+key+"%";
            }
            String strQuery = "%"+key+"%";
            return context.getContentResolver().query(
                Friends.CONTENT_URI,
                QUERY_FRIENDS_LIST_INFO_PROJECTION,
                "status = 0 and uid = ? and (account_name like ? or display_name like ? or company_mobile like ? or company_extension like ? or remark like ? or displayname_sort_key like ? or remark_sort_key like ? )",
                    new String[] { String.valueOf(uid),queryStr, strQuery, strQuery, strQuery, strQuery,queryStr, queryStr}, "friend_sort_key asc");
        }

    }

    /**
     * Returns status 1 rows in descending sort-key order, or null if the query throws. It uses the
     * list projection, so setAllFriendsInfo can read it.
     */
    private static Cursor getNewAddFriendInfoForList(Context context,int uid) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                Friends.CONTENT_URI,
                QUERY_FRIENDS_LIST_INFO_PROJECTION,
                "status = 1 and uid = ? ",new String[]{String.valueOf(uid)}, "friend_sort_key desc");
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        return cursor;
    }

    public static List<FriendItem> getNewAddFriendsInfoForList(Context context,int uid) {

        List<FriendItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getNewAddFriendInfoForList(context,uid);
            list = setAllFriendsInfo(cursor);
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Returns the reason column of the row for jid and uid; with several rows the last one read
     * wins, and the result is null when none match. The query is not inside a try, so provider
     * exceptions reach the caller.
     */
    public static String getReason(Context context,int uid,String jid) {
        Cursor cursor = context.getContentResolver().query(
            Friends.CONTENT_URI, new String[] { "reason" },
            "jid = ? and uid = ?", new String[] { jid,String.valueOf(uid) }, "friend_sort_key asc");
        String reason = null;
        while (cursor.moveToNext())
        {
            reason = cursor.getString(0);
        }
        cursor.close();
        return reason;

    }

    /**
     * Uses the recommend projection, whose columns equal the list projection, with the same status
     * 1 filter and order as getNewAddFriendInfoForList.
     */
    private static Cursor getRecommendFriendList(Context context,int uid) {

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                Friends.CONTENT_URI,
                QUERY_RECOMMEND_FRIENDS_LIST_INFO_PROJECTION,
                "status = 1 and uid = ? ", new String[]{String.valueOf(uid)}, "friend_sort_key desc");
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        return cursor;

    }

    public static List<FriendItem> getRecommendFriendsList(Context context,int uid) {

        List<FriendItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getRecommendFriendList(context,uid);
            list = setAllFriendsInfo(cursor);
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * Description : 判断是否有新的好友信息进来
     * @param context
     * @param uid
     * @return
     */
    public static boolean hasNewFriendComeIn(Context context,int uid) {
        // True when uid has at least one status 1 row. Passing a null projection fetches every
        // column just to count the rows.
        boolean hasNewFriendComeIn = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                Friends.CONTENT_URI,
                null,
                "status = 1 and uid = ? ", new String[]{String.valueOf(uid)}, null);
            if (null != cursor) {
                int count = cursor.getCount();
                if (count > 0) {
                    hasNewFriendComeIn = true;
                }
            }
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return hasNewFriendComeIn;
    }

    /**
     * Description : 检查该jid是否在号码表中已存在
     * @param context
     * @param jid
     * @return
     */
    public static boolean isFriendExist(Context context,String jid) {

        // Checks the call-number table, not the friends table: true when any number row is stored
        // for jid, for any user. updateFriendCallNumbers uses it to skip jids that already have
        // numbers.
        boolean ret = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallNumbers.CONTENT_URI,null,"jid = ? ",new String[]{jid},null);
            if (null != cursor) {
                int count = cursor.getCount();
                if (count > 0) {
                    ret = true;
                }
                cursor.close();
                cursor = null;
            }
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return ret;
    }

    /**
     * True when the friends table has a row for uid and jid, whatever its status. It chooses
     * between update and insert in updateFriend and guards the two status updates; errors read as
     * false.
     */
    public static boolean isUserAFriendExist(Context context,int uid,String myJid) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,null,"uid = ? and jid = ? ",new String[]{String.valueOf(uid),myJid},null);
            if (null != cursor) {
                int count = cursor.getCount();
                if (count > 0) {
                    result = true;
                }

            }
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }

        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Description : 查询好友数据库是否有当前用户的好友
     * @param context
     * @param uid
     * @return
     */
    public static boolean isUserFriendExist(Context context,int uid) {

        // True when uid owns any row in the friends table, of any status. addAllFriendsJID uses it
        // to choose between per-jid checks and a direct batch insert.
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(Friends.CONTENT_URI,null,"uid = ? ",new String[]{String.valueOf(uid)},null);
            if (null != cursor) {
                int count = cursor.getCount();
                if (count > 0) {
                    result = true;
                }
            }
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
        }
        finally{
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Sets status 2 on uid's row for jid. Returns true and stamps gBlackListChangedTimestamp only
     * when at least one row changed. A missing row or a failing update returns false and leaves
     * the timestamp alone.
     */
    public static boolean moveFriendToBlackList(Context context,int uid,String jid) {
        boolean flag = false;
        try {
            ContentValues value = new ContentValues();
            value.put("status",String.valueOf(2));
            int count  = context.getContentResolver().update(Friends.CONTENT_URI,value,"uid = ? and jid = ? ",new String[]{String.valueOf(uid),jid});
            if (count > 0) {
                flag = true;
            }
            else {
                return flag;
            }
        }
        catch (Exception e) {
            LogX.e(TAG,e.toString());
            return flag;
        }
        try
        {
            gBlackListChangedTimestamp = System.currentTimeMillis();
        }
        catch(Exception e) {
            LogX.e(TAG,e.toString());
        }
        return flag;
    }

    /**
     * 特殊账号，豆包进行处理
     * @param item
     * @return
     */
    private static FriendItem patchFriendItemForBean(FriendItem item) {
        // 特殊账号，豆包进行处理、
        if (null != item) {
            // Compares what StringUtils.parseName returns for the jid with
            // SpecialContacts.BEAN_JID_NODE. On a match, the display name is replaced by
            // SpecialContacts.BEAN_ACCOUNT_NAME on the same item, which is then returned.
            if (TextUtils.equals(
                StringUtils.parseName(item.getFriendJID()),
                SpecialContacts.BEAN_JID_NODE)) {
                item.setfDisplayName(SpecialContacts.BEAN_ACCOUNT_NAME);
            }
        }
        return item;
    }

    /**
     * Batch-inserts one minimal row per jid: the list is turned into ContentValues first and then
     * written in OPERATION_COUNT chunks.
     */
    private static void prepareAndBatchInsertFriendJIDs(Context context,int uid,List<String> myJids) {

        batchInsertFriendInfos(
        	context,
            prepareFriendJIDs(
            	context,
                uid,myJids));
    }

    /**
     * Each row carries only jid and uid; every other column, status included, gets whatever the
     * table supplies by default.
     */
    private static ContentValues[] prepareFriendJIDs(
        Context context,int uid,List<String> myJids) {

        ContentValues[] contentValueses = new ContentValues[myJids.size()];
        for (int i = 0; i < contentValueses.length; i++) {
            ContentValues values = new ContentValues();
            values.put("jid",myJids.get(i));
            values.put("uid",uid);
            contentValueses[i] = values;
        }
        return contentValueses;
    }

    /**
     * Turns every row of a cursor that uses the list projection into a FriendItem patched for the
     * special account. A null or empty cursor gives an empty list, never null. The cursor is not
     * closed here; callers close it.
     */
    private static List<FriendItem> setAllFriendsInfo(Cursor cursor) {

        List<FriendItem> list = new ArrayList<FriendItem>();
        if (null != cursor && cursor.moveToFirst()) {
            do {
                FriendItem item = new FriendItem();
                // Indexes follow the list projection: column 2 is account_name and feeds
                // setAccountName, and column 3 is display_name and feeds setfDisplayName, whatever
                // the local names say. Columns 20 and 21, workplace and user mobile, are not
                // copied.
                int fid = cursor.getInt(0);
                String friendJID = cursor.getString(1);
                String fDisplayName = cursor.getString(2);
                String fNickName = cursor.getString(3);
                String remark = cursor.getString(4);
                String friendSortKey = cursor.getString(5);
                String signature = cursor.getString(6);
                String localPhotoPath = cursor.getString(7);
                int subStatus = cursor.getInt(8);
                String remotePhotoPath = cursor.getString(9);
                String area = cursor.getString(10);
                int sex = cursor.getInt(11);
                String cardID = cursor.getString(12);
                int companyNumber = cursor.getInt(13);
                String department = cursor.getString(14);
                String email = cursor.getString(15);
                String extension = cursor.getString(16);
                String mobile = cursor.getString(17);
                String duty = cursor.getString(18);
                boolean isEmployee = cursor.getInt(19) == 1;
                String userLeaderName = cursor.getString(22);
                String userLeaderId = cursor.getString(23);
                String userLeaderJid = cursor.getString(24);

                item.setFid(fid);
                item.setFriendJID(friendJID);
                item.setAccountName(fDisplayName);
                item.setfDisplayName(fNickName);
                item.setRemark(remark);
                item.setSignature(signature);
                item.setLocalPhotoPath(localPhotoPath);
                item.setRemotePhotoPath(remotePhotoPath);
                item.setFriendSortkey(friendSortKey);
                item.setSubStatus(subStatus);
                item.setArea(area);
                item.setSex(sex);
                item.setCardID(cardID);
                item.setCompanyNumber(companyNumber);
                item.setDepartment(department);
                item.setDuty(duty);
                item.setEmail(email);
                item.setExtension(extension);
                item.setMobile(mobile);
                item.setEmployeeStatus(isEmployee);
                item.setLeaderId(userLeaderId);
                item.setLeaderName(userLeaderName);
                item.setLeaderJid(userLeaderJid);
                list.add(patchFriendItemForBean(item));

            }
            while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Builds items for rows whose zero-based position p satisfies start <= p <= start + offset.
     * count and index both advance one step per row, so both bounds are tested on the same
     * position. Example: start 20 and offset 10 returns rows 20 through 30, eleven items when
     * enough rows exist. Unlike setAllFriendsInfo, it fills only the display name, leaves account
     * name and remark unset, and skips patchFriendItemForBean.
     */
    private static List<FriendItem> setFriendsInfoByPages(Cursor cursor,
        int start, int offset) {

        List<FriendItem> list = null;
        int count = 0;
        int sum = start + offset;
        int index = 0;
        if (null != cursor && cursor.moveToFirst()) {
            list = new ArrayList<FriendItem>();
            do {
                if (count >= start && index <= sum) {
                    count++;
                    index++;
                    FriendItem item = new FriendItem();
                    int fid = cursor.getInt(0);
                    String friendJID = cursor.getString(1);
                    // 备注为空时依次使用显示名、账号名
                    String fNickName = cursor.getString(4);
                    // The display name falls back from remark (4) to display_name (3) to
                    // account_name (2), so the first non-empty one is shown.
                    if (TextUtils.isEmpty(fNickName)) {
                        fNickName = cursor.getString(3);
                        if (TextUtils.isEmpty(fNickName)) {
                            fNickName = cursor.getString(2);
                        }
                    }
                    String friendSortKey = cursor.getString(5);
                    String signature = cursor.getString(6);
                    String localPhotoPath = cursor.getString(7);
                    int subStatus = cursor.getInt(8);
                    String remotePhotoPath = cursor.getString(9);
                    String area = cursor.getString(10);
                    int sex = cursor.getInt(11);
                    String cardID = cursor.getString(12);
                    int companyNumber = cursor.getInt(13);
                    String department = cursor.getString(14);
                    String email = cursor.getString(15);
                    String extension = cursor.getString(16);
                    String mobile = cursor.getString(17);
                    String duty = cursor.getString(18);
                    boolean isEmployee = cursor.getInt(19) == 1;
                    String userLeaderName = cursor.getString(22);
                    String userLeaderId = cursor.getString(23);
                    String userLeaderJid = cursor.getString(24);

                    item.setFid(fid);
                    item.setFriendJID(friendJID);
                    item.setfDisplayName(fNickName);
                    item.setSignature(signature);
                    item.setLocalPhotoPath(localPhotoPath);
                    item.setFriendSortkey(friendSortKey);
                    item.setRemotePhotoPath(remotePhotoPath);
                    item.setSubStatus(subStatus);
                    item.setArea(area);
                    item.setSex(sex);
                    item.setCardID(cardID);
                    item.setCompanyNumber(companyNumber);
                    item.setDepartment(department);
                    item.setDuty(duty);
                    item.setEmail(email);
                    item.setExtension(extension);
                    item.setMobile(mobile);
                    item.setEmployeeStatus(isEmployee);
                    item.setLeaderId(userLeaderId);
                    item.setLeaderName(userLeaderName);
                    item.setLeaderJid(userLeaderJid);
                    list.add(item);
                }
                else {
                    count++;
                    index++;
                }

            }
            while (cursor.moveToNext());
        }
        return list;

    }

    /**
     * 首字符不是英文字母时，在排序键前加 "|"；空键返回 "|"
     * @param sortKey
     * @return
     */
    public static String sortKeyAddSpecialChar(String sortKey) {

        // Example: abc stays abc, 3abc becomes |3abc, a key starting with a Chinese character also
        // gets '|', and null or empty becomes |. Only the first character is tested and case is
        // kept, so callers uppercase where they need to.
        String newSortKey = "";
        if (!TextUtils.isEmpty(sortKey)) {
            char c = sortKey.toCharArray()[0];
            if (!((c>=ASCII_A)&&(c<=ASCII_Z))&&!((c>=ASCII_a)&&(c<=ASCII_z))){
                newSortKey = "|"+sortKey;
            }
            else {
                newSortKey = sortKey;
            }
        }
        else {
            newSortKey = "|";
        }
        return newSortKey;
    }

    /**
     * Upserts a friend for uid: it builds values with createContentValues, then updates the row
     * for the item's jid if one exists and otherwise inserts. Being synchronized on the class, two
     * updateFriend calls cannot interleave their existence check and write. A remark equal to the
     * text null or to the account name is cleared first, so it does not drive the sort key.
     */
    public synchronized static void updateFriend(
        Context context,int uid,FriendItem item) {

        String fRemark = item.getRemark();
        
        if (fRemark != null) {
            if (fRemark.equals("null") || fRemark.equals( item.getAccountName() ) ) {
                item.setRemark(null);
            } 
        }
        
        ContentValues values = createContentValues(uid,item);
        // The call-number side effect in createContentValues has already happened whether the row
        // is then updated or inserted. Provider errors here are not caught.
        if (isUserAFriendExist(context,uid,item.getFriendJID())) {
            // 存在，进行修改
            context.getContentResolver().update(
                Friends.CONTENT_URI,
                values,
                "uid = ? and jid = ? ",
                new String[]{String.valueOf(uid),item.getFriendJID()});
        }
        else {
            // 不存在，添加
            context.getContentResolver().insert(Friends.CONTENT_URI,values);
        }

    }
    
    /**
     * Stores each line of numbers as a separate call-number row for friendJID, but only while the
     * jid has no rows in that table; an existing jid is left as stored. Empty numbers or an empty
     * jid only log a warning.
     */
    private synchronized static void updateFriendCallNumbers(Context context, String friendJID, String numbers) {
        
        if (!TextUtils.isEmpty(numbers) && !TextUtils.isEmpty(friendJID)) {
            LogX.d(TAG,"---updateFriendCallNumbers---jid--->"+friendJID+"---numbers--->"+numbers);
            // jid已存在于号码表中时，不进行更新
            if (isFriendExist(context, friendJID)) {
                LogX.d(TAG,"---updateFriendCallNumbers---this jid exists in DB--->"+friendJID);
            }
            else {
                // Carriage returns become line breaks before splitting, so CRLF, CR and LF lists
                // all split. Example: 1380\r\n139x becomes [1380, empty, 139x]; 1380 is inserted,
                // while the empty entry and 139x are skipped because only non-empty all-digit
                // entries are stored.
                String [] numberArray = numbers.trim().replace("\r", "\n").split("\n");
                for (String number : numberArray) {
                    number = number.trim();
                    LogX.d(TAG,"---updateFriendCallNumbers---number--->"+number);
                    ContentValues values = new ContentValues();
                    if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
                        values.put("jid", friendJID);
                        values.put("number", number);
                        context.getContentResolver().insert(CallNumbers.CONTENT_URI, values);
                    }
                    else {
                        LogX.w(TAG,"---updateFriendCallNumbers---numbers is illegal--->"+number);
                        continue;
                    }
                }
            }
        }
        else {
            LogX.w(TAG,"---updateFriendCallNumbers---numbers or jid is null---");
        }
    }

    /**
     * 通过用户键值id更新数据库内容
     * @param context
     * @param uid 
     * @param idList
     * @param type
     * @param version
     */
    public static void updateFriendInfoByKeyWhenAddOrResume(Context context,
    		 int uid, List<String> idList,int type, long version) {

        // Queues one update per key that resets status and sub_status to 0, then applies them in
        // chunks through updateFriendsInfosByKEY with the given key type. An empty list returns
        // without any work.
        int length = idList.size();
        ContentValues[] valueses = new ContentValues[length];
        String[] keys = new String[length];
        for (int i = 0; i < length; i++) {
            keys[i] = idList.get(i);
            ContentValues values = new ContentValues();
            values.put("status", 0);
            values.put("sub_status",0);
            valueses[i] = values;
        }
        updateFriendsInfosByKEY(context,valueses,type,uid,keys);
    }

    public static void updateFriendInfoByKeyWhenBlack(Context context,
    		 int uid, List<String[]> lists,int type,
        long version) {

        // Flattens the arrays into one key list and marks each matching row as status 2. Example:
        // [[a, b], [c]] gives keys a, b and c and three updates. Unlike moveFriendToBlackList, it
        // does not touch gBlackListChangedTimestamp.
        int length = 0;
        for (String[] array : lists) {
            length += array.length;
        }
        ContentValues[] valueses = new ContentValues[length];
        String[] keys = new String[length];
        int index = 0;
        for (String[] array : lists) {
            for (String key : array) {
                keys[index] = key;
                ContentValues values = new ContentValues();
                values.put("status", 2);
                valueses[index] = values;
                index++;
            }
        }
        updateFriendsInfosByKEY(context,valueses,type,uid,keys);
    }

    /**
     * Sets or clears the remark of uid's row for jid and rewrites the sort keys to match. Returns
     * true whenever the update call returns, even if it matched no row; only an exception gives
     * false.
     */
    public static boolean updateFriendRemarkByJID(Context context,int uid,
        String jid, String remark) {
        boolean flag = false;
        try {
            String remarkKey = "";
            String fDisplayNameKey = "";
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(remark)) {
                values.put("remark", remark);
                // With a remark, remark_sort_key and friend_sort_key both get its pinyin,
                // uppercased and prefixed with '|' when it does not start with a letter, so the
                // remark decides the list position.
                remarkKey = HanziToPinyinTool.getPinyinFromHanzi(remark).toUpperCase();
                remarkKey = sortKeyAddSpecialChar(remarkKey);
                values.put("remark_sort_key", remarkKey);
                values.put("friend_sort_key", remarkKey);
            }
            else {
                values.put("remark", "");
                values.put("remark_sort_key", "");
                // Without a remark, both remark columns are emptied and friend_sort_key falls back
                // to the stored display-name sort key, then the card id; it becomes an empty
                // string when the row cannot be read. These fallback values are written without
                // sortKeyAddSpecialChar.
                FriendItem detailedFriendsInfoByJID = getDetailedFriendsInfoByJID(context,uid,jid);
                if (null != detailedFriendsInfoByJID) {
                    fDisplayNameKey = detailedFriendsInfoByJID.getfDisplayNameKey();
                    if (TextUtils.isEmpty(fDisplayNameKey)) {
                        // 显示名排序键为空时使用card id排序
                        fDisplayNameKey = detailedFriendsInfoByJID.getCardID();
                    }
                }
                values.put("friend_sort_key",
                    fDisplayNameKey);
            }
            int count = context.getContentResolver().update(Friends.CONTENT_URI,values,"uid = ? and jid = ? ",new String[]{String.valueOf(uid),jid});
            if (count >= 0) {
                flag = true;
            }
        }
        catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        return flag;
    }

    /**
     * 通过jid更新状态
     * @param context
     * @param uid
     * @param friendJid
     * @param status
     */
    public static void updateFriendStatusByJid(Context context,int uid,
        String friendJid, int status) {

        // Writes status only when the row exists, so an unknown jid is ignored rather than
        // inserted; provider errors propagate to the caller.
        ContentValues values = new ContentValues();
        values.put("status", status);
        boolean exist = isUserAFriendExist(context,uid,friendJid);
        if (exist) {
            context.getContentResolver().update(
                Friends.CONTENT_URI,
                values, "uid = ? and jid = ? ", new String[]{String.valueOf(uid),friendJid});
        }

    }

    /**
     * 通过jid更新子状态
     * @param context
     * @param uid
     * @param friendJid
     * @param status
     */
    public static void updateFriendSubStatusByJid(Context context,int uid,
        String friendJid, int status) {

        // Same pattern as updateFriendStatusByJid, applied to the sub_status column.
        ContentValues values = new ContentValues();
        values.put("sub_status", status);
        boolean exist = isUserAFriendExist(context,uid,friendJid);
        if (exist) {
            context.getContentResolver().update(
                Friends.CONTENT_URI,
                values, "uid = ? and jid = ? ", new String[]{String.valueOf(uid),friendJid});
        }

    }

    /**
     * Description : 通过键值批量更新好友信息
     * @param context
     * @param valueses
     * @param type
     * 1:id 数据库ID
     * 2:jid 唯一ID
     * 3:status    状态
     * 4:category  分组ID
     * @param uid
     * @param keys
     */
    private static void updateFriendsInfosByKEY(Context context,
        ContentValues[] valueses, int type,int uid, String[] keys) {

        // Applies valueses[i] to the rows selected by keys[i] together with uid, in chunks of
        // OPERATION_COUNT. The loop runs over keys, so valueses must have at least as many
        // entries; null or empty values return early. A failing chunk is logged and the next chunk
        // still runs.
        int length = keys.length;
        if (null == valueses || valueses.length == 0) {
            return;
        }
        int count = 0;
        while (count < length) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(
            		OPERATION_COUNT);
            for (int i = 0; i < OPERATION_COUNT; i++) {
                if (count < length) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Friends.CONTENT_URI);
                    // Keys are passed as selection arguments, so every type here accepts text
                    // keys, unlike deleteFriendsInfosByKeys, which parses them as numbers.
                    switch (type) {
                        case TYPE_FID:
                            builder.withSelection(
                                "uid = ? and _id = ?",
                                new String[] { String.valueOf(uid), keys[count] });
                            break;
                        case TYPE_JID:
                            builder.withSelection(
                                "uid = ? and jid = ?",
                                new String[] { String.valueOf(uid), keys[count] });
                            break;
                        case TYPE_CATEGORY:
                            builder.withSelection(
                                "uid = ? and category = ?",
                                new String[] { String.valueOf(uid), keys[count] });
                            break;
                        case TYPE_STATUS:
                            builder.withSelection(
                                "uid = ? and status = ?",
                                new String[] { String.valueOf(uid), keys[count] });
                            break;
                    }
                    builder.withValues(valueses[count]);
                    count++;
                    operationList.add(builder.build());
                }
            }
            try {
                ContentProviderResult[] result = context.getContentResolver().applyBatch("com.cn.saas.localim.provider",operationList);
                // Per-operation counts are checked only when logging is on. A zero count means the
                // selection matched no row; it is reported but not retried.
                if (LogX.isLoggable() && result != null
                        && result.length != 0) {
                    int length2 = result.length;
                    for (int i = 0; i < length2; i++) {
                        if (result[i] == null
                                || result[i].count == 0) {
                            LogX.d(TAG, "keyId = " + keys[i]
                                    + " is not update successful");
                        }
                    }
                }
            }
            catch (RemoteException e) {
                LogX.e(TAG,""+e.toString());
            }
            catch (OperationApplicationException e) {
                LogX.e(TAG,""+e.toString());
            }
            catch (Exception e) {
                LogX.e(TAG,""+e.toString());
            }
        }

    }

    /**
     * Immutable holder for one row of getAllJIDExceptRecommendFrdList: jid, display name and
     * version, where the version is 0 when the local photo is missing.
     */
    public static class JidWithVersion
    {
        private final String jid;
        private final String name;
        private final long version;
        
        public JidWithVersion( String jid, String name, long version ) {
            this.jid = jid;
            this.name = name;
            this.version = version;
        }
        
        /**
         * Accepts the version as text and converts it with MessageData.safeParseLong before
         * delegating to the long constructor.
         */
        public JidWithVersion( String jid, String name,String version ) {
        	this(
        			jid,
        			name,
        			MessageData.safeParseLong( version ));
        }
        
        public String getJID() {
            return jid;
        }
        
        public String getName() {
            return name;
        }
        
        public long getVersion() {
            return version;
        }
    }

}
