/*
 * Reconciles locally stored meeting rooms with the room list and room details fetched from the
 * chat service. getRoomShouldDelete compares the wanted room JIDs with the stored rows, and
 * deleteUnExistRoom removes the leftovers through MeetingData. updateRoomInfo reads one room's
 * details over the connection wrapper and then creates, updates or keeps its local record. The
 * shared instance holds no state, so the only order needed is to compute deletions before
 * deleting.
 */
package com.mivaro.snmessenger.util;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.snmessenger.obj.MeetingData;

import java.util.ArrayList;
import java.util.List;

public class MeetingDataSyncUtils {

    private static MeetingDataSyncUtils groupSyncUtils = null;
    public static String TAG = MeetingDataSyncUtils.class.getName();

    public synchronized static MeetingDataSyncUtils getMeetingDataSyncInstance() {
        if (groupSyncUtils == null) {
            groupSyncUtils = new MeetingDataSyncUtils();
        }
        return groupSyncUtils;
    }

    public void deleteUnExistRoom(List<String> deleteRooms) {
        if (deleteRooms != null && !deleteRooms.isEmpty()) {
            for (int i = 0; i < deleteRooms.size(); i++) {
                String roomJid = deleteRooms.get(i);
                MeetingData.deleteMeetingRoom(roomJid);
            }
        }

    }

    /**
     * Returns the stored JIDs that are absent from needRooms: wanted [a, b] and stored [a, c] give
     * [c]. Each contains call scans needRooms, and a JID stored twice is listed twice.
     */
    public List<String> getRoomShouldDelete(List<String> needRooms, List<MeetingData> roomsInDB) {
        List<String> deleteRooms = new ArrayList<String>();
        List<String> remainRoom = new ArrayList<String>();
        for (MeetingData data : roomsInDB) {
            remainRoom.add(data.getRoomJID());
        }
        for (String jid : remainRoom) {
            if (!needRooms.contains(jid)) {
                deleteRooms.add(jid);
            }
        }
        return deleteRooms;
    }

    /**
     * Returns true without doing anything when no multi-user chat is available or roomJid is null.
     * A RemoteException from getMultiUserChat propagates to the caller.
     */
    public boolean updateRoomInfo(String roomJid, IXmppConnectionWrapper mIXmppConnectionWrapper) throws RemoteException {
        boolean isSuccess = true;
        boolean isSaveError = false;
        IMultiUserChat mMultiUserChat = mIXmppConnectionWrapper.getMultiUserChat();
        if (mMultiUserChat != null && roomJid != null) {
            // The local record is read before the remote call so it can be compared with the fresh
            // data afterwards.
            MeetingData data = MeetingData.getMeetingData(roomJid);
            RoomInfo roomInfo = null;
            try {
                roomInfo = mMultiUserChat.getRoomInfo(roomJid);
            } catch (Exception e) {
                // Logs the cause's stack trace, or an empty Throwable's when there is no cause. It
                // then reports failure without touching the stored record.
                Throwable throwable = e.getCause();
                if (throwable == null) {
                    throwable = new Throwable();
                }
                LogX.e(TAG, Log.getStackTraceString(throwable));
                isSaveError = true;
                isSuccess = false;
            }
            if (!isSaveError) {
                if (roomInfo != null) {
                    String jid_from = roomInfo.getmRoomowner();
                    if (TextUtils.isEmpty(roomInfo.getmRoomowner())) {
                        LogX.w("SyncRoom", "Error when get room's Roomowner -----roomJId:"
                                + roomJid);
                        // A room without an owner is not saved and the call fails.
                        return false;
                    }
                    String name = roomInfo.getSubject();
                    if (TextUtils.isEmpty(roomInfo.getSubject())) {
                        name = "讨论组";
                        LogX.w("SyncRoom", "Error when get room's Subject -----roomJId:" + roomJid);
                    }
                    LogX.d("SyncRoom", "--------name------" + name);
                    int gType = 0;
                    try {
                        // A null type makes trim throw and non-numeric text makes parseInt throw;
                        // both are caught and leave gType at 0.
                        String type0 = roomInfo.getType().trim();
                        if (!TextUtils.isEmpty(type0)) {
                            gType = Integer.parseInt(type0);
                        }
                    } catch (Exception e) {
                        if (LogX.isLoggable()) {
                            LogX.d("SyncRoom", "---saveRoomInfoInMeetingDate---" + "error");
                        }

                    }
                    LogX.d("SyncRoom", "--------gtype------" + gType);
                    MeetingData meetingData1 = new MeetingData(name, roomJid, jid_from, gType);
                    // The group type string is kept untrimmed, and null or empty is replaced by 0.
                    String groupType = roomInfo.getType();
                    if (TextUtils.isEmpty(groupType)) {
                        groupType = "0";
                    }
                    LogX.d("SyncRoom", "--------gtype------" + groupType);
                    meetingData1.setGroupType(groupType);

                    // New rooms are created and changed rooms are updated through MeettingUtils.
                    // Rooms whose record equals the fresh one are left alone.
                    if (data == null) {
                        MeetingData.createMeetingData(meetingData1);
                    } else if (!data.equals(meetingData1)) {
                        MeettingUtils.updateRoom(meetingData1);
                    } else {
                        LogX.d("SyncRoom", "this room's info don't need to update -----:" + name);
                    }
                } else {
                    LogX.w("SyncRoom", "Error when get room's info -----roomJId:" + roomJid);
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }
}
