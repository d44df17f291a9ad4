/*
 * Helpers for meeting (multi-user chat) rooms: they read the current user's name and presence,
 * create a room or change its subject on the server through the app's XMPP connection, and mirror
 * the result into the local MeetingData store. createRoom and modifySubject run the blocking
 * syncServer* calls on an AsyncTask background thread. They report back only by sending the
 * message codes below to the caller's Handler. updateRoom and isRoomExistInDB reconcile a room
 * received from elsewhere with the stored records, inserting it or rewriting its fields.
 */
package com.mivaro.snmessenger.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeettingUtils {
	private static final String TAG = "MeettingUtils";
	public static final String DEFAULT_GROUP = "讨论组";// 默认的会议名
	public static final int CREATE_ROOM_SUCCESS = 24577;//创建房间成功后的正常msgid
    public static final int CREATE_ROOM_FAIL = 24578;//创建房间失败后的msgid
    public static final int MODIFY_SUBJECT_SUCCESS = 4097;//房间主题变更成功
    public static final int MODIFY_SUBJECT_FAIL = 4098;//房间主题变更失败
    

    /**
     * Return the current user's display name
     * 
     * @return the name of specified user
     */
    public static String getCurrentUserName() {
        int uid = OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
        final UserItem userDetailInfoByUID = OperationUser.getOperationUserInstance(SnApp.getAppContext())
                .getUserDetailInfoByUID(uid);
        String displayname = userDetailInfoByUID.getNickName();
        // Only a null nickname falls back to the login name; an empty nickname is returned as it
        // is.
        if (displayname == null) {
            displayname = userDetailInfoByUID.getLoginName();
        }
        return displayname;
    }
    
    /**
     * Returns the presence for jid. Entries in users are looked up by the value
     * MessageData.parseJidNode derives from jid, and a missing entry counts as OFFLINE.
     */
    public static OnlineStatus isOnline(HashMap<String, OnlineStatus> users,
            String jid) {
        // This check comes before the map test, so the bean contact shows ONLINE whenever login is
        // OK, even when users is null or empty.
        if (jid != null && jid.startsWith(SpecialContacts.BEAN_JID_NODE)) {
            return SnApp.getApplication().isLoginOK() ? OnlineStatus.ONLINE : OnlineStatus.OFFLINE;
        }
        if (users == null || users.isEmpty()) {
            return OnlineStatus.OFFLINE;
        }
        String jidNode = MessageData.parseJidNode(jid);
        OnlineStatus status = users.get(jidNode);
        if (status != null) {
            return status;
        }
        return OnlineStatus.OFFLINE;
    }
    
    
	 /**
     * 在后台创建会议房间，成功则存储到本地数据库并通知handler
     * @param handler
     * @return false
     */
	public static boolean createRoom(final Handler handler){
		// The return value is always false. The outcome reaches the caller only as
		// CREATE_ROOM_SUCCESS, with the new room JID as obj, or as CREATE_ROOM_FAIL, both sent to
		// handler from the background thread and delivered on the handler's own thread.
		new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {
                // The handler comes in through execute's varargs as params[0]; both branches below
                // send to it.
                final Handler handler = (Handler) params[0];
                MeetingData meetingdata = null;
                final Map<Boolean, String> resultMap = new HashMap<Boolean, String>();
                // Only the true key can carry a room JID. A null map, meaning no connection or an
                // exception, and a true entry of "", meaning the server gave no JID, both fail the
                // isEmpty test and end in CREATE_ROOM_FAIL.
                Map<Boolean ,String> mapResult = syncServerCreateRoom();
                String roomJid = null;
                if (mapResult == null) {
                } else {
                    roomJid = mapResult.get(true);
                }

                if (!TextUtils.isEmpty(roomJid)) {
                    // New rooms are stored with the default name, group type 0 and the current
                    // user's JID as owner.
                    String nameOfRoom = DEFAULT_GROUP;
                    int groupType = 0;
                    String ownerJID = OperationUser
                            .getOperationUserInstance(SnApp.getApplication())
                            .getCurrentUserJID();
                    String jid = roomJid;
                    
                    meetingdata = new MeetingData(nameOfRoom, jid,
                            ownerJID, groupType);
                    // The record is written before the success message goes out, so a receiver can
                    // already read it by room JID.
                    MeetingData.createMeetingData(meetingdata);
                    handler.sendMessage(handler.obtainMessage(
                            CREATE_ROOM_SUCCESS, meetingdata.getRoomJID()));
                } else {
                    // 创建会议失败
                    handler.sendEmptyMessage(CREATE_ROOM_FAIL);
                }
                
                return null;
            }
            
        }.execute(handler);
		
		return false;
    }
	
	
	/**
	 * 创建会议
	 * @return  Map<Boolean,String> map for the result of creation
	 */
	public static Map<Boolean ,String> syncServerCreateRoom(){
		Map<Boolean, String> resultMap = new HashMap<Boolean, String>();
        boolean b = false;
        try {
            IXmppConnectionWrapper xmppConnection = SnApp.getApplication().getXmppConnection();
            if (null != xmppConnection) {
                String roomJID = xmppConnection.getMultiUserChat().createRoom();
                LogX.d("MeetingUtils", roomJID);
                // Example outcomes: the server returns room JID r, giving {true: r}. The server
                // returns null, so "" is put under true first and then b, still false, maps to
                // null, giving {true: "", false: null}. A missing connection or any exception
                // gives null instead of a map.
                if (null != roomJID) {
                    b = true;
                } else {
                    resultMap.put(true, "");
                }
                resultMap.put(b, roomJID);
            } else {
                resultMap = null;
            }
        } catch (Exception e) {
            resultMap = null;
        }
        return resultMap;
    
	}
	
	/**
     * 点击房间内部修改房间名字主题
     * 
     * @param subject
     *            主题
     * @param roomJid
     *            房间ID
     * @param handler
     */
    public static void modifySubject(final String subject, final String roomJid, final Handler handler) {

        // Server first, then local database: the stored name changes only after
        // syncServerSubjectData reports success. A non-null handler gets exactly one of
        // MODIFY_SUBJECT_SUCCESS or MODIFY_SUBJECT_FAIL.
        new AsyncTask<Object, Void, Void>() {

            // Holds the server result on the task instance; it is set and read only inside
            // doInBackground.
            boolean isSyncSuccess = false;

            @Override
            protected Void doInBackground(Object... params) {
                final String subject = (String) params[0];
                final String roomJid = (String) params[1];
                final Handler handler = (Handler) params[2];
                isSyncSuccess = syncServerSubjectData(subject, roomJid);
                if (isSyncSuccess) {// 同步服务器成功
                    MeetingData me = MeetingData.getMeetingData(roomJid);
                    if (me == null) {// 如果获取不到房间数据，按照同步失败处理
                        if (handler != null) {
                            handler.sendEmptyMessage(MODIFY_SUBJECT_FAIL);
                        }
                    } else {

                        // A failed local rename is only logged; the handler still receives
                        // MODIFY_SUBJECT_SUCCESS because the server change already went through.
                        if (MeetingData.updateNameOfMeetingRoom(subject, me.getRoomJID())) {
                            if (LogX.isLoggable()) {
                                LogX.d(TAG, "modifySubject--------MeetingData.updateNameOfMeetingRoom---Success!!!! ");
                            }
                        } else {
                            if (LogX.isLoggable()) {
                                LogX.d(TAG, "modifySubject--------MeetingData.updateNameOfMeetingRoom---Failure!!!! ");
                            }
                        }

                        if (handler != null) {
                            handler.sendEmptyMessage(MODIFY_SUBJECT_SUCCESS);
                        }
                    }
                } else {// 同步服务器失败
                    if (handler != null) {
                        handler.sendEmptyMessage(MODIFY_SUBJECT_FAIL);
                    }
                }

                return null;
            }

        }.execute(subject, roomJid, handler);
    }
    /**
     * 更改服务器端房间主题信息
     * 
     * @param subject
     * @param roomJid
     */
    public static boolean syncServerSubjectData(String subject, String roomJid) {
        // True means a connection existed and modifyRoomSubject returned without throwing; no
        // reply from the server is examined. Exceptions are logged and give false.
        boolean b = false;
        try {
            IXmppConnectionWrapper xmppConnection = SnApp.getApplication().getXmppConnection();
            if (null != xmppConnection) {
                xmppConnection.getMultiUserChat().modifyRoomSubject(subject, roomJid);
                b = true;
            }
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        }
        return b;
    }

	/**
	 * Synchronized on the MeettingUtils class, so two callers of this method cannot both see a
	 * room as missing and both insert it.
	 */
	public static synchronized void updateRoom(final MeetingData meetingData) {
        //已有房间则更新数据库中的信息，否则存放到数据库
        boolean isExistInDB = isRoomExistInDB(meetingData);
        String roomJID = meetingData.getRoomJID();
        String groupName = meetingData.getNameOfMeetingRoom();
        String groupType = meetingData.getGroupType();
        String ownerJid = meetingData.getOwnerJID();
        if (isExistInDB) {
            // An existing record is rewritten field by field: name, type and owner each get their
            // own update call keyed by room JID.
            MeetingData me = MeetingData.getMeetingData(roomJID);
            me.setNameOfMeetingRoom(groupName);
            MeetingData.updateNameOfMeetingRoom(groupName, roomJID);
            MeetingData.updateTypeOfMeetingRoom(roomJID, groupType);
            MeetingData.updateOwnerOfMeetingRoom(ownerJid, roomJID);
        } else {
            if (TextUtils.isEmpty(groupName)) {
                groupName = SnApp.getAppContext().getResources().getText(R.string.group_name).toString();
            }
            // A new room with an empty owner JID is not stored at all.
            if (!TextUtils.isEmpty(meetingData.getOwnerJID())) {
                MeetingData.createMeetingData(meetingData);
            }
        }
    }
	
	/**
	 * Linear scan over every stored meeting, stopping at the first record whose room JID equals
	 * currentData's; an empty store gives false.
	 */
	public static boolean isRoomExistInDB(MeetingData currentData) {
        boolean isExist = false;
        List<MeetingData> allMeetingData = MeetingData.getAllMeetingData();
        for (int i = 0; i < allMeetingData.size(); i++) {
            MeetingData m1 = allMeetingData.get(i);
            String roomJid1 = m1.getRoomJID();
            if (currentData.getRoomJID().equals(roomJid1)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
