/*
 * Stores and reads local records for meeting-room members, contact groups and their members, and
 * group files, mostly through the content resolver and partly through raw SQL on the members and
 * meeting tables. Meeting-room members are also kept in the static mCachedRooms cache, keyed first
 * by room jid and then by member jid. getAllMembers fills a room's map from the database on first
 * use, and the member write paths write the database first and then patch that live map;
 * deleteAllMembers drops the whole room entry instead. Insert paths first query each row's
 * existence and skip rows already stored, then send inserts through applyBatch in chunks of up to
 * OPERATION_COUNT. Instance methods are reached through the lazily created singleton, and
 * searchPeopleInRoom leaves its result in the member field, which getMember and getNameOfMember
 * read.
 */
package com.mivaro.snmessenger.database.operation;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.request.ContactGroupInfo;
import com.mivaro.snmessenger.database.open.SNIMDatabaseHelper;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.model.SNLocalIMDatabaseConfig;
import com.mivaro.snmessenger.obj.DataBaseHelper;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OperationMembers {
    /**
     * Log tag for the contact-group existence checks and deletes; FILETAG below tags the
     * group-file lookup and TAG covers everything else.
     */
    private static final String CONTACTGROUPTAG = "ContactGroupTag";

    private static final String FILETAG = "FileTag";

    /**
     * 多次操作，每次的数量
     */
    private static final int OPERATION_COUNT = 200;

    private static final String TAG = "OperationMembers";

    /**
     * Column indexes into the projections below, so for QUERY_MEMBERS_LIST_INFO_PROJECTION index 0
     * reads jid, 1 name, 2 local_photo_path and 3 remote_photo_path.
     */
    private static final int NUMBER_0 = 0;
    private static final int NUMBER_1 = 1;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_3 = 3;

    /**
     * 会议所有成员缓存
     */
    private static ConcurrentHashMap<String, HashMap<String, MeetingMembersEntity>> mCachedRooms =
            new ConcurrentHashMap<String, HashMap<String, MeetingMembersEntity>>();

    /**
     * The column order here must match the NUMBER_0 to NUMBER_3 reads in checkMemberInDB and
     * getAllMembers; reordering it would put the wrong values into the name, jid and photo path
     * fields.
     */
    private static final String[] QUERY_MEMBERS_LIST_INFO_PROJECTION =
            new String[] {"jid", "name", "local_photo_path", "remote_photo_path" };

    /**
     * getAllContactGroupsAndMembers reads these four columns by position; the existence checks
     * only count the rows.
     */
    private static final String[] QUERY_CONTACT_GROUPS_LIST_INFO_PROJECTION =
            new String[] {"cgid", "cgname", "cgcount", "cgname_sortkey" };

    /**
     * getContactGroupMembers reads only index 1, the cgmemberjid column; cgid is fetched but not
     * read.
     */
    private static final String[] QUERY_CONTACT_GROUP_MEMBERS_LIST_INFO_PROJECTION =
            new String[] {"cgid", "cgmemberjid" };

    /**
     * Created on the first getOperationMembersInstance call and reused after that.
     */
    private static OperationMembers mOperationMembers = null;

    /**
     * queryFile reads index 0 of this single-column projection; checkFileInDB only counts rows.
     */
    private static final String[] QUERY_GROUP_FILE_PATH_PROJECTION =
            new String[] {"file_local_path" };

    /**
     * Used by the instance methods for inserts, updates, deletes and applyBatch; the static
     * methods call SnApp.getAppContext() directly.
     */
    private Context mContext = null;

    /**
     * Result slot of the latest searchPeopleInRoom call: either the cached entity for the member
     * or the cleared memberEmpty placeholder.
     */
    private MeetingMembersEntity member = null;

    /**
     * Shared placeholder handed out on every failed search; it is cleared each time, so a caller
     * still holding it from an earlier miss sees it reset again.
     */
    private final MeetingMembersEntity memberEmpty = new MeetingMembersEntity();

    /**
     * 构造函数
     * @param context:参数context
     */
    private OperationMembers(Context context) {
        // The passed context is not kept; resolver calls go through the application context
        // whatever the caller passes in.
        mContext = SnApp.getAppContext();
        // Starts as an empty entity, so getMember returns a non-null value even before any search
        // has run.
        member = new MeetingMembersEntity();
    }

    /**
     * 函数描述:批量删除会议成员信息
     * @howto batchDeleteMemberInfos
     * @param rjid 会议jid
     * @param members 会议成员信息
     */
    private void batchDeleteMemberInfos(String rjid, List<MeetingMembersEntity> members) {
        // Builds one delete per member that matches both the room jid and the member jid, and
        // sends them all in a single applyBatch without the OPERATION_COUNT chunking used by the
        // inserts.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int myCount = members.size();
        for (int i = 0; i < myCount; ++i) {
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newDelete(SNLocalIMDatabaseConfig.Members.CONTENT_URI);
            // String.valueOf turns a null rjid or jid into the text "null", so the selection never
            // gets a null bind argument.
            builder.withSelection("rjid = ? and jid = ?", new String[] {String.valueOf(rjid), String.valueOf(members.get(i).getJid()) });
            operations.add(builder.build());
        }
        try {
            // Failures are only logged, so the caller cannot tell whether the rows were removed;
            // deleteSomeMembers still edits the cache afterwards.
            mContext.getContentResolver().applyBatch("com.cn.saas.localim.provider", operations);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * 函数描述:批量添加通讯录群组信息
     * @howto batchInsertContactGroupInfos
     * @param myValuesList 插入数据
     */
    private void batchInsertContactGroupInfos(List<ContentValues> myValuesList) {
        // Splits the values into chunks of at most OPERATION_COUNT. For example, 450 values give
        // chunks of 200, 200 and 50 in three applyBatch calls. In the last chunk the inner loop
        // still runs 200 steps but adds only while myIndex is below myCount, and the overshoot of
        // myIndex ends the while loop. An empty list makes no call.
        int myCount = myValuesList.size();
        int myIndex = 0;
        while (myIndex < myCount) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // The index advances on every step, including steps past the end, which is what
            // guarantees the outer loop terminates.
            for (int i = 0; i < OPERATION_COUNT; ++i) {
                if (myIndex < myCount) {
                    ContentProviderOperation.Builder builder =
                            ContentProviderOperation.newInsert(SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI);
                    builder.withValues(myValuesList.get(myIndex));
                    operations.add(builder.build());
                }
                myIndex++;
            }

            try {
                // Each chunk is applied on its own; an exception in one chunk is logged and the
                // loop moves on to the next, so chunks that were already applied are not undone.
                mContext.getContentResolver().applyBatch("com.cn.saas.localim.provider", operations);
            } catch (RemoteException e) {
                LogX.e(TAG, e.toString());
            } catch (OperationApplicationException e) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    /**
     * 函数描述:批量添加通讯录群组成员信息
     * @howto batchInsertContactGroupMemberInfos
     * @param myValuesList 插入数据
     */
    private void batchInsertContactGroupMemberInfos(List<ContentValues> myValuesList) {
        // Same chunking as batchInsertContactGroupInfos: chunks of at most OPERATION_COUNT insert
        // operations, one applyBatch call per chunk, with errors logged per chunk.
        int myCount = myValuesList.size();
        int index = 0;
        while (index < myCount) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < OPERATION_COUNT; i++) {
                if (index < myCount) {
                    ContentProviderOperation.Builder builder =
                            ContentProviderOperation.newInsert(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI);
                    builder.withValues(myValuesList.get(index));
                    operations.add(builder.build());
                }
                index++;
            }
            try {
                mContext.getContentResolver().applyBatch("com.cn.saas.localim.provider", operations);
            } catch (RemoteException e) {
                LogX.e(TAG, e.toString());
            } catch (OperationApplicationException e) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    /**
     * 函数描述:批量添加个人会议通讯录信息
     * @howto batchInsertMemberInfos
     * @param myValuesList 插入数据
     */
    private void batchInsertMemberInfos(List<ContentValues> myValuesList) {
        // Same chunking again, for meeting-member rows; prepareMembers has already dropped members
        // whose room and jid pair exists in the database.
        int myCount = myValuesList.size();
        int index = 0;
        while (index < myCount) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < OPERATION_COUNT; i++) {
                if (index < myCount) {
                    ContentProviderOperation.Builder builder =
                            ContentProviderOperation.newInsert(SNLocalIMDatabaseConfig.Members.CONTENT_URI);
                    builder.withValues(myValuesList.get(index));
                    operations.add(builder.build());
                }
                index++;
            }
            try {
                mContext.getContentResolver().applyBatch("com.cn.saas.localim.provider", operations);
            } catch (RemoteException e) {
                LogX.e(TAG, e.toString());
            } catch (OperationApplicationException e) {
                LogX.e(TAG, e.toString());
            }
        }
    }

    /**
     * 检查DB中是否已经存在该file 操作群共享文件DB表
     * @param rjid 会议jid
     * @param fileid 文件ID
     * @return false if DB has no that file, true if DB has that file
     */
    private boolean checkFileInDB(String rjid, String fileid) // NOPMD
    {
        // Returns true only when a group-file row with the same rjid and file_id exists. An empty
        // rjid or file id returns false without querying, and addFile reads false as "not stored
        // yet".
        boolean res = false;
        if (TextUtils.isEmpty(fileid) || TextUtils.isEmpty(rjid)) {
            if (LogX.isLoggable()) {
                LogX.w(FILETAG, "checkFileInDB --->FileID or rjid is null ");
            }
        } else {
            Cursor cursor =
                    SnApp.getAppContext()
                            .getContentResolver()
                            .query(SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI,
                                    QUERY_GROUP_FILE_PATH_PROJECTION,
                                    "rjid = ? and file_id = ? ",
                                    new String[] {rjid, fileid }, null);
            try {
                // A null cursor makes getCount throw; the catch below logs it and res stays false.
                if (cursor.getCount() > 0) {
                    if (LogX.isLoggable()) {
                        LogX.d(FILETAG, "checkFileInDB --->successed!!!! Find fileid = "
                                + fileid);
                    }
                    res = true;
                } else {
                    if (LogX.isLoggable()) {
                        LogX.d(FILETAG, "checkFileInDB --->failed!!!! Didn't find fileid = "
                                + fileid);
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "checkFileInDB error : " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return res;
    }

    /**
     * 检查DB中是否已经存在该通讯录群组
     */
    private static boolean checkGroupIDInDB(ContactGroupInfo contactGroupInfo) // NOPMD
    {
        // Looks for a contact-group row with the group's cgid under the current user id. A null
        // info or empty group id returns false before any query; the group name is used only in
        // the log lines, so it is defaulted to an empty string.
        boolean res = false;

        if (contactGroupInfo == null) {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "Error, checkGroupIDInDB --->ContactGroupInfo is null");
            }
            return false;
        }

        String gid = contactGroupInfo.getGroupID();
        if (TextUtils.isEmpty(gid)) {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "checkGroupIDInDB --->failed, GroupID is null");
            }
            return false;
        }

        // Contact-group rows are scoped per user, so the same cgid stored under another uid does
        // not count as present.
        int uid = UserUtils.currentUserID();

        String name = contactGroupInfo.getGroupName();
        if (TextUtils.isEmpty(name)) {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "checkGroupIDInDB --->ContactGroup name is null ");
            }
            name = "";
        }
        Cursor cursor =
                SnApp.getAppContext()
                        .getContentResolver()
                        .query(SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI,
                                QUERY_CONTACT_GROUPS_LIST_INFO_PROJECTION,
                                "cgid = ? and uid = ? ",
                                new String[] { gid, String.valueOf(uid) }, null);

        try {
            // Zero rows gives false; a null cursor throws inside the try and also ends with false.
            if (cursor.getCount() <= 0) {
                if (LogX.isLoggable()) {
                    LogX.d(CONTACTGROUPTAG, "checkGroupIDInDB --->failed!!!! Didn't find name = "
                            + name);
                }
            } else {
                if (LogX.isLoggable()) {
                    LogX.d(CONTACTGROUPTAG, "checkGroupIDInDB --->successed!!!! name = "
                            + name);
                }
                res = true;
            }
        } catch (Exception e) {
            LogX.e(CONTACTGROUPTAG, "checkGroupIDInDB error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * 检测一个群成员是否已在DB表中存在
     */
    private static boolean checkGroupMemberInDB(String gid, String mjid) // NOPMD
    {
        // Checks for one membership row that matches cgid, the current user id and the member jid;
        // either id being empty returns false without querying.
        boolean res = false;
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(mjid)) {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "checkGroupIDInDB --->roomjid or GroupID is null");
            }
        } else {
            int uid = UserUtils.currentUserID();

            Cursor cursor =
                    SnApp.getAppContext()
                            .getContentResolver()
                            .query(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                                    QUERY_CONTACT_GROUP_MEMBERS_LIST_INFO_PROJECTION,
                                    "cgid = ? and uid = ? and cgmemberjid = ? ",
                                    new String[] { gid, String.valueOf(uid), mjid }, null);
            try {
                if (cursor.getCount() > 0) {
                    if (LogX.isLoggable()) {
                        LogX.d(CONTACTGROUPTAG, "checkGroupIDInDB --->successed!!!! jid = "
                                + mjid);
                    }
                    res = true;
                } else {
                    if (LogX.isLoggable()) {
                        LogX.d(CONTACTGROUPTAG, "checkGroupIDInDB --->failed!!!! Didn't find jid = "
                                + mjid);
                    }
                }
            } catch (Exception e) {
                LogX.e(CONTACTGROUPTAG, "checkGroupIDInDB error : " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return res;
    }

    /**
     * 函数描述:检查 Meeting Member 是否存在DB中
     * @howto checkMemberInDB
     * @param rjid 会议jid
     * @param mjid 会议成员jid
     * @return MeetingMembersEntity
     */
    public static MeetingMembersEntity checkMemberInDB(String rjid, String mjid) // NOPMD
    {

        // Reads straight from the database, not from mCachedRooms. It returns an entity built from
        // the matching row, or null when there is no row, when the query fails or when either jid
        // is empty. If several rows match, each pass of the loop replaces entity, so the last row
        // wins.
        MeetingMembersEntity entity = null;
        if (TextUtils.isEmpty(mjid) || TextUtils.isEmpty(rjid)) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "checkMemberInDB --->mjid or rjid is null ");
            }
        } else {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "Begin----checkMemberInDB --->check this memeber jid---> " + mjid
                        + "--in the room jid-->" + rjid);
            }
            Cursor cursor =
                    SnApp.getAppContext()
                            .getContentResolver()
                            .query(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                                    QUERY_MEMBERS_LIST_INFO_PROJECTION,
                                    "rjid = ? and jid = ? ", new String[] {rjid, mjid }, null);
            try {
                if (cursor.getCount() > 0) {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // The column positions follow QUERY_MEMBERS_LIST_INFO_PROJECTION,
                            // while the constructor takes name first and jid second.
                            String jid = cursor.getString(NUMBER_0);
                            String name = cursor.getString(NUMBER_1);
                            String photoLoPa = cursor.getString(NUMBER_2);
                            String remotephotoLoPa = cursor.getString(NUMBER_3);
                            entity =
                                    new MeetingMembersEntity(name, jid, photoLoPa, remotephotoLoPa);
                            if (LogX.isLoggable()) {
                                LogX.d(TAG, "---checkMemberInDB --->Success!!!!" + " ---- name--->"
                                        + name);
                            }
                        } while (cursor.moveToNext());
                    }
                } else {
                    if (LogX.isLoggable()) {
                        LogX.d(TAG, "---checkMemberInDB --->Failure!!!!");
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "checkMemberInDB error : " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entity;
    }

    /**
     * @param exceptRoomJids 所有的群JID
     */
    public static void cleanUselessMembersData(List<String> exceptRoomJids) {
        // Deletes member rows whose rjid is null or differs from every room in the list. For
        // example, ["a","b"] builds "rjid is null or (rjid <> ? and rjid <> ? )" with the
        // arguments a and b, so only rows of rooms a and b survive. A null or empty list returns
        // at once, so it never empties the table.
        if (exceptRoomJids == null || exceptRoomJids.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Each room adds one "rjid <> ?" term joined by "and", and bindArgs keeps the matching
        // argument in the same order.
        sb.append("rjid").append(" is null or (");

        List<String> bindArgs = new ArrayList<String>();
        boolean first = true;
        for (String mrjid : exceptRoomJids) {
            if (first) {
                first = false;
            } else {
                sb.append(" and ");
            }

            sb.append("rjid").append(" <> ?");
            bindArgs.add(String.valueOf(mrjid));
        }
        sb.append(" ) ");
        // Raw SQL on the members table that bypasses the content provider; mCachedRooms is not
        // touched, so rooms already cached keep their entries until they are reloaded.
        String sql = "delete from members where " + sb;

        // A new helper is opened just for this delete. SQLiteOpenHelper's getReadableDatabase
        // normally hands back a writable connection, which the execSQL delete needs.
        SQLiteDatabase db =
                new SNIMDatabaseHelper(SnApp.getAppContext())
                        .getReadableDatabase();
        db.execSQL(sql, bindArgs.toArray());
        db.close();
    }

    /**
     * 函数描述:获取当前用户的所有通讯录群组及其成员
     * @howto getAllContactGroupsAndMembers
     * @return ContactGroupInfo
     */
    public static List<ContactGroupInfo> getAllContactGroupsAndMembers() { // NOPMD
        // All group and member queries below are filtered by this uid, so only the current user's
        // groups come back.
        int uid = OperationUser
                        .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        List<String> memberList;

        List<ContactGroupInfo> contactGroups = new ArrayList<ContactGroupInfo>();

        // A fixed "ONLINE" group with count 0 and no member jids always comes first, so the
        // returned list has at least one entry even when the query fails.
        ContactGroupInfo contactGroupInfo =
                new ContactGroupInfo("ONLINE", "当前在线", 0);
        contactGroups.add(contactGroupInfo);

        // This runs one query for the groups, then one more query per group inside the loop to
        // fetch its member jids.
        Cursor cursor =
                SnApp.getAppContext()
                        .getContentResolver()
                        .query(SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI,
                                QUERY_CONTACT_GROUPS_LIST_INFO_PROJECTION,
                                "uid = ?",
                                new String[] { String.valueOf(uid) }, null);
        try {

            // 得到所有的通讯录群组
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String gid = cursor.getString(NUMBER_0);
                    String gname = cursor.getString(NUMBER_1);
                    int gcount = cursor.getInt(NUMBER_2);
                    String gNameSortKey = cursor.getString(NUMBER_3);
                    // The variable is reused: each group gets a new object, so the ONLINE entry
                    // already added is not changed.
                    contactGroupInfo = new ContactGroupInfo(gid, gname, gcount);

                    // 根据群组的gid 寻找所有群成员
                    memberList = getContactGroupMembers(gid, uid);
                    // The sort key is set separately because the three-argument constructor does
                    // not take it.
                    contactGroupInfo.setMemberJids(memberList);
                    contactGroupInfo.setGroupNameSortKey(gNameSortKey);
                    contactGroups.add(contactGroupInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception part way through is only logged; the groups added before it are still
            // returned.
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactGroups;
    }

    /**
     * @param rjid 会议JID
     * @return List<MeetingMembersEntity>
     */
    public static List<MeetingMembersEntity> getAllMembers(String rjid) {
        // Cache first: when the room is cached, a new list of the cached entities is returned, in
        // HashMap order and not database order. Otherwise the rows are queried, and the room is
        // cached only if at least one row came back. An empty room is therefore never cached and
        // is queried again on every call.
        Cursor cursor = null;
        List<MeetingMembersEntity> reMemberEntities = new ArrayList<MeetingMembersEntity>();
        // The check, the load and the put happen under one lock, so two threads cannot both load
        // the same room. getCachedMembers calls this method while already holding the lock, which
        // works because Java monitors are reentrant.
        synchronized (mCachedRooms) {
            // A null rjid reaches ConcurrentHashMap.get, which rejects null keys, and the
            // resulting exception is not caught here.
            HashMap<String, MeetingMembersEntity> hashMap = mCachedRooms.get(rjid);
            if (hashMap != null) {
                Iterator<MeetingMembersEntity> meetings = hashMap.values().iterator();
                while (meetings.hasNext()) {
                    MeetingMembersEntity entity =
                            meetings.next();
                    reMemberEntities.add(entity);
                }

                return reMemberEntities;
            }

            // A null or non-matching rjid still goes through String.valueOf, so the query compares
            // against the text "null".
            hashMap = new HashMap<String, MeetingMembersEntity>();
            cursor =
                    SnApp.getAppContext()
                            .getContentResolver()
                            .query(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                                    QUERY_MEMBERS_LIST_INFO_PROJECTION,
                                    "rjid = ?",
                                    new String[] { String.valueOf(rjid) }, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String jid = cursor.getString(NUMBER_0);
                        String name = cursor.getString(NUMBER_1);
                        String photoLoPa = cursor.getString(NUMBER_2);
                        String remotephotoLoPa = cursor.getString(NUMBER_3);
                        MeetingMembersEntity entity =
                                new MeetingMembersEntity(name, jid, photoLoPa, remotephotoLoPa);
                        reMemberEntities.add(entity);
                        // If two rows share a jid, the returned list keeps both while the map
                        // keeps only the later one.
                        hashMap.put(jid, entity);
                    } while (cursor.moveToNext());

                    // The put happens only after every row has been read; an exception part way
                    // leaves the room uncached, while the list returned still holds the rows read
                    // before the failure.
                    mCachedRooms.put(rjid, hashMap);
                }
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return reMemberEntities;
    }

    /**
     * 函数描述:获取会议成员缓存，缓存中没有时从数据库加载
     * @howto getCachedMembers
     * @param rjid 房间jid
     * @return HashMap<String, MeetingMembersEntity>
     */
    private static HashMap<String, MeetingMembersEntity> getCachedMembers(String rjid) {
        // Returns the live cached map itself, so callers change the cache by changing it. The
        // result is null when the room has no member rows in the database.
        synchronized (mCachedRooms) {
            HashMap<String, MeetingMembersEntity> hashMap = mCachedRooms.get(rjid);
            // The lock is already held when getAllMembers takes it again; that call fills
            // mCachedRooms, and the map is then read back from it.
            if (hashMap == null) {
                getAllMembers(rjid);
                hashMap = mCachedRooms.get(rjid);
            }
            return hashMap;
        }
    }

    /**
     * 函数描述:获取一个满足要求的群中的所有成员
     * @param gid 指定一个群ID
     * @param uid 指定当前用户
     */
    private static List<String> getContactGroupMembers(String gid, int uid) {
        // Returns member jids in cursor order; the list is empty when there are none or when the
        // query fails.
        Cursor cursor = null;
        List<String> memberJidList = new ArrayList<String>();
        cursor =
                SnApp.getAppContext()
                        .getContentResolver()
                        .query(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                                QUERY_CONTACT_GROUP_MEMBERS_LIST_INFO_PROJECTION,
                                "cgid = ? and uid = ? ",
                                new String[] { gid, String.valueOf(uid) }, null);
        try {

            // 得到满足要求的所有群成员
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Index 1 is cgmemberjid in QUERY_CONTACT_GROUP_MEMBERS_LIST_INFO_PROJECTION.
                    String memberJid = cursor.getString(NUMBER_1);
                    memberJidList.add(memberJid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return memberJidList;
    }

    /**
     * 函数描述:获取单例模式
     * @return OperationMembers
     */
    public static OperationMembers getOperationMembersInstance(Context context) {
        // The instance is created without any lock on the first call; the constructor does not use
        // the context, so every call gets the same instance whatever it passes.
        if (null == mOperationMembers) {
            mOperationMembers = new OperationMembers(context);
        }
        return mOperationMembers;
    }

    /**
     * prepare contact group members data for insert to database
     * @param contactGroupInfo
     * @return
     */
    private static List<ContentValues> prepareContactGroupMembers(ContactGroupInfo contactGroupInfo) {
        // The caller has already checked that getMemberJids is not null. One existence query runs
        // for each jid, and only missing memberships become rows. Because nothing is inserted
        // until later, a jid repeated within the list passes the check both times.
        List<String> memberJids = contactGroupInfo.getMemberJids();
        int size = memberJids.size();
        List<ContentValues> myValuesList = new ArrayList<ContentValues>();
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        // The uid stored in each row comes from OperationUser, while checkGroupMemberInDB filters
        // by UserUtils.currentUserID().
        for (int i = 0; i < size; i++) {
            // 如果不在数据库中才加入
            if (!checkGroupMemberInDB(contactGroupInfo.getGroupID(), memberJids.get(i))) {
                ContentValues contactGroupMember = new ContentValues();
                contactGroupMember.put("cgid", contactGroupInfo.getGroupID());
                contactGroupMember.put("uid", uid);
                contactGroupMember.put("cgmemberjid", memberJids.get(i));
                myValuesList.add(contactGroupMember);
            }
        }
        return myValuesList;
    }

    /**
     * prepare contact group data for insert to database
     * @param contactGroups
     * @return
     */
    private static List<ContentValues> prepareContactGroups(List<ContactGroupInfo> contactGroups) {
        // Builds rows only for groups that checkGroupIDInDB does not find; unlike addContactGroup,
        // these rows carry no cgname_sortkey value.
        int size = contactGroups.size();
        List<ContentValues> myValuesList = new ArrayList<ContentValues>();
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        // Each group in the list costs one existence query before its row is built.
        for (int i = 0; i < size; i++) {
            // 如果不在数据库中才加入
            if (!checkGroupIDInDB(contactGroups.get(i))) {
                ContentValues contactGroup = new ContentValues();
                contactGroup.put("cgid", contactGroups.get(i)
                        .getGroupID());
                contactGroup.put("uid", uid);
                contactGroup.put("cgname", contactGroups.get(i)
                        .getGroupName());
                contactGroup.put("cgcount", contactGroups.get(i)
                        .getGroupCount());
                myValuesList.add(contactGroup);
            }
        }

        return myValuesList;
    }

    /**
     * @param rjid 会议jid
     * @param members 会议成员集合
     * @return 需要插入的会议成员集合
     */
    private static List<ContentValues> prepareMembers(String rjid, List<MeetingMembersEntity> members) {
        List<ContentValues> valuesList = new CopyOnWriteArrayList<ContentValues>();
        // Existence is checked with one database query per member through checkMemberInDB, not
        // against the cache; members already stored are only logged.
        for (MeetingMembersEntity memberEntity : members) {
            // 如果不在数据库中才加入
            if (checkMemberInDB(rjid, memberEntity.getJid()) == null) {
                LogX.d(TAG, "addSomeMembers()" + "----name-->" + memberEntity.getName()
                        + "---room Jid-->" + rjid);
                ContentValues meetingMember = new ContentValues();
                meetingMember.put("local_photo_path",
                        memberEntity.getLocalPhotoPath());
                meetingMember.put("remote_photo_path",
                        memberEntity.getRemotePhotoPath());
                meetingMember.put("name", memberEntity.getName());
                meetingMember.put("jid", memberEntity.getJid());
                meetingMember.put("rjid", rjid);
                valuesList.add(meetingMember);
            } else {
                LogX.d(TAG, "addSomeMembers()" + "---already exist---name-->"
                        + memberEntity.getName() + "---room Jid-->" + rjid);
            }
        }
        return valuesList;
    }

    /**
     * 函数描述:查找一个字符串所在群中的名字
     * @howto searchKeyStringInGroup
     * @param key 查找字符串key
     * @return Map<String, ArrayList<String>>
     */
    public static Map<String, ArrayList<String>> searchKeyStringInGroup(String key) {
        // Returns a map from room jid to matching member names. The first query adds an empty list
        // for every meeting whose name contains key. The second query adds the names of members
        // whose name contains key, grouped by room. For example, key "li" with meeting A named
        // "Lin" and member "Li" in room B gives {A: [], B: [Li]}. Any exception clears the map, so
        // the result is then empty.
        SQLiteDatabase dbmeetings = null;
        SQLiteDatabase dbmembers = null;

        HashMap<String, ArrayList<String>> reCruitments = new HashMap<String, ArrayList<String>>();

        LogX.d(TAG, "searchKeyStringInGroup ---!!!! ");

        Cursor cursornew = null;
        Cursor cursor = null;
        String sql1 = null;
        // The meeting data and the members table live in separate databases, opened through two
        // different helpers.
        dbmeetings =
                DataBaseHelper.getHelper(SnApp.getAppContext()).getReadableDatabase();
        dbmembers =
                SNIMDatabaseHelper.getInstance(SnApp.getAppContext()).getReadableDatabase();

        // The key is passed as a bind argument, wrapped in % on both sides, so any % or _ inside
        // it still works as a LIKE wildcard. A null key becomes "%null%".
        String[] likeArgs = new String[] {"%" + key + "%" };

        try {

            // Grouping by room returns one row per meeting, so each room appears once no matter
            // how many meetings match.
            sql1 = "select d.mRoomJID , d.mName FROM meetingdata d WHERE d.mName like ? group by d.mRoomJID";
            cursornew = dbmeetings.rawQuery(sql1, likeArgs);

            if (cursornew != null && cursornew.moveToFirst()) {
                do {
                    String rjid = cursornew.getString(NUMBER_0);
                    String rname = cursornew.getString(NUMBER_1);
                    LogX.d(TAG, "searchKeyStringInGroup" + "--->" + rjid);
                    LogX.d(TAG, "searchKeyStringInGroup" + "--->" + rname);
                    ArrayList<String> names = new ArrayList<String>();
                    reCruitments.put(rjid, names);
                } while (cursornew.moveToNext());
            }

            // Grouping by rjid keeps one row per room, so this query adds at most one matching
            // name to each room's list.
            String sql2 = "select  m.name , m.rjid FROM members m WHERE m.name like ? group by m.rjid";

            cursor = dbmembers.rawQuery(sql2, likeArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String rjid = cursor.getString(NUMBER_1);
                    String name = cursor.getString(NUMBER_0);
                    LogX.d(TAG, "searchKeyStringInGroup2" + "---name--->" + name + "---room-->"
                            + rjid);
                    // Rooms found by the meeting query already hold an empty list, and the member
                    // name is appended to it.
                    if (reCruitments.containsKey(rjid)) {
                        reCruitments.get(rjid).add(name);
                    } else {
                        ArrayList<String> names = new ArrayList<String>();
                        names.add(name);
                        reCruitments.put(rjid, names);
                    }
                } while (cursor.moveToNext());

            }

            LogX.d(TAG, "searchKeyStringInGroup" + "--results--->" + reCruitments.toString());
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
            reCruitments.clear();
        } finally {

            // Only the cursors are closed; both database handles stay open.
            if (cursornew != null) {
                cursornew.close();
            }
            if (cursor != null) {
                cursor.close();
            }

        }

        return reCruitments; // NOPMD
    }

    private static void updateMember(MeetingMembersEntity memberEntity, String rjid,
            boolean flag, Context context) {
        // All five columns are written, so an update replaces the stored photo paths and name with
        // the entity's values, including null values.
        ContentValues meetingMember = new ContentValues();
        meetingMember.put("local_photo_path",
                memberEntity.getLocalPhotoPath());
        meetingMember.put("remote_photo_path",
                memberEntity.getRemotePhotoPath());
        meetingMember.put("jid", memberEntity.getJid());
        meetingMember.put("name", memberEntity.getName());
        meetingMember.put("rjid", rjid);

        // flag true updates the row that matches jid and rjid; false inserts a new row without
        // checking for an existing one.
        if (flag) {
            context.getContentResolver().update(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                    meetingMember,
                    "jid= ? and rjid = ? ",
                    new String[] {memberEntity.getJid(), rjid });
        } else {
            context.getContentResolver().insert(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                    meetingMember);
        }

        // This runs after the write, so a room that was not cached is loaded here with the written
        // row already in it, and the put then swaps in the passed entity object.
        HashMap<String, MeetingMembersEntity> memeberMap = getCachedMembers(rjid);
        if (memeberMap != null) {
            memeberMap.put(memberEntity.getJid(), memberEntity);
        }
    }

    /**
     * 函数描述:更新会议所有成员信息
     * @howto updateOfMembers
     * @param context 上下文
     * @param roomJid 会议jid
     * @param members 会议所有成员
     */
    public static void updateOfMembers(Context context, String roomJid,
            List<MeetingMembersEntity> members) {
        // Syncs a room to the given member list, using MeetingData's view of the room as the old
        // state. Old members missing from the new list are deleted; each new member is updated if
        // its jid was among the old members and inserted otherwise. For example, old {a,b} and new
        // {b,c} deletes a, updates b and inserts c. Nothing happens when MeetingData or its member
        // list is null.
        MeetingData meetingData = MeetingData.getMeetingData(roomJid);
        if (meetingData != null) {
            List<MeetingMembersEntity> allMembers =
                    meetingData.getMembersOfMeetingRoom(roomJid);
            if (allMembers != null) {
                for (MeetingMembersEntity memberEntity : allMembers) {
                    // The jid match is a linear scan, so the two passes cost old size times new
                    // size comparisons.
                    boolean deleteFlag = true;
                    for (MeetingMembersEntity newmemberEntity : members) {
                        if (TextUtils.equals(memberEntity.getJid(), newmemberEntity.getJid())) {
                            deleteFlag = false;
                            break;
                        }
                    }
                    if (deleteFlag) {
                        // deleteMember checks the database again, so an old member that
                        // MeetingData knows but the database lacks is only logged.
                        getOperationMembersInstance(context).deleteMember(
                                roomJid, memberEntity.getJid());
                    }
                }

                // A jid repeated in members is written twice, once for each occurrence.
                for (MeetingMembersEntity newmemberEntity : members) {
                    boolean updateFlag = false;
                    for (MeetingMembersEntity memberEntity : allMembers) {
                        if (TextUtils.equals(memberEntity.getJid(),
                                newmemberEntity.getJid())) {
                            updateFlag = true;
                            break;
                        }
                    }
                    updateMember(newmemberEntity, roomJid, updateFlag, context);
                }
            }
        }

    }

    /**
     * 批量添加通讯录群组成员
     * @param contactGroupInfo
     */
    public void addAllContactGroupMembers(ContactGroupInfo contactGroupInfo) {
        // Guards the null cases that prepareContactGroupMembers would otherwise hit when it reads
        // the member list.
        if (contactGroupInfo == null || contactGroupInfo.getMemberJids() == null) {
            return;
        }

        // 批量插入数据库
        batchInsertContactGroupMemberInfos(prepareContactGroupMembers(contactGroupInfo));
    }

    /**
     * 批量添加通讯录群组
     * @param listContactGroups 要添加通讯录群组
     */
    public void addAllContactGroups(List<ContactGroupInfo> listContactGroups) {

        // An empty list returns before any existence query runs.
        if (listContactGroups == null || listContactGroups.isEmpty()) {
            return;
        }
        // 批量插入数据
        batchInsertContactGroupInfos(prepareContactGroups(listContactGroups));
    }

    /**
     * 在通讯录中添加一个群组
     * @param mContactGroupInfo 要添加的群组
     * @return true if 在为将该群加入DB, false 如果该群已经存在DB中
     */
    public boolean addContactGroup(ContactGroupInfo mContactGroupInfo) {
        boolean res = false;
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();

        // 如果不在数据库中才加入
        if (!checkGroupIDInDB(mContactGroupInfo)) {
            // Unlike prepareContactGroups, this path also stores the name sort key. It is reached
            // only when checkGroupIDInDB found no row for the current user.
            ContentValues contactGroup = new ContentValues();
            contactGroup.put("cgid",
                    mContactGroupInfo.getGroupID());
            contactGroup.put("uid", uid);
            contactGroup.put("cgname",
                    mContactGroupInfo.getGroupName());
            contactGroup.put("cgcount",
                    mContactGroupInfo.getGroupCount());
            contactGroup.put("cgname_sortkey",
                    mContactGroupInfo.getGroupNameSortKey());

            // The insert's result is not checked, so true below means the insert was sent, not
            // that a row was confirmed.
            mContext.getContentResolver().insert(
                    SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI,
                    contactGroup);
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    /**
     * 添加一个通讯录群成员
     */
    public boolean addContactGroupMember(String gid, String mjid) {
        // Returns true when the membership was missing and an insert was sent, false when a
        // matching row exists or either id is empty.
        boolean res = false;
        // 如果不在数据库中才加入
        if (!checkGroupMemberInDB(gid, mjid)) {
            ContentValues contactGroupMember = new ContentValues();
            int uid = OperationUser
                    .getOperationUserInstance(SnApp.getAppContext())
                    .getCurrentUserId();
            contactGroupMember.put("cgid", gid);
            contactGroupMember.put("uid", uid);
            contactGroupMember.put("cgmemberjid", mjid);

            mContext.getContentResolver().insert(
                    SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                    contactGroupMember);

            res = true;
        } else {
            res = false;
        }

        return res;
    }

    /**
     * Checks each jid against the database with the caller's uid and sends all inserts in one
     * applyBatch, not in OPERATION_COUNT chunks. When every jid already exists, an empty batch is
     * still applied.
     */
    public void addContactGroupMembers(String gid, List<String> mjids) {
        if (mjids == null || mjids.isEmpty()) {
            return;
        }

        // This uid is used both for the existence check and for the stored rows, so the two always
        // agree.
        int uid = UserUtils.currentUserID();

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        int size = mjids.size();
        for (int i = 0; i < size; i++) {
            String jid = mjids.get(i);
            if (!checkContactGroupMemberInDB(gid, jid, uid)) {
                if (LogX.isLoggable()) {
                    LogX.w(TAG, "addContactGroupMembers" + "---gid --->" + gid + "---jid-->"
                            + jid);
                }
                ContentValues contactGroupMembers = new ContentValues();
                contactGroupMembers.put("cgid", gid);
                contactGroupMembers.put("cgmemberjid", jid);
                contactGroupMembers.put("uid", uid);

                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI);
                builder.withValues(contactGroupMembers);
                // withYieldAllowed marks each insert as a point where the provider may yield its
                // transaction to other threads during a long batch.
                operations.add(builder.withYieldAllowed(true).build());
            }
        }

        // Errors are only logged; the method has no return value to report them.
        try {
            mContext.getContentResolver().applyBatch(
                    "com.cn.saas.localim.provider", operations);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * 添加群文件记录到DB中
     * @param roomJid 会议jid
     * @param fileName 文件名称
     * @param fileId 文件的ID
     * @param localPath 本地路径
     */
    public boolean addFile(String roomJid, String fileName, String fileId, String localPath) // NOPMD
    {
        boolean res = false;
        // A file is added only when no row with the same room jid and file id exists; an empty id
        // or room jid also counts as absent.
        if (checkFileInDB(roomJid, fileId) == false) // 如果数据库中不存在该文件，进行添加
        {
            LogX.d(TAG, "OperationMembers.addMember() ---> Ready to add member to the Local DB!!!!");
            LogX.d(TAG, "OperationMembers.addMember() ---> name:" + fileName);
            LogX.d(TAG, "OperationMembers.addMember() ---> fileid:" + fileId);
            ContentValues contactGroupMember = new ContentValues();
            contactGroupMember.put("file_id", fileId);
            contactGroupMember.put("file_name", fileName);
            contactGroupMember.put("rjid", roomJid);
            contactGroupMember.put("file_local_path", localPath);

            mContext.getContentResolver().insert(
                    SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI,
                    contactGroupMember);

            res = true;
            LogX.d(TAG, "OperationMembers.addMember() ---> Complete adding member to the Local DB!!!! ");
        } else {
            res = false;
            LogX.d(TAG, "OperationMembers.addFile() ---> this file in DB, ignored!!!! ");
        }
        return res;
    }

    /**
     * 函数描述:添加会议成员
     * @howto addMember:添加一个会议成员
     * @return boolean
     * @param rjid 会议jid
     * @param mjid 成员jid
     * @param name 名字
     * @param flag 未使用
     * @param photoPath 本地头像路径
     * @param remotePhotoUrl 网络头像路径
     */
    public boolean addMember(String rjid, String mjid, String name, boolean flag,
            String photoPath, String remotePhotoUrl) {
        boolean ret = false;
        // All three of room jid, member jid and name must be non-empty; the existence check after
        // this reads the database, not the cache.
        if (TextUtils.isEmpty(rjid) || TextUtils.isEmpty(mjid) || TextUtils.isEmpty(name)) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, "AddMember() "
                        + "--->can't excute this operation, wrong parameters!---");
            }
        } else if (checkMemberInDB(rjid, mjid) != null) {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "AddMember() " + "--->can't excute this operation, "
                        + "already in DB --room jid---> " + rjid + "---jid-->" + mjid);
            }
        } else {
            ContentValues meetingMember = new ContentValues();
            meetingMember.put("local_photo_path", photoPath);
            meetingMember
                    .put("remote_photo_path", remotePhotoUrl);
            meetingMember.put("jid", mjid);
            meetingMember.put("rjid", rjid);
            meetingMember.put("name", name);

            // The insert result is not checked; ret becomes true as soon as the insert has been
            // sent.
            mContext.getContentResolver().insert(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                    meetingMember);
            ret = true;
            LogX.d(TAG, "AddMember() " + "--->finish this operation-----room jid---> "
                    + rjid + "---jid-->" + mjid);

            // If the room was not cached, getCachedMembers loads it now, with the new row
            // included, and the put replaces that entry with an entity built from the arguments.
            HashMap<String, MeetingMembersEntity> memberMap = getCachedMembers(rjid);
            if (memberMap != null) {
                memberMap.put(mjid, new MeetingMembersEntity(name, mjid, photoPath,
                        remotePhotoUrl));
            }

        }
        return ret;
    }

    /**
     * 函数描述:将一个集合的成员加入到数据库中
     * @param rjid 会议jid
     * @howto addSomeMembers
     * @param members:会议成员
     */
    public void addSomeMembers(String rjid, List<MeetingMembersEntity> members) {
        // Inserts only the members that are missing from the database, but then writes every
        // passed member into the cache, so existing jids also get their cached entity replaced by
        // the passed object.
        if (TextUtils.isEmpty(rjid) || members == null) {
            if (LogX.isLoggable()) {
                LogX.e(TAG, "addSomeMembers" + "() --->can't excute this operation, "
                        + "wrong parameters!---");
            }
        } else {
            // 将会议成员加入数据库
            batchInsertMemberInfos(prepareMembers(rjid, members));

            // This is null when the room still has no rows, for example when every insert failed,
            // so an empty map is created and registered before the members are added to it.
            HashMap<String, MeetingMembersEntity> hashMap = getCachedMembers(rjid);
            if (hashMap == null) {
                hashMap = new HashMap<String, MeetingMembersEntity>();
                synchronized (mCachedRooms) {
                    mCachedRooms.put(rjid, hashMap);
                }
            }
            if (members != null) {
                Iterator<MeetingMembersEntity> entityIter = members.iterator();
                while (entityIter.hasNext()) {
                    MeetingMembersEntity entity = entityIter.next();
                    // Members are keyed by jid, so a later duplicate in the list overwrites an
                    // earlier one in the cache.
                    hashMap.put(entity.getJid(), entity);
                }
            }
        }

    }

    /**
     * 查询DB数据中是否已经存在该member
     * @param gid 群接口
     * @param mjid 成员jid
     * @param uid 当前用户ID
     * @return
     */
    public boolean checkContactGroupMemberInDB(String gid, String mjid, int uid) // NOPMD
    {
        // Unlike checkGroupMemberInDB, the uid is passed in, so the caller picks which user's rows
        // are matched.
        boolean res = false;
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(mjid)) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "checkContactGroupMemberInDB" + "---jid --->mjid or rjid is null ");
            }
        } else {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "Begin--checkContactGroupMemberInDB" + "--jid --->check this memeber jid---> "
                        + mjid + "--in the group id-->" + gid);
            }
            // The argument order follows the selection: uid, then cgid, then cgmemberjid.
            Cursor cursor =
                    SnApp.getAppContext()
                            .getContentResolver()
                            .query(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                                    QUERY_CONTACT_GROUP_MEMBERS_LIST_INFO_PROJECTION,
                                    "uid = ? and cgid = ? and cgmemberjid = ? ",
                                    new String[] { String.valueOf(uid), gid, mjid }, null);
            try {
                if (cursor.getCount() > 0) {
                    res = true;
                } else {
                    res = false;
                    if (LogX.isLoggable()) {
                        LogX.d(TAG, "---checkContactGroupMemberInDB --->Failure!!!!");
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "checkContactGroupMemberInDB error : " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return res;
    }

    /**
     * 删除当前会议的成员
     * @param rjid 会议jid
     * @return true if 会议成员全部删除成功
     */
    public boolean deleteAllMembers(String rjid) {
        // Collects the room's member jids from getAllMembers, which uses the cache or the
        // database, and deletes those rows in one call. It returns true only when the delete ran
        // without an exception; a room with no members keeps count at -1 and returns false.
        boolean res = false;
        if (TextUtils.isEmpty(rjid)) {
            return res;
        }

        List<String> reMember = new ArrayList<String>();

        // Only jids known at this point are deleted; a row with a different jid under the same
        // rjid is not matched by the clause built below.
        List<MeetingMembersEntity> cached = getAllMembers(rjid);
        for (int i = 0; i < cached.size(); i++) {
            reMember.add((cached.get(i)).getJid());
        }

        int count = -1;
        if (!reMember.isEmpty()) {
            // Slot 0 holds rjid and slots 1 to n hold the jids. For example, three members give
            // [rjid, j1, j2, j3] and the clause "rjid = ? and jid in ( ?, ?, ? ) ".
            String[] theArgs = new String[reMember.size() + 1];
            theArgs[0] = rjid;
            StringBuffer whereClause = new StringBuffer();
            whereClause.append("rjid").append(" = ? and ")
                    .append("jid");
            // One member uses "= ?" instead of an IN list; the resulting arguments are [rjid, j1].
            if (reMember.size() == 1) {
                whereClause.append(" = ? ");
                theArgs[1] = reMember.get(0);
            } else {
                whereClause.append(" in ( ");
                // The loop fills slots 1 to n-1 and writes each "?, " separator; the last jid goes
                // into slot n with the closing "? )".
                for (int i = 0; i < reMember.size() - 1; i++) {
                    whereClause.append("?, ");
                    theArgs[i + 1] = reMember.get(i);
                }
                whereClause.append("? ) ");
                theArgs[reMember.size()] = reMember.get(reMember.size() - 1);
            }
            try {
                count =
                        mContext.getContentResolver().delete(
                                SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                                whereClause.toString(), theArgs);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }

        }

        // The cache entry is removed even when the delete threw, so the next read reloads the room
        // from the database.
        synchronized (mCachedRooms) {
            mCachedRooms.remove(rjid);
        }
        // Any row count counts as success, including 0; only an exception leaves the -1 sentinel.
        if (count != -1) {
            res = true;
        }

        return res;
    }

    /**
     * 从通讯录中删除群
     * @param gid 群接口
     * @return true if 删除成功, false if 删除失败
     */
    public boolean deleteContactGroup(String gid) {
        // Removes only the group row for the current user; its membership rows are removed
        // separately by deleteContactGroupMembers(gid).
        boolean res = false;
        if (TextUtils.isEmpty(gid)) {
            return res;
        }

        // -1 stays only when delete throws, so a delete that matches no row still returns true.
        int count = -1;
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        String[] theArgs1 = new String[] { gid, String.valueOf(uid) };
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("cgid").append(" = ? and ")
                .append("uid").append(" = ? ");
        try {
            count =
                    mContext.getContentResolver().delete(
                            SNLocalIMDatabaseConfig.ContactGroups.CONTENT_URI,
                            whereClause.toString(), theArgs1);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        if (count == -1) // 删除失败
        {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "delete ContactGroup --->failed!!!! gid = " + gid);
            }
            res = false;
        } else // 删除成功
        {
            if (LogX.isLoggable()) {
                LogX.d(CONTACTGROUPTAG, "delete ContactGroup --->successful!!!! gid = " + gid);
            }
            res = true;
        }
        return res;
    }

    /**
     * 删除通讯录群的一个成员
     * @param gid 群接口
     * @param mjid 成员jid
     * @return true if 删除成功, false if 删除失败
     */
    public boolean deleteContactGroupMember(String gid, String mjid) {

        // The initial true is always replaced below: by false on empty input or an exception,
        // otherwise by true.
        boolean res = true;

        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(mjid)) {
            return false;
        }

        int count = -1;
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();

        // The argument order must follow the clause below: cgid, uid, then cgmemberjid.
        String[] theArgs = new String[] { gid, String.valueOf(uid), mjid };
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("cgid").append(" = ? and ")
                .append("uid").append(" = ? and ")
                .append("cgmemberjid").append(" = ? ");

        try {
            count = mContext.getContentResolver().delete(
                    SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                    whereClause.toString(), theArgs);
        } catch (Exception e) {
            LogX.e(CONTACTGROUPTAG, e.toString());
        }

        // As with the group delete, a count of 0 still counts as success.
        if (count == -1) // 删除失败
        {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG, "delete one ContactGroupMember --->failed!!!! jid = "
                        + mjid);
            }
            res = false;
        } else {
            if (LogX.isLoggable()) {
                LogX.d(CONTACTGROUPTAG, "delete one ContactGroupMember --->successful!!!! jid = "
                        + mjid);
            }
            res = true;
        }

        return res;
    }

    /**
     * 批量删除群成员 (ContactGroupMember)
     * @param gid 群接口
     * @param myJid 指定需要删除成员
     */
    public void deleteContactGroupMembers(String gid, List<String> myJid) {

        // Builds one delete per non-empty jid and applies them all in a single batch; empty jids
        // are skipped with a warning.
        if (myJid == null || myJid.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        int size = myJid.size();

        for (int i = 0; i < size; i++) {
            String mJid = myJid.get(i);

            if (LogX.isLoggable()) {
                LogX.w(TAG, "deleteContactGroupMembers" + "---gid --->" + gid + "---jid-->"
                        + mJid);
            }

            // Skipping empty jids keeps a selection with an empty cgmemberjid out of the batch.
            if (TextUtils.isEmpty(mJid)) {
                if (LogX.isLoggable()) {
                    LogX.w(TAG, "deleteContactGroupMembers" + "---jid -is empty-->" + mJid);
                }
            } else {
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newDelete(SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI);
                // The uid is read again for every operation through UserUtils, not once before the
                // loop.
                builder.withSelection(
                        "cgid = ? and cgmemberjid = ? and uid = ? ",
                        new String[] { gid, mJid, String.valueOf(UserUtils.currentUserID()) });
                operations.add(builder.build());
            }
        }
        // If every jid was empty, an empty batch is still applied; errors are only logged.
        try {
            mContext.getContentResolver().applyBatch(
                    "com.cn.saas.localim.provider", operations);
        } catch (RemoteException e) {
            LogX.e(TAG, e.toString());
        } catch (OperationApplicationException e) {
            LogX.e(TAG, e.toString());
        }
    }

    /**
     * 删除通讯录群组中全部联系人
     * @param gid 群接口
     * @return true if 删除成功, false if 删除失败
     */
    public boolean deleteContactGroupMembers(String gid) {

        // Removes every membership row of the group for the current user, leaving the group row
        // itself in place.
        boolean res = false;
        if (TextUtils.isEmpty(gid)) {
            return res;
        }

        int count = -1;
        int uid = OperationUser
                .getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();

        // Arguments follow the clause order: cgid, then uid.
        String[] theArgs1 = new String[] { gid, String.valueOf(uid) };
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("cgid").append(" = ? and ")
                .append("uid").append(" = ? ");

        try {
            count =
                    mContext.getContentResolver().delete(
                            SNLocalIMDatabaseConfig.ContactGroupMembers.CONTENT_URI,
                            whereClause.toString(), theArgs1);
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }

        if (count == -1) // 删除失败
        {
            if (LogX.isLoggable()) {
                LogX.w(CONTACTGROUPTAG,
                        "delete all ContactGroupMembers --->failed!!!! gid = " + gid);
            }
            res = false;
        } else // 删除成功
        {
            if (LogX.isLoggable()) {
                LogX.d(CONTACTGROUPTAG,
                        "delete all ContactGroupMembers --->successful!!!! gid = " + gid);
            }
            res = true;
        }
        return res;
    }

    /**
     * 删除群文件
     * @param rjid 会议jid
     * @param fileid 要删除的文件ID
     */
    public boolean deleteFile(String rjid, String fileid) {
        // Deletes the group-file row that matches room jid and file id, and returns true when the
        // delete ran without an exception, even if no row matched.
        boolean res = false;
        LogX.d(TAG, "OperationMembers.deleteMember() ---> Ready to remove this member!!!! ");
        int count = -1;
        // A null rjid skips the delete, so count stays -1 and the method returns false.
        if (rjid != null && rjid != null) {
            String[] theArgs1 = new String[] {rjid, fileid };
            StringBuffer whereClause = new StringBuffer();
            whereClause.append("rjid").append(" = ? and ")
                    .append("file_id").append(" = ? ");
            try {
                count =
                        mContext.getContentResolver().delete(
                                SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI,
                                whereClause.toString(), theArgs1);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
                return res;
            }
        }

        // Any row count counts as success; only the skipped delete leaves -1, since an exception
        // returns early above.
        if (count == -1) {
            res = false;
            LogX.d(TAG, "OperationMembers.deleteMember() ---> Error, when delete data in DB!!!! ");
        } else {
            res = true;
        }
        return res;
    }

    /**
     * 函数描述:删除一个会议成员
     * @howto deleteMember
     * @param rjid 房间jid
     * @param mjid 成员jid
     * @return boolean
     */
    public boolean deleteMember(String rjid, String mjid) {
        // Requires the member to exist in the database before deleting it. On success or on a zero
        // count the cached map is also updated; an exception returns false before the cache is
        // touched.
        boolean res = false;
        if (TextUtils.isEmpty(rjid) || TextUtils.isEmpty(mjid)) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "deleteMember() " + "--->can't excute this operation, "
                        + "wrong parameters!---");
            }
        } else if (checkMemberInDB(rjid, mjid) == null) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "deleteMember() " + "--->can't excute this operation, "
                        + "don't find in DB!---room jid-->" + rjid + "--jid-->" + mjid);
            }
        } else {
            // The -1 sentinel marks "no delete ran"; any count returned by the resolver, 0
            // included, leads to true below.
            int count = -1;
            if (rjid != null && rjid != null) {
                String[] theArgs1 = new String[] {rjid, mjid };
                StringBuffer whereClause = new StringBuffer();
                whereClause.append("rjid").append(" = ? and ")
                        .append("jid").append(" = ? ");
                try {
                    count =
                            mContext.getContentResolver().delete(
                                    SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                                    whereClause.toString(), theArgs1);
                } catch (Exception e) {
                    LogX.e(TAG, e.toString());
                    return false;
                }
            }

            // This runs after the delete, so a room that was not cached is loaded here already
            // without the row, and remove is then a no-op; a room left with no rows returns null.
            HashMap<String, MeetingMembersEntity> memeberMap = getCachedMembers(rjid);
            if (memeberMap != null) {
                memeberMap.remove(mjid);
            }

            // The cache has already been updated at this point, whatever the count turns out to
            // be.
            if (count == -1) {
                res = false;
                if (LogX.isLoggable()) {
                    LogX.w(TAG, "deleteMember() " + "--->Failure---room jid-->" + rjid
                            + "--jid-->" + mjid);
                }
            } else {
                res = true;
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "deleteMember() " + "--->Success---room jid-->" + rjid
                            + "--jid-->" + mjid);
                }
            }
        }
        return res;
    }

    /**
     * 函数描述:将一个集合的成员从数据库中删除
     * @param rjid 会议jid
     * @howto deleteSomeMember
     * @param members:会议成员
     */
    public void deleteSomeMembers(String rjid, List<MeetingMembersEntity> members) {
        // Deletes the listed members from the database, then removes their jids from the cached
        // map.
        if (TextUtils.isEmpty(rjid) || members == null) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "deleteSomeMembers" + "() --->can't excute this operation, "
                        + "wrong parameters!---");
            }
            return;
        }
        // 从数据库中删除会议成员
        batchDeleteMemberInfos(rjid, members);

        // Null here means the room has no rows left in the database, so no cached map needs to
        // change.
        HashMap<String, MeetingMembersEntity> hashMap = getCachedMembers(rjid);
        if (hashMap == null) {
            if (LogX.isLoggable()) {
                LogX.w(TAG, "deleteSomeMembers" + "() --->can't excute this operation, "
                        + "don't find this room in cached date!---room jid-->" + rjid);
            }
            return;
        }
        if (members != null) {
            Iterator<MeetingMembersEntity> entityIter = members.iterator();
            while (entityIter.hasNext()) {
                MeetingMembersEntity entity = entityIter.next();
                hashMap.remove(entity.getJid());
            }
        }
    }

    /**
     * 函数描述:得到最近一次查找的会议成员
     * @howto getMember
     * @return MeetingMembersEntity
     */
    public MeetingMembersEntity getMember() {
        // Returns whatever searchPeopleInRoom last left in member; when that search missed, this
        // is the shared cleared placeholder.
        return member;
    }

    /**
     * @howto getNameOfMember
     * @param rjid 房间jid
     * @param mjid 成员jid
     * @return 对应的用户名
     */
    public String getNameOfMember(String rjid, String mjid) {
        // Depends on the side effect of searchPeopleInRoom; when either jid is null that call
        // returns early, so member keeps the entity from the previous search.
        searchPeopleInRoom(rjid, mjid);
        return member.getName();
    }

    /**
     * @return boolean
     */
    public boolean isExistedRoomInDB(String rjid) {
        // True when the room has at least one member row, found through the cache or loaded from
        // the database. Empty rooms are never cached, so they give false.
        boolean res = false;
        if (rjid != null) {
            // This call loads the room into the cache if needed; the lookup below only checks
            // whether a map is now present.
            getCachedMembers(rjid);
            synchronized (mCachedRooms) {
                HashMap<String, MeetingMembersEntity> hashMap = mCachedRooms.get(rjid);
                if (hashMap != null) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 从DB中查询到对应群文件的本地路径
     * @param roomJid 会议jid
     * @param fileID 要查询的文件id
     * @return file的本地路径， 如果返回NULL则表明DB中并没有存在该file
     */
    public String queryFile(String roomJid, String fileID)
    {
        // Returns the path from the last matching row, or null when no row matches or the query
        // fails.
        String FilePath = null;
        int number = 0;
        Cursor cursor =
                SnApp.getAppContext()
                        .getContentResolver()
                        .query(SNLocalIMDatabaseConfig.Groupfiles.CONTENT_URI,
                                QUERY_GROUP_FILE_PATH_PROJECTION,
                                "rjid = ? and file_id = ? ",
                                new String[] { roomJid, fileID }, null);
        try {

            // Index 0 is file_local_path, the only column in QUERY_GROUP_FILE_PATH_PROJECTION.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FilePath = cursor.getString(number);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogX.e(TAG, "searchItemInDB error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return FilePath;
    }

    /**
     * @howto searchPeopleInRoom
     * @param rjid 房间id
     * @param mjid 成员id
     * @return boolean
     */
    public boolean searchPeopleInRoom(String rjid, String mjid)
    {
        // Looks the member up only in the cached room map, loading the room from the database if
        // needed, and stores the result in member: the cached entity on a hit, the cleared
        // placeholder on a miss.
        if (rjid == null || mjid == null) {
            LogX.w(TAG, "searchPeopleInRoom---- room jid or member jid is null!!!!");
            return false;
        }

        boolean res = false;
        // Null means the room has no member rows at all.
        HashMap<String, MeetingMembersEntity> hashMap = getCachedMembers(rjid);
        if (hashMap == null) {
            // The placeholder is shared, so clearing it also resets any reference a caller kept
            // from an earlier miss.
            member = memberEmpty;
            member.clear();
            return res;
        }
        // On a hit, member refers to the live cached entity, so later changes to the cache show
        // through getMember.
        member = hashMap.get(mjid);

        if (member == null) {
            member = memberEmpty;
            member.clear();
            LogX.d(TAG, "searchPeopleInRoom---- result is 0!!!!");
            return false;
        }
        LogX.d(TAG, "searchPeopleInRoom---- successes!!!" + member.getName());
        return true;
    }

    /**
     * 更新会议成员的本地头像路径
     * @param rjid 会议id
     * @param mjid 用户id
     * @param localPhotoPath 本地头像路径
     */
    public void updateMemberPhotoLocalPath(String rjid, String mjid, String localPhotoPath) // 更新数据库中的一条数据
    {
        // Only a member found in the cache is updated, first in the database and then in its
        // cached entity; the row is matched by room jid and member jid.
        ContentValues meetingMember = new ContentValues();
        meetingMember.put("local_photo_path", localPhotoPath);
        if (rjid != null && mjid != null) {
            // This also replaces member, so a miss leaves the cleared placeholder there, and the
            // warning below logs its name.
            boolean res = searchPeopleInRoom(rjid, mjid);
            if (res) {
                mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                        meetingMember,
                        "rjid = ? and jid = ? ",
                        new String[] {rjid, mjid });
                LogX.d(TAG, "updateMemberPhotoLoacalPath --->successed!!!!");

                // Reading the map again after the search is served from the cache, since
                // searchPeopleInRoom has just loaded it.
                HashMap<String, MeetingMembersEntity> hashMap = getCachedMembers(rjid);
                if (hashMap != null) {
                    MeetingMembersEntity entity = hashMap.get(mjid);
                    if (entity != null) {
                        entity.setLocalPhotoPath(localPhotoPath);
                    }
                }
            } else {
                LogX.w(TAG, "updateMemberPhotoLoacalPath --->failed, "
                        + "because no this member!!!! " + member.getName());
            }
        } else {
            LogX.w(TAG, "updateMemberPhotoLoacalPath --->failed, rjid or mjid is null");
        }
    }

    /**
     * 更新会议成员的cache图像路径
     * @param rjid 会议id
     * @param mjid 用户id
     * @param localPhotoPath 本地头像路径
     * @param remotePhotoPath 网络头像路径
     */
    public void updateMemberPhotoLocalPath(String rjid, String mjid, String localPhotoPath,
            String remotePhotoPath) // 更新数据库中的一条数据
    {
        // Writes both the local and the remote photo path columns for the one row that matches
        // room jid and member jid, but only when the cache lookup finds the member.
        ContentValues meetingMember = new ContentValues();
        meetingMember.put("local_photo_path", localPhotoPath);
        meetingMember.put("remote_photo_path", remotePhotoPath);
        if (rjid != null && mjid != null) {
            // As in the single-path version, member is replaced, and a miss leaves the cleared
            // placeholder, whose name is logged.
            boolean res = searchPeopleInRoom(rjid, mjid);
            if (res) {
                mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                        meetingMember,
                        "rjid = ? and jid = ? ",
                        new String[] {rjid, mjid });
                LogX.d(TAG, "updateMemberPhotoLoacalPath --->successed!!!!");

                HashMap<String, MeetingMembersEntity> hashMap = getCachedMembers(rjid);
                if (hashMap != null) {
                    MeetingMembersEntity entity = hashMap.get(mjid);
                    if (entity != null) {
                        entity.setLocalPhotoPath(localPhotoPath);
                    }
                }
            } else {
                LogX.w(TAG, "updateMemberPhotoLoacalPath --->failed, "
                        + "because no this member!!!! " + member.getName());
            }
        } else {
            LogX.w(TAG, "updateMemberPhotoLoacalPath --->failed, rjid or mjid is null");
        }
    }

    /**
     * 函数描述:更新个人成员多个群的头像
     * @howto updateMemberPhotoPath
     * @param mjid 成员jid
     * @param remotePhotoPath 网络头像路径
     * @param localPhotoPath 本地头像路径
     */
    public void updateMemberPhotoPath(String mjid, String remotePhotoPath,
            String localPhotoPath) // 更新数据库中的一条数据
    {
        // Updates the photo paths of every member row with this jid across all rooms, then patches
        // the matching entity in each cached room. Rooms that are not cached pick up the new
        // values from the database when they are next loaded.
        ContentValues meetingMember = new ContentValues();
        meetingMember.put("local_photo_path", localPhotoPath);
        meetingMember.put("remote_photo_path", remotePhotoPath);
        if (mjid != null) {
            // A jid with no rows still goes through the cache walk, which then simply finds
            // nothing to change.
            mContext.getContentResolver().update(SNLocalIMDatabaseConfig.Members.CONTENT_URI,
                    meetingMember,
                    "jid = ? ",
                    new String[] {mjid });
            LogX.d(TAG, "updateMemberPhotoLoacalPath --->successed!!!!");
            // The walk runs under the same lock that the cache loads use, so no room is loaded
            // while the entities are being patched.
            synchronized (mCachedRooms) {
                Iterator<Map.Entry<String, HashMap<String, MeetingMembersEntity>>> roomIter =
                        mCachedRooms.entrySet().iterator();
                while (roomIter.hasNext()) {
                    Map.Entry<String, HashMap<String, MeetingMembersEntity>> entry =
                            roomIter.next();
                    HashMap<String, MeetingMembersEntity> hashMap = entry.getValue();
                    if (hashMap != null) {
                        MeetingMembersEntity entity = hashMap.get(mjid);
                        if (entity != null) {
                            entity.setLocalPhotoPath(localPhotoPath);
                            entity.setRemotePhotoPath(remotePhotoPath);
                        }
                    }
                }
            }
        } else {
            LogX.w(TAG, "updateMemberPhotoLoacalPath --->failed, mjid is null");
        }
    }

}
