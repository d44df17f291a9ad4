/*
 * Keeps each chat room's local member list in step with the chat engine and turns room events into
 * system messages in the room's conversation. MultiChatListener receives the engine callbacks.
 * Join and leave events go to SendMessage threads, which file them by room into the shared
 * cachedJoinedMembers and cachedLeftedMembers maps and then schedule ActivityHandler; the handler
 * batches them per acting member into messages and updates the member table. Invitation, subject
 * change, ownership transfer, kick, leave and dismissal callbacks update MeetingData and the
 * member table directly and post their own messages. init must run before any join or leave event
 * arrives, and all cache access is guarded by ActivityHandler.locker.
 */
package com.mivaro.snmessenger.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IMultiUserChatWrapperListener;
import com.mivaro.imengine.entity.SnGroupMember;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.session.SessionTools;
import com.mivaro.snmessenger.tools.IOTool;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.FriendUtils;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MemberUtil;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingUtils {
    /**
     * The what code posted to titleHandler after a room subject has been updated.
     */
    public static final int REFRESH = 0;
    private static final String TAG = "MeetingUtils";
    /**
     * Set only by init. SendMessage.run dereferences it without a null check, so init must have
     * run before any join or leave callback fires.
     */
    public static Handler refreshHandler;
    /**
     * Set by onInvited and cleared by every onUserJoined. While it is true, onUserJoined passes
     * refreshHandler to the member fetch and skips the rejoin broadcast.
     */
    static boolean isInvited = false;
    /**
     * Room JID mapped to pending join events, each keyed by the joined member with the inviter as
     * value. Another event for an equal joined member replaces the earlier inviter, because
     * HashMap keeps one value per key.
     */
    static final HashMap<String, HashMap<MeetingMembersEntity, MeetingMembersEntity>> cachedJoinedMembers = new HashMap<String, HashMap<MeetingMembersEntity, MeetingMembersEntity>>();
    /**
     * Room JID mapped to pending leave events, each keyed by the departed member with the room
     * owner from the callback as value; filled and drained the same way as cachedJoinedMembers.
     */
    static final HashMap<String, HashMap<MeetingMembersEntity, MeetingMembersEntity>> cachedLeftedMembers = new HashMap<String, HashMap<MeetingMembersEntity, MeetingMembersEntity>>();
    /**
     * Rooms that had a join or leave event since the last COMPARE_MEMBERS run; that case refetches
     * the members of each room and then empties the list.
     */
    static final ArrayList<String> cachedRooms = new ArrayList<String>();
    /**
     * Inviter from the latest onInvited. Read with mRoomJid when QUERY_GROUP_MEMBERS_COMPLETE
     * arrives, then reset to an empty string.
     */
    static String mInviter;
    static String mRoomJid;
    public static Handler detroyRoomHandler;

    public static void setDestoryRoomHandler(Handler handler) {
        detroyRoomHandler = handler;
    }

    /**
     * When set, onSubjectUpdated sends it a REFRESH message after saving the new room name.
     */
    static Handler titleHandler;

    public static void setHandler(Handler handler) {
        titleHandler = handler;
    }

    /**
     * Builds a lookup of the current user's friends keyed by friend JID. If two items share a JID,
     * the later one in the database list wins.
     */
    public static HashMap<String, FriendItem> getFriendsFromDB() {
        List<FriendItem> resultList = OperationFriends.getAllFriendItemsForList(SnApp.getAppContext(), UserUtils.currentUserID());
        HashMap<String, FriendItem> responseMap = new HashMap<String, FriendItem>();
        for (FriendItem item : resultList) {
            responseMap.put(item.getFriendJID(), item);
        }
        return responseMap;
    }


    /**
     * Runs syncRoomMemberInfo on an AsyncTask background thread. The room JID is kept in mJid so
     * that onPostExecute can put it in the broadcast.
     */
    public static void getMembersFromServer(String jid) {
        new AsyncTask<Object, Void, Void>() {
            String mJid = null;

            @Override
            protected Void doInBackground(Object... arg0) {
                mJid = (String) arg0[0];
                syncRoomMemberInfo(mJid, getFriendsFromDB());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs whether the sync succeeded or failed, so listeners get the
                // broadcast in both cases and must read the stored members themselves.
                Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.GROUP_MEMBERS_PICS");
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.ROOM_JID", mJid);
                SnApp.getAppContext().sendBroadcast(intent);
            }
        }.execute(jid);
    }

    /**
     * Used by onUserLeft to find the session whose messages are deleted when the user leaves a
     * room.
     */
    static String getSessionIDByRoomJid(String roomJid) {
        return MessageData.getSessionTableName(roomJid);
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
     * called on a thread that has one. Each call replaces refreshHandler, and messages still
     * queued on the old handler stay there.
     */
    public static Handler init() {
        refreshHandler = new ActivityHandler();
        return refreshHandler;
    }

    /**
     * Builds the member entity for a server member that has no usable local friend record. It
     * reuses a photo already stored for this room when it can, and queues the member in
     * needUpdatePageUI when a download is needed.
     */
    private static MeetingMembersEntity requestInfoAndStoreMembersInfo(String roomJid, SnGroupMember source,
                                                                       List<FriendItem> needUpdatePageUI,
                                                                       List<MeetingMembersEntity> membersSimpleList) {
        final String jid = FriendUtils.rightJid(source.getJID());
        FriendItem item = FriendUtils.contactUser2FriendItem(null, source);
        item.setStatus(5);
        // membersSimpleList holds the members stored for this room before this sync; a null list
        // means no photo can be reused.
        MeetingMembersEntity finder = null;
        if (membersSimpleList != null)
            for (MeetingMembersEntity memberEntity : membersSimpleList) {
                if (TextUtils.equals(memberEntity.getJid(), jid)) {
                    finder = memberEntity;
                    break;
                }
            }
        // Same remote photo as before and the stored file still exists: reuse the local file, no
        // download.
        if (finder != null && TextUtils.equals(finder.getRemotePhotoPath(), item.getRemotePhotoPath())
                && FileUtil.existsFile(finder.getLocalPhotoPath())) {
            item.setLocalPhotoPath(finder.getLocalPhotoPath());
            item.runtimeNeedUpdateUserPhoto = false;
        } else if (finder != null
                && (StaticPhotos.isSystemAvatar(finder.getLocalPhotoPath()) || FileUtil.existsFile(finder.getLocalPhotoPath()))) {
            // The remote photo changed, but the stored path is a built-in avatar or an existing
            // file: keep it anyway and skip the download.
            item.setLocalPhotoPath(finder.getLocalPhotoPath());
            item.runtimeNeedUpdateUserPhoto = false;
            LogX.d(TAG, "user: " + item.getFriendJID() + " has changed his/her photo, BUT local exists, DO NOT download in login time for save user money.");
        } else {
            // Nothing reusable was found. With no remote photo the member gets an empty remote
            // path and no download; otherwise the item is queued and syncMembers downloads it
            // after the database write.
            item.setLocalPhotoPath(null);
            item.runtimeNeedUpdateUserPhoto = true;
            if (TextUtils.isEmpty(item.getRemotePhotoPath()) || TextUtils.isEmpty(item.getRemotePhotoPath().trim())) {
                item.setRemotePhotoPath("");
            } else {
                LogX.d("SyncRoom", "---need update name----" + item.getfDisplayName() + "--remote path---" + item.getRemotePhotoPath());
                needUpdatePageUI.add(item);
            }
        }
        // The display name comes first; the account name is used only when the display name is
        // empty.
        String name = item.getfDisplayName();
        if (TextUtils.isEmpty(name))
            name = item.getAccountName();
        finder = new MeetingMembersEntity(name, jid, item.getLocalPhotoPath(), item.getRemotePhotoPath());
        return finder;
    }

    /**
     * Fetches the room's members from the engine over AIDL and replaces the stored member list. It
     * returns false, writing nothing, when the service is missing, the remote call throws, or the
     * list is null or empty.
     */
    private static boolean syncMembers(String roomJid, HashMap<String, FriendItem> localFriends) {
        IMultiUserChat ip = SnApp.getApplication().getMultiUserChat();

        if (ip == null) {
            LogX.w("SyncRoom", "getMembersOfOneRoom, error, multiChat is null--");
            return false;
        }
        List<SnGroupMember> memberList;
        try {
            memberList = ip.getRoomMembers(roomJid);
        } catch (RemoteException rex) {
            LogX.e(TAG, "getMembersOfOneRoom, remote exception---->" + rex);
            return false;
        }

        if (memberList == null || memberList.isEmpty()) {
            LogX.w("SyncRoom", "getMembersOfOneRoom, error, return members is null or empty--");
            return false;
        }

        MeetingMembersEntity newEntity = null;
        List<MeetingMembersEntity> totalList = new ArrayList<MeetingMembersEntity>();
        List<FriendItem> needUpdateFriendPhoto = new ArrayList<FriendItem>();
        // The previous member rows, read before updateOfMembers overwrites them, so
        // requestInfoAndStoreMembersInfo can still reuse their photo paths.
        List<MeetingMembersEntity> membersSimpleList = OperationMembers.getAllMembers(roomJid);
        for (SnGroupMember item : memberList) {
            String jid = item.getJID();
            if (TextUtils.isEmpty(jid)) {
                LogX.i("SyncRoom", "---getMembersOfOneRoom---error----friend from server who jid is empty--");
                continue;
            }
            // The friend lookup uses the server JID exactly as sent, while
            // requestInfoAndStoreMembersInfo normalises it with rightJid, so a JID in another form
            // falls through to that path.
            FriendItem localFriend = localFriends.containsKey(jid) ? localFriends.get(jid) : null;
            // a local friend without a photo, or with a changed one, is treated like a stranger
            if (localFriends.containsKey(jid) && (TextUtils.isEmpty(localFriend.getLocalPhotoPath())
                    || !TextUtils.equals(item.getPhotoUrl(), localFriend.getRemotePhotoPath()))) {
                localFriend = null;
            }

            if (localFriend == null) {
                newEntity = requestInfoAndStoreMembersInfo(roomJid, item, needUpdateFriendPhoto, membersSimpleList);
            } else {
                // Name order for a friend: friend display name, then the server's name for the
                // member, then the friend's account name.
                String name = localFriend.getfDisplayName();
                if (TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        name = item.getName();
                    } else {
                        name = localFriend.getAccountName();
                    }
                }
                newEntity = new MeetingMembersEntity(name, item.getJID(), localFriend.getLocalPhotoPath(),
                        localFriend.getRemotePhotoPath());
            }
            totalList.add(newEntity);

        }

        // Members are stored before any photo download, so the list is complete even when
        // downloads fail.
        OperationMembers.updateOfMembers(SnApp.getAppContext(), roomJid, totalList);

        // One failing download is logged and skipped; the rest still run, and the method still
        // returns true.
        for (FriendItem item : needUpdateFriendPhoto) {
            try {
                FriendUtils.syncGroupMembersPhoto(item, roomJid);
            } catch (Exception e) {
                LogX.i("SyncRoom", "---syncGroupMembersPhoto---error----");
            }
        }

        return true;
    }

    /**
     * Checks the room JID, registers the room with SnApp and runs syncMembers, logging the elapsed
     * time. An empty JID returns false before anything is touched.
     */
    public static boolean syncRoomMemberInfo(String roomJid, HashMap<String, FriendItem> localFriends) {
        boolean result = true;
        if (TextUtils.isEmpty(roomJid)) {
            result = false;
            LogX.w("SyncRoom", "-----syncRoomMemberInfo------roomjid is empty---");
            return result;
        }
        long startTime = System.currentTimeMillis();
        LogX.i("SyncRoom", "---syncRoomMemberInfo------begin---");
        // Runs before the sync, so the room is registered even when syncMembers fails.
        SnApp.addsRoom(roomJid);
        String roomName = MeetingData.getNameOfMeetingRoom(roomJid);
        if (!TextUtils.isEmpty(roomName))
            LogX.d("SyncRoom", "-----syncRoomMemberInfo------room--->" + roomName + "--jid-->" + roomJid);
        result = syncMembers(roomJid, localFriends);
        if (!result) {
            LogX.w("SyncRoom", "-----unsuccess update room members------room--->" + roomName);
            return result;
        }

        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds shown as seconds, for example 1500 ms is logged as 1.5.
        LogX.i("SyncRoom", "---syncRoomMemberInfo------end--->" + ((float) (endTime - startTime) / 1000));
        return result;
    }

    /**
     * Turns the cached member join/leave events of each room into group system
     * messages and stores the changes in the local database.
     */
    static class ActivityHandler extends Handler {

        /**
         * Runs on the Looper of the thread that called init. Both refresh cases leave the switch
         * and share the batch code below, isJoin selecting the cache; COMPARE_MEMBERS,
         * QUERY_GROUP_MEMBERS_COMPLETE and unknown codes return inside the switch.
         */
        @Override
        public void handleMessage(Message msg) {

            boolean isJoin = false;
            switch (msg.what) {
                case MemberUtil.REFRESH_JOIN_MEMBERS:
                    LogX.d("SYSMSG", "---REFRESH_JOIN_MEMBERS--------Begin--------");
                    isJoin = true;
                    break;
                case MemberUtil.REFRESH_LEFT_MEMBERS:
                    break;
                // Posted by SendMessage 30 seconds after the latest small batch. It refetches the
                // full member list of each room that had events, then forgets those rooms.
                case MemberUtil.COMPARE_MEMBERS:
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "---COMPARE_MEMBERS-------room size->" + MeetingUtils.cachedRooms.size());
                    }
                    synchronized (locker) {
                        for (String roomJid : MeetingUtils.cachedRooms) {
                            if (LogX.isLoggable()) {
                                LogX.d("SYSMSG", "---COMPARE_MEMBERS----fetchMembersByGetmembers---room jid->" + roomJid);
                            }
                            try {
                                // A failing room is logged and the loop goes on to the next one.
                                MemberUtil.getInstance().fetchMembersByGetMembers(roomJid, null, false);
                            } catch (Exception ex) {
                                LogX.e("MeetingUtils", "" + ex.toString(), ex);
                            }
                        }
                        // Cleared inside the same lock, so a room added by SendMessage after the
                        // loop has to wait for the next COMPARE_MEMBERS.
                        MeetingUtils.cachedRooms.clear();
                    }
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "Handler-------------End");
                    }
                    return;
                // Uses the room and inviter that onInvited stored. If either is empty nothing is
                // posted and the fields are left as they are.
                case MeetingConsts.QUERY_GROUP_MEMBERS_COMPLETE:
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "---QUERY_GROUP_MEMBERS_COMPLETE-------");
                    }
                    if (TextUtils.isEmpty(MeetingUtils.mRoomJid) || TextUtils.isEmpty(MeetingUtils.mInviter)) {
                        if (LogX.isLoggable()) {
                            LogX.w("SYSMSG", "---QUERY_GROUP_MEMBERS_COMPLETE-----room jid or inviter is null--");

                        }
                        if (LogX.isLoggable()) {
                            LogX.d("SYSMSG", "Handler-------------End");
                        }
                        return;
                    }
                    // The inviter gets an invitation message only if found in the member table for
                    // that room; either way both fields are then reset.
                    MeetingMembersEntity inviter = OperationMembers.checkMemberInDB(MeetingUtils.mRoomJid, MeetingUtils.mInviter);
                    if (inviter != null) {
                        StringBuffer systemMsg = new StringBuffer();
                        MemberUtil.getInstance().composeSystemMessage(inviter.getName(), systemMsg, 2, inviter.getJid());
                        MemberUtil.getInstance().sendSystemMessage(MeetingUtils.mRoomJid, systemMsg.toString(), null);
                    }
                    MeetingUtils.mRoomJid = "";
                    MeetingUtils.mInviter = "";
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "Handler-------------End");
                    }
                    return;
                default:
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "Handler-------------End");
                    }
                    return;
            }
            if (!isJoin)
                LogX.d("SYSMSG", "---REFRESH_LEFT_MEMBERS--------Begin--------");
            long startTime = System.currentTimeMillis();
            // Join events go with cachedJoinedMembers and leave events with cachedLeftedMembers;
            // the rest of the method is the same for both.
            final HashMap<String, HashMap<MeetingMembersEntity, MeetingMembersEntity>> refreshMap = isJoin ? MeetingUtils.cachedJoinedMembers
                    : MeetingUtils.cachedLeftedMembers;
            final Set<String> keySet;
            synchronized (locker) {
                // Takes a copy of the room keys under the lock so the loop below does not iterate
                // a key set that SendMessage threads may change.
                keySet = new HashSet<String>(refreshMap.keySet());
            }
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "------room size--->" + keySet.size());
            }
            for (String roomJid : keySet) {
                // The lock is taken again for each room, so SendMessage threads can add events
                // between rooms but never in the middle of one.
                synchronized (locker) {
                    HashMap<MeetingMembersEntity, MeetingMembersEntity> cachedMembersMap = refreshMap.get(roomJid);
                    if (cachedMembersMap == null || cachedMembersMap.isEmpty())
                        continue;
                    MeetingData data = MeetingData.getMeetingData(roomJid);
                    LogX.d("SYSMSG", "------cached room' info ---Begin---");
                    String roomName = null;
                    String owner = null;
                    if (data != null) {
                        roomName = data.getNameOfMeetingRoom();
                        owner = data.getOwnerJID();
                        if (!TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(owner)) {
                            LogX.d("SYSMSG", "---------room name--->" + roomName);
                            LogX.d("SYSMSG", "---------cached members' size->" + cachedMembersMap.size());
                            LogX.d("SYSMSG", "---------room owner->" + data.getOwnerJID());
                        }
                    }
                    LogX.d("SYSMSG", "------cached room' info ---End------");
                    // If anything below throws, the room's cached map is not cleared, so its
                    // events are still there at the next refresh.
                    try {
                        MeetingMembersEntity lastActive = null;
                        boolean isOwnerChange = false;
                        List<MeetingMembersEntity> toRemoveDBList = new ArrayList<MeetingMembersEntity>();
                        List<MeetingMembersEntity> tempMMEntities = new ArrayList<MeetingMembersEntity>();
                        // Entries are grouped into runs of consecutive entries, in the map's
                        // iteration order, that share the same active member; each run becomes one
                        // message. With (P1,A), (P2,A), (P3,B) the messages are A with [P1,P2] and
                        // B with [P3].
                        Iterator<Map.Entry<MeetingMembersEntity, MeetingMembersEntity>> it = cachedMembersMap.entrySet().iterator();
                        LogX.d("SYSMSG", "------cached room members' info ---Begin------");
                        while (it.hasNext()) {
                            Map.Entry<MeetingMembersEntity, MeetingMembersEntity> entry = it
                                    .next();
                            MeetingMembersEntity passive = entry.getKey();
                            MeetingMembersEntity active = entry.getValue();
                            String activeJid = active.getJid();

                            LogX.d("SYSMSG", "---------passiveName--->" + passive.getName() + "------activeName--->" + active.getName());
                            // The first entry only starts a group; there is no earlier active
                            // member to send for.
                            if (lastActive == null) {
                                tempMMEntities.add(passive);
                            } else {
                                // Only JIDs are compared, so two active entities with different
                                // names but the same JID share a group.
                                boolean sameActive = TextUtils.equals(lastActive.getJid(), activeJid);
                                // another active member: send the message collected for the previous one
                                if (!sameActive) {
                                    // whether the previous active member is the room owner
                                    if (!TextUtils.isEmpty(owner)) {
                                        isOwnerChange = TextUtils.equals(owner, lastActive.getJid());
                                    }
                                    String systemCmd = MemberUtil.getInstance().composeGroupSystemMessage(lastActive, isOwnerChange,
                                            tempMMEntities, isJoin);
                                    if (systemCmd != null) {
                                        MemberUtil.getInstance().sendSystemMessage(roomJid, systemCmd, null);
                                    }

                                    // The new group starts with the current entry. For leave
                                    // events it is also removed from the expect list here, and
                                    // again after the loop if it is in the last group.
                                    tempMMEntities.clear();
                                    tempMMEntities.add(passive);
                                    if (!isJoin) {
                                        MemberUtil.removeMemberFromExpectList(tempMMEntities, roomJid);
                                    }
                                } else {
                                    tempMMEntities.add(passive);
                                }
                            }

                            lastActive = active;

                            // Every passive member goes into the database change, whether or not
                            // its message was composed.
                            toRemoveDBList.add(passive);
                            // Reset after each entry; the flag is set again just before a group's
                            // message is composed.
                            isOwnerChange = false;
                        }

                        // The loop sends only when the active member changes, so the last group is
                        // sent here.
                        if (lastActive != null) {
                            isOwnerChange = false;
                            // whether the last active member is the room owner
                            if (!TextUtils.isEmpty(owner)) {
                                isOwnerChange = TextUtils.equals(owner, lastActive.getJid());
                            }
                            String sysMsg = MemberUtil.getInstance()
                                    .composeGroupSystemMessage(lastActive, isOwnerChange, tempMMEntities, isJoin);
                            if (sysMsg != null) {
                                MemberUtil.getInstance().sendSystemMessage(roomJid, sysMsg, null);
                            }
                        }
                        if (!isJoin) {
                            MemberUtil.removeMemberFromExpectList(tempMMEntities, roomJid);
                        }
                        tempMMEntities.clear();

                        LogX.d("SYSMSG", "------cached room members' info ---End------");

                        // Joined members are added and departed ones deleted in one batch per
                        // room, after all of that room's messages were sent.
                        if (isJoin) {
                            MemberUtil.getInstance().addMembersToLocalDatabase(roomJid, toRemoveDBList);
                        } else {
                            MemberUtil.getInstance().deleteMembersToLocalDatabase(roomJid, toRemoveDBList);
                        }

                        toRemoveDBList.clear();
                        // Emptying the map, not removing the key, leaves an empty entry that the
                        // next refresh skips.
                        cachedMembersMap.clear();
                    } catch (Exception e) {
                        // a failing room is skipped, the other rooms are still processed
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            LogX.d("SYSMSG", "---REFRESH_LEFT_MEMBERS--------End-------->" + (endTime - startTime));
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "Handler-------------End");
            }
        }

        /**
         * Guards cachedRooms and both pending-event maps, shared between this handler and the
         * SendMessage threads.
         */
        static Object locker = new Object();
    }

    /**
     * Receives room events from the chat engine over AIDL. Join and leave events are moved to new
     * threads; the other callbacks do their database work and send messages on the calling thread.
     */
    public static class MultiChatListener extends IMultiUserChatWrapperListener.Stub {
        /**
         * Deletes the room's MeetingData record if one exists; a missing room or a -1 result from
         * the delete is only logged.
         */
        private void removeMembersInfoInMeetingDate(String roomJID) {
            MeetingData result = MeetingData.getMeetingData(roomJID);
            if (result == null) {
                if (LogX.isLoggable()) {
                    LogX.d("SYSMSG", "removeMembersInfoInMeetingDate--->Error, room don't exist in DB! Create it");
                }
                return ;
            }

            int flag = MeetingData.deleteMeetingRoom(roomJID);
            if (flag == -1) {
                LogX.d("SYSMSG", "deleteMeetingRoom--->Error, room don't exist in DB! Create it");
            }
        }

        /**
         * Deletes every member row of the room; a false result is only logged.
         */
        private void removeRoomInfoInMeetingDate(String roomJID) {
            boolean result = OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).deleteAllMembers(roomJID);
            if (!result) {
                if (LogX.isLoggable()) {
                    LogX.d("SYSMSG", "removeMembersInfoInMeetingDate--->Error, when delete members");
                }
            }
        }

        @Override
        public void onCreatorTranfered(String jid) {

        }

        /**
         * Stores the invitation for the onUserJoined that follows and for the
         * QUERY_GROUP_MEMBERS_COMPLETE message handled by ActivityHandler.
         */
        @Override
        public void onInvited(String roomJid, String inviter) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onInvited begin!!!! ");
            }
            if (LogX.isLoggable()) {
                if (MeetingUtils.refreshHandler != null)

                {
                    LogX.d("SYSMSG", "onInvited -----refreshHandler is not null ");
                } else {
                    LogX.d("SYSMSG", "onInvited -----refreshHandler is null ");
                }
            }
            MeetingUtils.mInviter = inviter;
            MeetingUtils.mRoomJid = roomJid;
            MeetingUtils.isInvited = true;
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onInvited end!!!! ");
            }
        }

        /**
         * The joined member gets an empty local photo path plus the system-photo flag and remote
         * URL from the event; the inviter becomes the active member.
         */
        @Override
        public void onMemberJoined(String roomJid, String userJID, String userName, String inviter,
                String inviterName, boolean defaultPhoto, String remoteUrl) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG",
                  "onMemberJoined---> roomJid: " + roomJid + ", memberJid:" + userJID + ", name:" + userName
                    + ", isSysPhoto:" + defaultPhoto + ", photoUrl:" + remoteUrl + ", inviterJid:" + inviter
                    + ", inviterName:" + inviterName);
            }
            MeetingMembersEntity passive = new MeetingMembersEntity(userName, userJID, "", defaultPhoto, remoteUrl);
            MeetingMembersEntity active = new MeetingMembersEntity(inviterName, inviter, "", "");
            // Each event gets a new thread, which files it in the cache and schedules the handler.
            new Thread(new SendMessage(roomJid, active, passive, true)).start();
        }

        /**
         * Finds the departed member in the member table and files a leave event with the room
         * owner as the active member. If no stored row is found, no event is filed.
         */
        @Override
        public void onMemberLeft(String roomJid, String leavedJid, String owner, String ownerFullName) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "----onMemberLeft begin!!!! ");
            }
            boolean isExit = false;
            OperationMembers dbService = OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
            MeetingMembersEntity passiveMember = OperationMembers.checkMemberInDB(roomJid, leavedJid);
            if (passiveMember != null) {
                if (LogX.isLoggable()) {
                    LogX.d("SYSMSG", "---onMemberLeft ---passive jid-> " + leavedJid + ", name-->" + passiveMember.getName());
                    LogX.d("SYSMSG", "---onMemberLeft ---active jid-> " + owner + ", name-->" + ownerFullName);
                }
            } else {
                if (LogX.isLoggable()) {
                    LogX.w("SYSMSG", "---onMemberLeft can't find member 'checkMemberInDB' ---jid-> " + leavedJid);
                }
                // Fallback lookup. When it returns true, the found member is then read with
                // getMember on the same dbService instance.
                isExit = dbService.searchPeopleInRoom(roomJid, leavedJid);
                if (!isExit) {
                    if (LogX.isLoggable()) {
                        LogX.w("SYSMSG", "---onMemberLeft can't find member 'searchPeopleInRoom' ---- jid-> " + leavedJid);
                    }
                    return;
                } else {
                    passiveMember = dbService.getMember();
                }
            }
            MeetingMembersEntity active = new MeetingMembersEntity(ownerFullName, owner, "", "");
            new Thread(new SendMessage(roomJid, active, passiveMember, false)).start();
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "---onMemberLeft end!!!! ");
            }
        }

        /**
         * Saves the new owner and posts a transfer message. Nothing happens when the room is
         * unknown or the new owner already owns it.
         */
        @Override
        public void onMemberTranfered(String roomJid, String newOwnerJid) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "---onMemberTranfered---Begin ");
            }
            MeetingData data = MeetingData.getMeetingData(roomJid);
            if (data == null) {
                if (LogX.isLoggable()) {
                    LogX.w("SYSMSG", "---onMemberTranfered---Data is null! ");
                }
                return;
            }
            data.getNameOfMeetingRoom();
            MeetingData result = MeetingData.getMeetingData(roomJid);
            String owner = result.getOwnerJID();
            if (newOwnerJid.equals(owner)) {
                if (LogX.isLoggable()) {
                    LogX.w("SYSMSG", "---onMemberTranfered---the same people can't excute this! ");
                }
                return;
            }
            // Both names are read before the owner is updated; owner here is still the previous
            // owner.
            String activeName = OperationMembers.getOperationMembersInstance(SnApp.getApplication()).getNameOfMember(roomJid, owner);
            String passiveName = OperationMembers.getOperationMembersInstance(SnApp.getApplication()).getNameOfMember(roomJid, newOwnerJid);

            MeetingData.updateOwnerOfMeetingRoom(newOwnerJid, roomJid);
            StringBuffer systemMessageBuffer = new StringBuffer();
            // When the current user is the new owner, the one-name form is used; otherwise the
            // message names both the old and the new owner.
            if (!TextUtils.equals(UserUtils.currentUserJID(), newOwnerJid)) {
                MemberUtil.getInstance().composeSystemMessage(activeName, passiveName, systemMessageBuffer);
            } else {
                MemberUtil.getInstance().composeSystemMessage(activeName, systemMessageBuffer, false);
            }
            MemberUtil.getInstance().sendSystemMessage(roomJid, systemMessageBuffer.toString(), null);

            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "---onMemberTranfered---End ");
            }
        }

        /**
         * The owner check and database deletes run on an AsyncTask background thread.
         */
        @Override
        public void onRoomDestroyed(String roomJId) {
            new AsyncDismissGroup().execute(roomJId);
        }

        /**
         * Saves the new subject as the room name, cut to 32 length units when longer, posts a
         * message naming who changed it, then tells titleHandler.
         */
        @Override
        public void onSubjectUpdated(String subject, String jid, String roomJId) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onSubjectUpdated--------begin!!!! ");
                LogX.d("SYSMSG", "onSubjectUpdated----- roomJid--> " + roomJId + ", jid:" + jid + ", subject:" + subject);
            }

            if (IOTool.getStringLength(subject) > 32) {
                // cut the subject to 32 units, a Chinese character counts as two
                StringBuffer sb = new StringBuffer();
                char[] tempChars = subject.toCharArray();
                int len = 0;
                // Each character adds 1 unit, or 2 if IOTool counts it as Chinese, and the loop
                // stops before the one that passes 32. Twenty Chinese characters (40 units) keep
                // the first 16 (32 units); 31 units followed by a Chinese character keep 31 units.
                for (int i = 0; i < tempChars.length; i++) {
                    boolean temp = IOTool.charIsChinese(tempChars[i]);
                    if (temp) {
                        len = len + 2;
                    } else {
                        ++len;
                    }
                    if (len > 32) {
                        break;
                    } else {
                        sb.append(tempChars[i]);
                    }

                }
                MeetingData.updateNameOfMeetingRoom(sb.toString(), roomJId);
            } else {
                MeetingData.updateNameOfMeetingRoom(subject, roomJId);
            }
            // With an empty jid no message is posted, but the title refresh still runs.
            if (!TextUtils.isEmpty(jid)) {
                String userJID = jid;
                String userName = "";
                OperationMembers dbService = OperationMembers.getOperationMembersInstance(SnApp.getAppContext());
                MeetingMembersEntity data = OperationMembers.checkMemberInDB(roomJId, userJID);
                boolean exist = false;
                if (data != null) {
                    userName = data.getName();
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "---onSubjectUpdated ---jid-> " + userJID + ", name-->" + userName);
                    }
                } else {
                    if (LogX.isLoggable()) {
                        LogX.w("SYSMSG", "---onSubjectUpdated--- can't find member 'checkMemberInDB' ---jid-> " + userJID);
                    }
                    // Same fallback as onMemberLeft. If the member is not found the method returns
                    // here, which also skips the title refresh below.
                    exist = dbService.searchPeopleInRoom(roomJId, userJID);
                    if (!exist) {
                        if (LogX.isLoggable()) {
                            LogX.w("SYSMSG", "---onSubjectUpdated can't find member 'searchPeopleInRoom' ---- jid-> " + userJID);
                        }
                        return;
                    } else {
                        data = dbService.getMember();
                    }
                }
                if (data != null && !data.isEmpty()) {
                    StringBuffer systemMessageBuffer = new StringBuffer();
                    // If the current user made the change, the fixed second-person word replaces
                    // their name.
                    String sysMsgName = TextUtils.equals(UserUtils.currentUserJID(), data.getJid()) ? "您" : data.getName();
                    MemberUtil.getInstance().composeSystemMessage(sysMsgName, systemMessageBuffer, 4, data.getJid());
                    // The full subject is passed with the message, not the cut name stored above.
                    MemberUtil.getInstance().sendSystemMessage(roomJId, systemMessageBuffer.toString(), subject);
                }
            }

            if (MeetingUtils.titleHandler != null) {
                Message msgTitle = MeetingUtils.titleHandler.obtainMessage(MeetingUtils.REFRESH);
                msgTitle.what = MeetingUtils.REFRESH;
                MeetingUtils.titleHandler.sendMessage(msgTitle);
            }

            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onSubjectUpdated end!!!! ");
            }
        }

        /**
         * Saves the joined room and fetches its members when the save succeeds. An invited join
         * passes refreshHandler to the fetch; any other join is broadcast as a rejoin. isInvited
         * is cleared in every case.
         */
        @Override
        public void onUserJoined(String roomJid) throws RemoteException {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserJoined begin!!!! ");
            }

            if (LogX.isLoggable()) {
                for (MeetingData md : MeetingData.getAllMeetingData()) {
                    LogX.d("SYSMSG", "onUserJoined --->room name " + md.getNameOfMeetingRoom());
                    LogX.d("SYSMSG", "onUserJoined --->room jid " + md.getRoomJID());
                    LogX.d("SYSMSG", "onUserJoined --->room owner jid " + md.getOwnerJID());
                    LogX.d("SYSMSG", "onUserJoined--------------------------------- ");

                }
            }
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserJoined---> roomJid: " + roomJid);
            }
            // Unboxed in the if below, so a null result would throw.
            Boolean result = MemberUtil.getInstance().saveNewRoomInfoInMeetingDate(roomJid);
            if (result) {
                if (LogX.isLoggable()) {
                    LogX.d("SYSMSG", "onUserJoined ---isInvited--->" + MeetingUtils.isInvited);
                }

                try {
                    MemberUtil.getInstance().fetchMembersByGetMembers(roomJid, MeetingUtils.isInvited ? MeetingUtils.refreshHandler : null, true);
                } catch (Exception ex) {
                    LogX.e("MeetingUtils", ex.toString());
                }
            }

            if (!MeetingUtils.isInvited) {
                SessionTools.broadcastIsRejoined(roomJid);
            }
            MeetingUtils.isInvited = false;
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserJoined end!!!! ");
            }
        }

        /**
         * Posts a kick message naming the room owner, deletes the room record and its members,
         * then broadcasts the kick. The message is sent first because it reads the owner and room
         * name from the stored room data.
         */
        @Override
        public void onUserKicked(String roomJid, String reason) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserKicked begin!!!! --->room jid " + roomJid);
                for (MeetingData md : MeetingData.getAllMeetingData()) {
                    LogX.d("SYSMSG", "onUserKicked --->room name " + md.getNameOfMeetingRoom());
                    LogX.d("SYSMSG", "onUserKicked --->room jid " + md.getRoomJID());
                    LogX.d("SYSMSG", "onUserKicked --->room owner jid " + md.getOwnerJID());
                    LogX.d("SYSMSG", "onUserJoined--------------------------------- ");

                }
            }
            String userJID;
            String userName;
            MeetingData data = MeetingData.getMeetingData(roomJid);
            if (data == null) {
                if (LogX.isLoggable()) {
                    LogX.w("SYSMSG", "onUserKicked meetingData is null!!! ");
                }
                return;
            }
            String roomName = data.getNameOfMeetingRoom();
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserKicked 1!!!! ");
            }
            // The owner's entity comes from the room data itself, not from the member table.
            MeetingMembersEntity userdata = data.getMembers(data.getOwnerJID());
            userName = userdata.getName();
            userJID = userdata.getJid();
            StringBuffer systemMessageBuffer = new StringBuffer();
            MemberUtil.getInstance().composeSystemMessage(userName, systemMessageBuffer, 5, userJID);
            MemberUtil.getInstance().sendSystemMessage(roomJid, systemMessageBuffer.toString(), roomName);
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserKicked 2!!!! ");
            }
            // A failing delete is logged; the kick broadcast is still sent.
            try {
                removeMembersInfoInMeetingDate(roomJid);
                removeRoomInfoInMeetingDate(roomJid);
            } catch (Exception ex) {
                LogX.e("MeetingUtils", "" + ex.toString());
            }
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserKicked 3!!!! ");
            }

            SessionTools.broadcastIsKicked(roomJid);

            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserKicked end!!!! ");
            }
        }

        /**
         * Deletes the room record, its members and every message of its session, then closes the
         * active session screen if one is open.
         */
        @Override
        public void onUserLeft(String roomJid) {
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserLeft begin!!!! ");
            }
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserLeft---> roomJid: " + roomJid);
            }
            try {
                removeMembersInfoInMeetingDate(roomJid);
                removeRoomInfoInMeetingDate(roomJid);

            } catch (Exception ex) {
                LogX.e("MeetingUtils", "" + ex.toString());
            }
            String roomId = MeetingUtils.getSessionIDByRoomJid(roomJid);
            if (roomId != null) {
                MessageData.deleteAllBySessionID(roomId, false);
            }
            if (LogX.isLoggable()) {
                LogX.d("SYSMSG", "onUserLeft end!!!! ");
            }
            SessionActivity mSession = SessionActivity.getActivateActivity();
            if (mSession != null) {
                mSession.finish();
            }
        }

        /**
         * Handles a destroyed room. If the current user owns it, its messages and room record are
         * deleted; otherwise a dismissal message is posted instead. Both cases broadcast the kick.
         */
        class AsyncDismissGroup extends AsyncTask<Object, Void, Void> {

            String mRoomJId;
            boolean mIsSame = false;

            @Override
            protected Void doInBackground(Object... params) {
                // Only the node parts of the two JIDs are compared, so the same user with a
                // different domain or resource still counts as the owner.
                String currentNode = MessageData.parseJidNode(UserUtils.currentUserJID());
                mRoomJId = (String) params[0];
                MeetingData data = MeetingData.getMeetingData(mRoomJId);
                String owner = (data != null) ? MessageData.parseJidNode(data.getOwnerJID()) : null;
                if (!TextUtils.isEmpty(owner) && TextUtils.equals(owner, currentNode)) {
                    LogX.d("MeetingInfoActivity", "onDestroy delete room from DB room--> " + mRoomJId);
                    MessageData.deleteAllBySessionID(MessageData.getSessionTableName(mRoomJId), false);
                    MeetingData.deleteMeetingRoom(mRoomJId);
                    mIsSame = true;
                } else {
                    mIsSame = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground, whichever branch it took.
                SessionTools.broadcastIsKicked(mRoomJId);
                if (!mIsSame) {
                    MemberUtil.getInstance().sendSystemMessage(mRoomJId,
                            SnApp.getAppContext().getString(R.string.been_dismissed), null);
                }
            }

        }

        /**
         * Files one join or leave event into the shared cache, then schedules ActivityHandler,
         * either at once or after a short delay.
         */
        class SendMessage implements Runnable {

            private final String roomJID;
            private final boolean isMemeberJoined;
            private final MeetingMembersEntity mActive;
            private final MeetingMembersEntity mPassive;

            SendMessage(String roomJid,
                        MeetingMembersEntity active,
                        MeetingMembersEntity passive, boolean isJoined) {
                super();
                this.mActive = active;
                this.mPassive = passive;
                this.roomJID = roomJid;
                this.isMemeberJoined = isJoined;
            }

            /**
             * Adds the room to cachedRooms at most once and puts the passive member with its
             * active member into that room's pending map, creating the map on first use.
             */
            public synchronized void addElement() {
                synchronized (ActivityHandler.locker) {
                    if (!MeetingUtils.cachedRooms.contains(roomJID)) {
                        MeetingUtils.cachedRooms.add(roomJID);
                    }
                    HashMap<MeetingMembersEntity, MeetingMembersEntity> simpleHashMap = (isMemeberJoined ? MeetingUtils.cachedJoinedMembers
                            : MeetingUtils.cachedLeftedMembers).get(roomJID);
                    if (simpleHashMap == null) {
                        simpleHashMap = new HashMap<MeetingMembersEntity, MeetingMembersEntity>();
                        (isMemeberJoined ? MeetingUtils.cachedJoinedMembers
                                : MeetingUtils.cachedLeftedMembers).put(roomJID,
                                simpleHashMap);
                    }
                    simpleHashMap.put(mPassive, mActive);
                }
                notify();
            }

            @Override
            public void run() {
                // Both messages are obtained from refreshHandler before the event is filed, so
                // init must already have been called.
                int REFRESH_MEMBERS = isMemeberJoined ? MemberUtil.REFRESH_JOIN_MEMBERS : MemberUtil.REFRESH_LEFT_MEMBERS;

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Message msg = MeetingUtils.refreshHandler.obtainMessage(REFRESH_MEMBERS);
                Message msgCompare = MeetingUtils.refreshHandler.obtainMessage(MemberUtil.COMPARE_MEMBERS);
                msgCompare.obj = 1;
                int mTotal = 0;
                addElement();
                // Counts pending events of the same kind across all rooms. For example, nine
                // cached joins plus this one give 10.
                synchronized (ActivityHandler.locker) {
                    for (String room : (isMemeberJoined ? MeetingUtils.cachedJoinedMembers : MeetingUtils.cachedLeftedMembers).keySet()) {
                        HashMap<MeetingMembersEntity, MeetingMembersEntity> simpleHashMap = (isMemeberJoined ? MeetingUtils.cachedJoinedMembers
                                : MeetingUtils.cachedLeftedMembers).get(room);
                        if (simpleHashMap != null) {
                            mTotal += simpleHashMap.size();
                        }
                    }
                }
                // At 10 or more pending events, any delayed refresh of this kind is dropped and
                // the handler runs at once. The COMPARE_MEMBERS timer is left as it is.
                if (mTotal >= 10) {
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "Thread ---'SendMessage' --- >= 10 ---size->" + mTotal);
                    }
                    MeetingUtils.refreshHandler
                            .removeMessages(isMemeberJoined ? MemberUtil.REFRESH_JOIN_MEMBERS : MemberUtil.REFRESH_LEFT_MEMBERS);
                    MeetingUtils.refreshHandler.sendEmptyMessage(!isMemeberJoined ? MemberUtil.REFRESH_LEFT_MEMBERS
                            : MemberUtil.REFRESH_JOIN_MEMBERS);
                } else {
                    if (LogX.isLoggable()) {
                        LogX.d("SYSMSG", "Thread ---'SendMessage' ----<10  ---size->" + mTotal);
                    }
                    // Below 10, the 500 ms refresh is moved back on each event, so a quick series
                    // of events is handled together about 500 ms after the last one.
                    MeetingUtils.refreshHandler.removeMessages(!isMemeberJoined ? MemberUtil.REFRESH_LEFT_MEMBERS : MemberUtil.REFRESH_JOIN_MEMBERS);
                    MeetingUtils.refreshHandler.sendMessageDelayed(msg, 500);

                    // The 30-second COMPARE_MEMBERS timer is restarted the same way, so it fires
                    // 30 seconds after the last small batch.
                    MeetingUtils.refreshHandler.removeMessages(MemberUtil.COMPARE_MEMBERS);
                    MeetingUtils.refreshHandler.sendMessageDelayed(msgCompare, 30000);
                }
            }
        }
    }

}
