package com.mivaro.snmessenger.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivaro.imengine.entity.Contact;
import com.mivaro.imengine.entity.SnGroupMember;
import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.command.DownLoadStrangerInfo;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.http.DeleteMessageById;
import com.mivaro.snmessenger.http.DeleteServerMessagesByHttpTemplate;
import com.mivaro.snmessenger.http.GetRecentSessionByHttpTemplate;
import com.mivaro.snmessenger.http.GetSessionByHttpTemplate;
import com.mivaro.snmessenger.iq.vcard.GetVCard;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.model.UserItem;
import com.mivaro.snmessenger.obj.EmployeeData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.obj.MessageDataContentObserver;
import com.mivaro.snmessenger.obj.QueuedServerRequestOfMessageHistory;
import com.mivaro.snmessenger.receiver.util.MessageProcessingThread;
import com.mivaro.snmessenger.session.listener.DownloadPhotoCompleteCallback;
import com.mivaro.snmessenger.tools.TimeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FriendUtils {

    private static final String TAG = "FriendUtils";
    private static final String SPACE = " ";
    public static final String STR_NO_UPDATE_REMARK = "no_update_remark";
    public static final String CONNECT_STATUS_START_RECEIVING = "start_recv";
    public static final String CONNECT_STATUS_RECEIVING = "reveiving";
    public static final int SERVER_X_MALE = 1;
    public static final int SERVER_X_FEMALE = 0;
    public static final int  SERVER_X_ANY = 2;
    public static final int  MSG_DEL_OR_MODI_SUCCESS = 4001; // 删除或新增 联系人备注成功
    public static final int  MSG_DEL_OR_MODI_FAILURE = 4002; // 删除或新增 联系人备注失败
    
    /**
     * Returns null when m is null. Only fr supplies the version and the filtered remark; every
     * other field comes from m.
     */
    public static FriendItem contactUser2FriendItem(Contact fr, SnGroupMember m) {
        FriendItem toReturn = null;
        if(m != null) {
        	FriendItem fItem = new FriendItem();
        	// Stays null when fr is null, so the item gets no remark.
        	String remarkingname = null;
    		if (null != fr) {
    			// 如果有备注名直接用
    			remarkingname = patchRemarkname(fr.getName());
    			fItem.setVersion(fr.getVersion());
    		}
    		fItem.setAccountName(m.getCardID());
            fItem.setfDisplayName(m.getName());
            fItem.setFriendJID(m.getJID());
            fItem.setRemotePhotoPath(m.getPhotoUrl());
            fItem.setRemark(remarkingname);
            fItem.setCardID(m.getCardID());
            toReturn = fItem;
        }
        return toReturn;
    }

    public static FriendItem contactUser2FriendItem(String friendJid, String remarkname, EmployeeData ud) {
        return employeeData2FriendItem(friendJid, ud);
    }

    /**
     * With both arguments null the result is null. With only ud null it is a placeholder carrying
     * just the jid, marked as an employee, with version 0. A remark is never set from ud.
     */
    public static FriendItem employeeData2FriendItem(String bareJid, EmployeeData ud) {
        FriendItem ff = new FriendItem();
        if (ud == null) {
            if (bareJid == null)
                return null;
            ff.setVersion(0);
            ff.setAccountName("");
            ff.setArea("");
            ff.setfDisplayName("");
            ff.setFriendJID(bareJid);
            ff.setRemotePhotoPath("");
            ff.setSex(serverSex2Local(""));
            ff.setSignature("");
            ff.setRemark(null);
            ff.setLeaderJid("");
            ff.setCardID("");
            ff.setEmployeeStatus(true); // EmployeeData is null, default is true
        } else {
        	String area = ud.getAddress();
        	String remotePhotoPath = ud.getPhotoUrl();
        	String fDisplayName = ud.getNickName();
        	String sex = ud.getSex();
        	String signature = ud.getSign();
        	String accountName = ud.getUserName();
        	String cardId = ud.getCardID();
        	String department = ud.getDepartment();
        	String duty = ud.getDuty();
        	String email = ud.getEmail();
        	String extension = ud.getExtension();
        	String mobile1 = ud.getMobile1();
        	String workPlace = ud.getUserWorkPlace();
        	String userMobile = ud.getUserMobile();
        	String leaderId = ud.getLeaderCardId();
        	String leaderName = ud.getLeaderName();
        	String leaderJid = ud.getLeaderJid();
        	int admin = ud.getAdministrator();
        	long version = ud.getVersion();
            ff.setAccountName(accountName);
            ff.setArea(area);
            ff.setfDisplayName(fDisplayName);
            ff.setFriendJID(bareJid);
            ff.setRemotePhotoPath(remotePhotoPath);
            ff.setSex(serverSex2Local(sex));
            ff.setSignature(signature);
            ff.setLeaderJid(leaderJid);
            ff.setCardID(cardId);
            ff.setCompanyNumber(ud.getAccountType());
            ff.setDepartment(department);
            ff.setDuty(duty);
            ff.setEmail(email);
            ff.setExtension(extension);
            ff.setMobile(mobile1);
            ff.setVersion(version);
            ff.setEmployeeStatus(ud.isEmployee());
            ff.setWorkPlace(workPlace);
            ff.setUserMobile(userMobile);
            ff.setLeaderId(leaderId);
            ff.setLeaderName(leaderName);
            ff.setAdmin(admin);
        }
        return ff;
    }
    
    public static Intent friendItem2ContactsIntent(FriendItem item) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        // Null fields are sent as "" via safeString.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, safeString(item.getfDisplayName()));
        // getMobiles() must not return null. The first two numbers become the primary and
        // secondary phone.
        List<String> mobiles = item.getMobiles();
        if(!mobiles.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, safeString(mobiles.get(0)));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 17);
        }

        if(mobiles.size() > 1) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, safeString(mobiles.get(1)));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 2);
        }
        String ext = item.getExtension();
        if(!TextUtils.isEmpty(ext)) {
            // Dashes and outer spaces are stripped, so "8-123" becomes "8123". An extension that
            // is empty after stripping is left out.
            ext = ext.replace("-", "").trim();
            if(!TextUtils.isEmpty(ext)) {
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, safeString(ext));
                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, 3);
            }
        }
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, safeString(item.getEmail()));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, 10);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, safeString(item.getDuty()));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, safeString(item.getDepartment()));

        return intent;
    }
    
    private static String safeString(String str) {
        if(str == null)
            return "";
        return str;
    }

    /**
     * Returns null for an empty jid, when not logged in, or when the vCard lookup throws.
     */
    public static EmployeeData xmppGetFriendDetail(String xmppJid) {

        EmployeeData gud = null;
        if (TextUtils.isEmpty(xmppJid)) {
            return null;
        }
        if (SnApp.getApplication().isLoginOK()) {
            try {
                gud = GetVCard.getUserDetail(xmppJid);
            } catch (Exception e) {
                LogX.e(TAG, e.toString());
            }
        }
        return gud;
    }
    
    /**
     * Only "0" and "1" map to themselves. Everything else becomes Integer.MAX_VALUE, for example
     * "2" (SERVER_X_ANY), "abc", "" or null, since parseInt rejects null and non-numbers.
     */
    public static int serverSex2Local(String sex) {
        int s = -1;
        try {
            s = Integer.parseInt(sex);
        } catch (NumberFormatException e) {
        	LogX.e(TAG, "--error serverSex2Local---");
        }
        switch (s) {
        case 0:
            s = 0;
            break;
        case 1:
            s = 1;
            break;
        default:
            s = Integer.MAX_VALUE;
        }
        return s;
    }
    
	public static UserItem userInfo2UserItem(EmployeeData ud, String loginJid) {
		
        UserItem userItem = new UserItem();
        userItem.setJid(rightJid(ud.getJid()));
        String nickName = ud.getNickName();
        userItem.setNickName(nickName);
        userItem.setLoginName(ud.getUserName());
        userItem.setBindingPhoneNumber(ud.getBindPhone());
        String sex = ud.getSex();
        userItem.setSex(FriendUtils.serverSex2Local(sex));
        String area = ud.getAddress();
        userItem.setArea(area);
        String signature = ud.getSign();
        userItem.setSignature(signature);
        String pic = ud.getPhotoUrl();
        // Only photo URLs starting with "http" are kept. Others leave the remote path unset.
        if (pic != null && pic.startsWith("http")) {
            userItem.setRemotePhotoPath(pic);
        }
        String jid = loginJid;
        // 0 marks the logged-in user and 1 anyone else. Both jids are compared without their
        // resource.
        if(FriendUtils.rightJid(jid).equals(userItem.getJid())) {
            userItem.setCurrentUser(0);
        } else {
            userItem.setCurrentUser(1);
        }

        userItem.setCardID(ud.getCardID());
        userItem.setCompanyNumber(ud.getAccountType());
        userItem.setCompanyDepartment(ud.getDepartment());
        userItem.setCompanyDuty(ud.getDuty());
        userItem.setCompanyEmail(ud.getEmail());
        userItem.setCompanyMobile(ud.getMobile1());
        userItem.setCompanyExtension(ud.getExtension());
        userItem.setCompanyNumber(1);
        userItem.setCompanyWorkPlace(ud.getUserWorkPlace());
        userItem.setUserMobile(ud.getUserMobile());
        return userItem;
    }
	
	
	/**
	 * Cuts at the last '/', removing the resource. "a@host/mobile" gives "a@host", "a@h/x/y" gives
	 * "a@h/x", and null stays null.
	 */
	public static String rightJid(String jid) {
        if(jid == null) {
            return null;
        } else {
            int index = jid.lastIndexOf('/');
            if(index != -1) {
                jid = jid.substring(0, index);
            }
        }
        return jid;
    }

    // 11位号码、openfire 账号或号码邮箱不作为备注名
    public static String patchRemarkname(String remarkname) {
        if(remarkname == null) {
            return null;
        }
        if(remarkname.matches("[0-9]{11}")
                || remarkname.contains("openfire")
                || remarkname.matches("^([0-9]{11})@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
            return "";
        }
        return remarkname;
    }

    public static int currentUserID() {
        return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
    }

    static void clearQueuedServerMessageHistory() {
        Context ctx = SnApp.getAppContext();
        List<QueuedServerRequestOfMessageHistory> pendings = QueuedServerRequestOfMessageHistory
                .getAllRequests(ctx);
        if(pendings != null) {
            Iterator<QueuedServerRequestOfMessageHistory> it = pendings.iterator();
            while(it.hasNext()) {
                QueuedServerRequestOfMessageHistory pending = it.next();
                // The loop stops at the first request seen after a logout. That request and all
                // later ones stay queued for the next login.
                if(!SnApp.getApplication().isLoginOK()) {
                    LogX.w(TAG + "", "onPostLogin: user login out? ABORT");
                    return;
                } else {
                    // succ stays null for any application other than 1 or a flag other than 1 or
                    // 2. Such a request is neither sent nor removed.
                    Boolean succ = null;
                    // application 1: message history; flag 1: delete by time, flag 2: delete by id
                    if(pending.getApplicationId() == 1) {
                        if(pending.getFlag() == 1) {
                            try {
                                String targetBareJid = pending.getParam2();
                                String fromTimestamp = pending.getParam3();
                                // param1 "1" marks a group. param2 is the bare jid. param3 is the
                                // start timestamp for flag 1 and the single message id for flag 2.
                                boolean isGroup = TextUtils.equals("1", pending.getParam1());
                                DeleteServerMessagesByHttpTemplate deleteTemplate = new DeleteServerMessagesByHttpTemplate(
                                        isGroup, targetBareJid, fromTimestamp);
                                succ = deleteTemplate.getResult();
                            } catch (Exception e) {
                                LogX.e(TAG, "" + e.getMessage());
                                succ = false;
                            }

                        } else if(pending.getFlag() == 2) {
                            try {
                                String srcBareJid = pending.getParam2();
                                boolean isGroup = TextUtils.equals("1", pending.getParam1());
                                List<String> srcIds = new ArrayList<String>();
                                srcIds.add(pending.getParam3());
                                DeleteMessageById template = new DeleteMessageById(isGroup, srcBareJid,
                                        srcIds);
                                succ = template.getResult();
                            } catch (Exception e) {
                                LogX.e(TAG, "" + e.getMessage());
                                succ = false;
                            }
                        }

                    }

                    // Each request gets at most two attempts across calls. The first failure sets
                    // retry to 1 and keeps the row. A second failure drops it as if it had
                    // succeeded.
                    if(succ != null) {
                        if(succ.booleanValue()) {
                            QueuedServerRequestOfMessageHistory.deleteRequestById(ctx, pending.getId());
                        } else if(pending.getRetry() == 0) {
                            pending.setRetry(1);
                            QueuedServerRequestOfMessageHistory.update(ctx, pending);
                        } else {
                            LogX.w(TAG,
                                    "! send pending delete to server again but fail again. abort the request.");
                            QueuedServerRequestOfMessageHistory.deleteRequestById(ctx, pending.getId());
                        }
                    }
                }
            }
        }
    }

    static List<String> mRoomJidsFromServer;
    static SyncThread mSyncThread = null;

    static boolean mPresenceHasSent = false;

    public static void checkRoomJid(String roomJid) {
        if(roomJid == null || !isSyncInRunning()) {
            return;
        }
        // mRoomJidsFromServer must be assigned whenever a sync thread exists, because
        // synchronizing on null throws NullPointerException. Past 1000 entries the caller waits
        // and gives up the monitor until another thread calls notify.
        synchronized (mRoomJidsFromServer) {
            LogX.d(TAG, "==========================>" + roomJid);
            for(int i = 0; i < mRoomJidsFromServer.size(); i++) {
                LogX.d(TAG, "==========================>" + mRoomJidsFromServer.get(i));
            }
            if(mRoomJidsFromServer.size() > 1000) {
                try {
                    mRoomJidsFromServer.wait();
                } catch (InterruptedException e) {
                    LogX.e(TAG, e.toString());
                }
            }
            // move the room to the head of the list
            mRoomJidsFromServer.remove(roomJid);
            mRoomJidsFromServer.add(0, roomJid);
            for(int i = 0; i < mRoomJidsFromServer.size(); i++) {
                LogX.d(TAG, "==========================>" + mRoomJidsFromServer.get(i));
            }
            try {
                mRoomJidsFromServer.notify();
            } catch (IllegalMonitorStateException e) {
                // ignored
            }
        }
    }

    /**
     * 开始同步，同步线程已在运行时不再启动
     * @param isFirstTime 是否是初次使用
     * @param callback 同步的回调
     * @return 是否启动了同步线程
     */
    public static boolean onPostLogin(boolean isFirstTime,
            Object showProgress,
            Object param,
            Object extra,
            ProcessingCallback callback) {

        boolean isThreadStarted = false;
        // Only one sync thread runs at a time. A call made while mSyncThread is set does nothing
        // and returns false. SyncThread receives !isFirstTime.
        if(mSyncThread == null) {
            // canSendMessage reports false from here until something sets mPresenceHasSent again.
            mPresenceHasSent = false;
            mSyncThread = new SyncThread(!isFirstTime, showProgress, param, extra, callback);
            TimeServer.startService();
            mSyncThread.start();
            isThreadStarted = true;
        }
        return isThreadStarted;
    }
    public static void stopSyncThread(){
    	// This only drops the reference. isSyncInRunning turns false and the next onPostLogin may
    	// start a new thread. The running thread is not interrupted here.
    	mSyncThread = null;
    }
    public static boolean canSendMessage() {
        return mPresenceHasSent;
    }

    /**
     * @return 0: 未下载，1：已尝试下载，2：直接使用给定的头像地址
     */
    public static int syncFriendPhoto(FriendItem localFriend, boolean isMigrated, String remotePhotoPath) {
        // The item is only updated in memory; the caller must persist it. When the remote path is
        // unchanged nothing is downloaded and 0 is returned.
        int ret = 0;
        if(TextUtils.isEmpty(remotePhotoPath)) {
            localFriend.setRemotePhotoPath(null);
            localFriend.setLocalPhotoPath(null);
        } else {
            if(isMigrated) {
                localFriend.setRemotePhotoPath(remotePhotoPath);
                localFriend.setLocalPhotoPath(remotePhotoPath);
                ret = 2;
            } else if(!TextUtils.equals(localFriend.getRemotePhotoPath(), remotePhotoPath)) {
                LogX.d(TAG,
                        "user: " + localFriend.getFriendJID() + " has changed his/her photo, from " +
                                localFriend.getRemotePhotoPath() + " to " + remotePhotoPath
                                + ",downloading.... ");
                File imageFile = null;
                try {
                    imageFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
                            remotePhotoPath, null, true, 30000, null);
                } catch (Exception e) {
                    LogX.e(TAG, "Failure GET photo >" + remotePhotoPath + "<" + e);
                }

                // After a failed download both paths are cleared. The next sync then sees a
                // changed remote path and tries again. A failed copy leaves the old paths in
                // place.
                if(imageFile == null) {
                    LogX.w(TAG, "File I/O Error, imageFile is null");
                    localFriend.setRemotePhotoPath(null);
                    localFriend.setLocalPhotoPath(null);
                } else {
                    LogX.d(TAG,
                            "user: " + localFriend.getFriendJID() + " changed his/her photo, download it to: " + imageFile.getAbsolutePath());
                    String path = OperationUser.formatLocalPhotoPath(localFriend.getFriendJID(),
                            remotePhotoPath);
                    if(FileUtil.copyFile(imageFile, new File(path))) {
                        LogX.d(TAG, "copy it to: " + path);
                        localFriend.setRemotePhotoPath(remotePhotoPath);
                        localFriend.setLocalPhotoPath(path);
                    } else {
                        LogX.w(TAG, "Fail to move photo to: " + path);
                    }
                }
                // Returns 1 whenever a download was attempted, even if it or the copy failed.
                ret = 1;
            }
        }
        return ret;
    }
    
    public static int syncGroupMembersPhoto(FriendItem localFriend, String roomBareJid) {
        int ret = 0;
        String remotePhotoPath = localFriend.getRemotePhotoPath();
        // System avatars are used as the local path directly without downloading. Any other
        // non-empty path is downloaded every time, because the remote path is read from the item
        // itself and is not compared.
        boolean isMigrated = StaticPhotos.isSystemAvatar(remotePhotoPath) ? true : false;
        if(TextUtils.isEmpty(remotePhotoPath)) {
            localFriend.setRemotePhotoPath(null);
            localFriend.setLocalPhotoPath(null);
            OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).updateMemberPhotoLocalPath(roomBareJid,
                    localFriend.getFriendJID(), "");
        } else {
            if(isMigrated) {
                localFriend.setRemotePhotoPath(remotePhotoPath);
                localFriend.setLocalPhotoPath(remotePhotoPath);
                OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).updateMemberPhotoLocalPath(roomBareJid,
                        localFriend.getFriendJID(), remotePhotoPath);
                ret = 2;
            } else {
                LogX.d("SyncRoom",
                        "user: " + localFriend.getFriendJID() + " has changed his/her photo, from " +
                                localFriend.getRemotePhotoPath() + " to " + remotePhotoPath
                                + ",downloading.... ");
                File imageFile = null;
                try {
                    imageFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(),
                            remotePhotoPath, null, true, 30000, null);
                } catch (Exception e) {
                    LogX.e(TAG, "Failure GET photo >" + remotePhotoPath + "<" + e);
                }

                // On failure only the in-memory item is cleared. The member and friend rows keep
                // their old photo paths.
                if(imageFile == null) {
                    LogX.w(TAG, "File I/O Error, imageFile is null");
                    localFriend.setRemotePhotoPath(null);
                    localFriend.setLocalPhotoPath(null);
                } else {
                    LogX.d("SyncRoom",
                            "user: " + localFriend.getFriendJID() + " changed his/her photo, download it to: " + imageFile.getAbsolutePath());
                    String path = OperationUser.formatLocalPhotoPath(localFriend.getFriendJID(),
                            remotePhotoPath);
                    if(FileUtil.copyFileCheckSize(imageFile, new File(path))) {
                        LogX.d("SyncRoom", "copy it to: " + path);
                        localFriend.setRemotePhotoPath(remotePhotoPath);
                        localFriend.setLocalPhotoPath(path);
                        // Member and friend rows are written only after copyFileCheckSize
                        // succeeds.
                        OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).updateMemberPhotoLocalPath(roomBareJid,
                                localFriend.getFriendJID(), path);
                        OperationFriends.updateFriend(SnApp.getAppContext(), currentUserID(), localFriend);
                    } else {
                        LogX.w(TAG, "Fail to move photo to: " + path);
                    }
                }
                ret = 1;
            }
        }
        return ret;
    }

    static void setSyncOkay() {
        // Stored under the preference file named by TAG. apply() writes asynchronously.
        SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstSyncOkay", true)
                .apply();
    }

    static boolean isEverSyncOkay() {
        return SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .getBoolean("isFirstSyncOkay", false);

    }

    static void clearSyncOkay() {
        SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstSyncOkay", false)
                .apply();
    }

    static int getLastLoginUserID() {
        SharedPreferences pref = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns -1 when no user id was ever stored.
        return pref.getInt("LastLoginUserID", -1);

    }

    static void setLastLoginUserID(int id) {
        SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putInt("LastLoginUserID", id)
                .apply();

    }

    public static boolean isSyncInRunning() {
        return mSyncThread != null;
    }

    public static boolean isSyncInRunningUI() {
        // False whenever no sync thread exists, whatever the UI flag would say.
        return mSyncThread != null && mSyncThread.getRunningUI();
    }

    /*
     * 将当前会话列表与服务器端的进行融合，并且区分出全量更新的用户列表和部分更新的用户列表，再分别同步其消息。
     */
    private static void mergeAndUpdateRecentSessions(boolean isFirstTime,
            HashList<String, UserInfo> recentServer) {
        List<MessageData> localSessions = MessageData.getSessionList();
        List<UserInfo> mergedList = new Vector<UserInfo>();
        if(!isFirstTime) {
            if(recentServer == null)
                return;
            List<UserInfo> partialList = new Vector<UserInfo>();
            boolean find;
            int N = recentServer.size();

            // Walks the server list from last to first, so both lists come out in the reverse of
            // server order. A session that already exists locally goes to partialList. An unknown
            // one goes to mergedList.
            for(int nI = N - 1; nI >= 0; nI--) {
                find = false;
                UserInfo ui = recentServer.get(nI);
                for(MessageData local : localSessions) {
                    if(TextUtils.equals(local.getUser(), ui.getJid())) {
                        partialList.add(ui);
                        find = true;
                        break;
                    }
                }
                if(!find)
                    mergedList.add(ui);
            }
            // it is a partial list:
            syncMessageOfSessionList(partialList, true);
        } else {
            // On first use every server session is fetched in full. Local sessions missing from
            // the server list are appended too.
            mergedList.addAll(recentServer);
            if(localSessions != null) {
                for(MessageData local : localSessions) {
                    if(!recentServer.containsKey(local.getUser())) {
                        // 发现一个不存在于服务器，但是会话表里面有的user，将它的已有信息加入
                        UserInfo ui = new UserInfo(local.getUser());
                        ui.setNickName(local.getContact());
                        // avatarId holds the last message body here. syncMessageOfSessionList
                        // fetches history only when avatarId is non-empty and not "null". A
                        // local-only session without a contact name therefore gets no avatarId
                        // from this block.
                        if(!TextUtils.isEmpty(ui.getNickName())) {
                            ui.setAccountType(1);
                            ui.setAvatarId(local.getMessageBody());
                        }
                        mergedList.add(ui);
                    }
                }
            }
        }

        {
            syncMessageOfSessionList(mergedList, false);
        }

    }

    // 从服务器同步列表中每个单聊或群聊会话的消息
    private static void syncMessageOfSessionList(List<UserInfo> contacts, boolean isPartialList) {
        // A null or empty list makes no request.
        if(contacts == null || contacts.isEmpty())
            return;

        // Stranger info is requested before the messages are fetched. It covers single-chat jids
        // that have no row in the friends table.
        downLoadStrangerHeadPortrait(contacts);
        
        Iterator<UserInfo> it = contacts.iterator();
        while(it.hasNext()) {
            UserInfo userInfo = it.next();
            String jid = userInfo.getJid();
            if (TextUtils.isEmpty(jid)) {
                continue;
            }
            boolean isGroupChat = false;
            String realJid = null;
            String targetName = null;
            // A jid starting with "sn" is a single chat and "of" is a group chat. Any other prefix
            // is skipped, and so is an empty jid.
            if (jid.startsWith("sn")) {
                isGroupChat = false;
                realJid = jid;
                MessageData md = new MessageData(MessageData.Direction.OUTGOING, realJid, null, null); 
                targetName = md.getContact();
            } else if (jid.startsWith("of")) {
                isGroupChat = true;
                realJid = jid;
                targetName = userInfo.getUserName();
            } else {
                continue;
            }
            LogX.w("GetSessionByHttpTemplate", "---begin update message---");
            // Sessions whose avatarId is empty or the literal "null" are skipped. No server
            // request is made for them.
            if(!TextUtils.isEmpty(userInfo.getAvatarId()) && !TextUtils.equals("null", userInfo.getAvatarId())) {
                List<MessageData> serverMessages = null;
                ArrayList<MessageData> incompleteLocalMessages = new ArrayList<MessageData>();
                try {
                    if(isPartialList)
                        serverMessages = new GetSessionByHttpTemplate(isGroupChat, realJid, 0,
                                1, targetName, false,
                                incompleteLocalMessages).getResponseData();
                    else
                        serverMessages = new GetSessionByHttpTemplate(isGroupChat, realJid, 0,
                                18, targetName, false,
                                incompleteLocalMessages).getResponseData();
                } catch (Exception e) {
                    LogX.e(TAG, "" + e.getMessage());
                }

                if(serverMessages != null) {
                    updateCurrentSessionDB(serverMessages, incompleteLocalMessages, realJid);
                }
            }
        }
    }
    
    /**
	 * 对于本地不是好友的单聊联系人，检查并下载其陌生人信息
	 * @param contacts
	 */
	private static void downLoadStrangerHeadPortrait(List<UserInfo> contacts) {
		// Only single-chat jids ("sn") are checked, and only those with no friend row trigger a
		// stranger lookup.
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		int userId = UserUtils.currentUserID();
		for (UserInfo contactUser : contacts) {
			String jid = contactUser.getJid();
			if (jid.startsWith("sn")) {
				FriendItem friend = OperationFriends
						.getDetailedFriendsInfoByJID(
								SnApp.getAppContext(), userId,
								jid);
				if (friend == null) {
					DownLoadStrangerInfo.checkStrangerInfo(jid);
				}
			}
		}
	}

    // queue flags: 33 = first of the server page, 11 = last of the server page, 22 = in the middle
    private static void updateCurrentSessionDB(List<MessageData> serverData,
                    ArrayList<MessageData> incompleteLocalMessages, String session) {

        boolean LDataChanged = false;
        if(!incompleteLocalMessages.isEmpty()) {
            for(MessageData messageData : incompleteLocalMessages) {
                MessageData.updateEx(messageData, false);
                LDataChanged = true;
            }
            if (LDataChanged) {
                MessageDataContentObserver.onChange(session);
            }
        }

        // 从ServerData中，添加客户端没有的信息，并将服务器端的完整性标注到客户端去。
        for(int nI = 0; nI < serverData.size(); nI++) {
            MessageData m = serverData.get(nI);
            MessageData lm = null;
            // Only messages that ask for a packet-ID check are looked up locally. All others leave
            // lm null and go through createEx as new rows.
            if (m.getCheckXmppPacketID()) {
                lm = MessageData.getExistsMessagePacketID(session, m.getXmppMsgId());
            }
            if(lm == null) { // 该message在本地没有
                if(serverData.size() > 1) {
                    if(nI == 0)
                        m.setQueueFlag(33L);
                    else if(nI == serverData.size() - 1)
                        m.setQueueFlag(11L);
                    else
                        m.setQueueFlag(22L);
                }
                MessageData.createEx(m, false);
                LDataChanged = true;
            } else if(serverData.size() > 1) {
                // An existing local message is re-flagged by where it sits on this page. If it was
                // last (11) on an earlier page and is first here, the two pages meet on it, so it
                // becomes 22. At index 0: 11 becomes 22, 22 and 33 stay, anything else becomes 33.
                // At the last index: 33 becomes 22, 11 and 22 stay, anything else becomes 11. In
                // the middle it always becomes 22.
                int memQueueFlag = (int)lm.getQueueFlag();
                boolean dataFlagChanged = false;
                if(nI == 0) {
                    switch(memQueueFlag) {
                        case 11:
                            lm.setQueueFlag(22L);
                            dataFlagChanged = true;
                            break;
                        case 22:
                        case 33:
                            break;
                        default:
                            lm.setQueueFlag(33L);
                            dataFlagChanged = true;
                    }
                } else if(nI == serverData.size() - 1) {
                    switch(memQueueFlag) {
                        case 11:
                        case 22:
                            break;
                        case 33:
                            lm.setQueueFlag(22L);
                            dataFlagChanged = true;
                            break;
                        default:
                            lm.setQueueFlag(11L);
                            dataFlagChanged = true;
                    }
                } else {
                    // 一定是一个中间节点
                    switch(memQueueFlag) {
                        case 11:
                            lm.setQueueFlag(22L);
                            dataFlagChanged = true;
                            break;
                        case 22:
                            break;
                        case 33:
                            lm.setQueueFlag(22L);
                            dataFlagChanged = true;
                            break;
                        default:
                            lm.setQueueFlag(22L);
                            dataFlagChanged = true;
                    }
                }
                if(dataFlagChanged) {
                    MessageData.updateEx(lm, false);
                    LDataChanged = true;
                }
            }

            if(lm != null) {

                // In a group chat, a message that matches a local one is forced to read. In a
                // single chat, the local state follows the server: read when the server says both
                // sides read, arrived otherwise. It is written only when the two differ.
                if(lm.isGroupChat()){
                    // 群消息本地未读时标为已读
                    if(!lm.isBothLocalRead()) {
                        lm.setRead();
                        MessageData.updateEx(lm, false);
                        LDataChanged = true;
                    }
                }else if(lm.isBothLocalRead() != m.isBothLocalRead()) {
                    if(m.isBothLocalRead())
                        lm.setRead();
                    else
                        lm.setArrived();
                    MessageData.updateEx(lm, false);
                    LDataChanged = true;
                }
            }
        }
        // The observer gets one notification per session after the whole page is merged, not one
        // per row.
        if (LDataChanged) {
            MessageDataContentObserver.onChange(session);
        }
    }

    /**
     * 同步当前用户的头像：下载远程头像并保存到本地
     */
    public static void syncMyselfPhoto(OperationUser operationUser, String bareJid, boolean isMigrated, 
                    String remotePhotoPath) {
        String newRemotePhotoPath = remotePhotoPath;
        if(newRemotePhotoPath == null) {
            newRemotePhotoPath = "";
        }
        if(!TextUtils.isEmpty(newRemotePhotoPath)) {
            // For migrated photos the remote path is saved as is, with no download. A null or
            // empty path leaves the stored photo unchanged.
            if(isMigrated) {
                operationUser.saveUserPhoto(bareJid, newRemotePhotoPath);
            } else {
                File imageFile = null;
                try {
                    imageFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), newRemotePhotoPath, null, true, 30000, null);
                } catch(Exception e) {
                    LogX.e(TAG, "Failure GET photo >" + newRemotePhotoPath + "<" + e);
                }
                if(imageFile == null) {
                    LogX.w(TAG, "File I/O Error, imageFile is null");
                } else {
                    LogX.d(TAG,
                            "my photo changed, download it to: " + imageFile.getAbsolutePath());
                    // The local file name ignores the remote path, so each new photo of the same
                    // jid overwrites the previous file.
                    String path = OperationUser.formatLocalPhotoPath(bareJid, "");
                    if(FileUtil.copyFile(imageFile, new File(path))) {
                        LogX.d(TAG, "copy it to: " + path);
                        operationUser.saveUserPhoto(bareJid, newRemotePhotoPath);
                    } else {
                        LogX.w(TAG, "Fail to move photo to: " + path);
                    }
                }
            }
        }
    }

    static void syncServerRecent20ContactsAndHistoryMessages(boolean isFirstTime) {

        GetRecentSessionByHttpTemplate recentSessionTempl = new GetRecentSessionByHttpTemplate();
        try {
            // Any failure of the recent-session request or the merge is logged and swallowed. The
            // sync continues without session history.
            mergeAndUpdateRecentSessions(isFirstTime, recentSessionTempl.getResponseData());
        } catch(Exception e) {
            LogX.e(TAG, "" + e.getMessage());
        }

    }

    public static boolean isAlreadyFriend(String JID) {
        boolean isExist = false;
        if(JID != null) {
            try {
                isExist = OperationFriends.isUserAFriendExist(SnApp.getAppContext(), currentUserID(),
                        JID);
                if(isExist) {
                    FriendItem contact = OperationFriends.getDetailedFriendsInfoByJID(
                            SnApp.getAppContext(), FriendUtils.currentUserID(), JID);
                    // A friend row counts only when detailed info exists and its status is 0.
                    if(contact == null || contact.getStatus() != 0) {
                        // 没有详细信息或状态不正常时，当做不是好友处理
                        isExist = false;
                    }
                }
            } catch(Exception fnfe) {
                LogX.e(TAG, "getContact  error: " + fnfe.toString());
            }
        }
        return isExist;
    }

    public static boolean fromMobile(String from) {
        // True only for a full jid whose resource is exactly "mobile", for example
        // "a@host/mobile".
        return !TextUtils.isEmpty(from) && from.endsWith("/mobile");
    }

    
    public static void createMsgWhenHasNewFrd(String jid) {
        // The greeting message is created only when this jid has no session yet.
        if(MessageData.lookupSessionId(jid) == null) {
            // 第一次若有新朋友，自动生成打招呼消息
            MessageProcessingThread.broadcastNewMessage(jid,SnApp.getAppContext()
                            .getString(R.string.say_hello_to_new_friend));
        }

    }

    public static void syncStrangePhoto(String strangePhoto, DownloadPhotoCompleteCallback photoCallback) {
        if (strangePhoto == null || strangePhoto.isEmpty()) {
            return;
        }
        // Local pictures go straight to the callback. For remote ones the callback runs only when
        // the download returns a file, and never on failure.
        if (StaticPhotos.isLocalPic(strangePhoto)) {
            // 是本地的头像
            photoCallback.onDownloadComplete(strangePhoto);
        } else {
            File imageFile = null;
            try {
                imageFile = SnCloudDiskUtil2.doPhotoRestGet(SnApp.getAppContext(), strangePhoto, null, true,
                        30000, null);
            } catch (Exception e) {
                LogX.e("FriendUtils", "Failure GET photo >" + strangePhoto
                        + "<" + e);
            }
            if (imageFile == null) {
                LogX.w("FriendUtils", "File I/O Error, imageFile is null");
            } else {
                LogX.d("FriendUtils", "my photo changed, download it to: "
                        + imageFile.getAbsolutePath());
                photoCallback.onDownloadComplete(imageFile.toString());
            }
        }
    }
}
