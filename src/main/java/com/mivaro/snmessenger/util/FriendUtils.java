/*
 * Converts server employee and group member records into local FriendItem, UserItem or
 * contacts-insert Intent objects, and downloads avatar photos into local paths. AsyncLogin logs in
 * through the passport and then the XMPP engine, reporting to a LoginCallback on the main thread.
 * After login, onPostLogin starts at most one SyncThread. That thread syncs the user's own
 * profile, rooms, friends, session history, presence and photos in a fixed order, reporting
 * progress through a ProcessingCallback. The static fields mSyncThread, mRoomJidsFromServer and
 * mPresenceHasSent are shared between that thread and other callers: a running thread returns as
 * soon as mSyncThread no longer refers to it, and checkRoomJid reorders the room queue the thread
 * consumes. Flags in the FriendUtils SharedPreferences file record whether the last sync finished
 * and which user logged in last.
 */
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
import android.os.AsyncTask;
import android.os.Looper;
import com.mivaro.imengine.aidl.IXmppEngine;
import com.mivaro.snmessenger.http.HttpPassportLogin;
import com.mivaro.snmessenger.http.HttpPassportLogin.LoginType;
import android.os.RemoteException;
import android.os.SystemClock;
import com.mivaro.imengine.IMConstants;
import com.mivaro.imengine.aidl.IMultiUserChat;
import com.mivaro.imengine.aidl.IRoster;
import com.mivaro.imengine.XmppConnectionWrapper;
import com.mivaro.imengine.aidl.IXmppConnectionWrapper;
import com.mivaro.imengine.entity.RoomInfo;
import com.mivaro.imengine.entity.SameFriendInfo;
import com.mivaro.imengine.util.PanAccountConfig;
import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.HomeActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.database.operation.OperationSameFriends;
import com.mivaro.snmessenger.friendcircle.DynamicManager;
import com.mivaro.snmessenger.friends.FriendsStatus;
import com.mivaro.snmessenger.friends.LocationFriends;
import com.mivaro.snmessenger.friends.search.LbsSettings;
import com.mivaro.snmessenger.functionmanager.FunctionManager;
import com.mivaro.snmessenger.http.GetContactList;
import com.mivaro.snmessenger.http.GetMsgNotifyHttp;
import com.mivaro.snmessenger.http.GetSameFriend;
import com.mivaro.snmessenger.iq.contact.ContactEntity;
import com.mivaro.snmessenger.login.AutoLogin;
import com.mivaro.snmessenger.meeting.Configuration;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.publicaccount.utils.PaUtils;
import com.mivaro.snmessenger.receiver.NetworkStateReceiver;
import com.mivaro.snmessenger.session.banner.BannerService;
import com.mivaro.snmessenger.setting.notifysetting.NotifySettings;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.statistics.StatisticsProcessor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.jivesoftware.smack.XMPPConnection;

public class FriendUtils {

    /**
     * Also the name of the SharedPreferences file that holds the sync flag, the last login user id
     * and the shared-friend check dates. need2checkSameFriend opens the same file through the
     * literal "FriendUtils", so changing this value would split that data across two files.
     */
    private static final String TAG = "FriendUtils";
    private static final String SPACE = " ";
    public static final String STR_NO_UPDATE_REMARK = "no_update_remark";
    /**
     * Same text as the status SyncThread.run broadcasts when it starts; run passes the literal
     * rather than this constant.
     */
    public static final String CONNECT_STATUS_START_RECEIVING = "start_recv";
    public static final String CONNECT_STATUS_RECEIVING = "reveiving";
    /**
     * Server-side sex codes. serverSex2Local keeps only "0" and "1" as they are, so a "2" arriving
     * as text becomes Integer.MAX_VALUE locally.
     */
    public static final int SERVER_X_MALE = 1;
    public static final int SERVER_X_FEMALE = 0;
    public static final int  SERVER_X_ANY = 2;
    public static final int  MSG_DEL_OR_MODI_SUCCESS = 4001; // 删除或新增 联系人备注成功
    public static final int  MSG_DEL_OR_MODI_FAILURE = 4002; // 删除或新增 联系人备注失败
    
    /**
     * Builds a FriendItem for a group member, or returns null when m is null. Identity, name,
     * photo URL and card id come from the member. fr only adds the version and a remark, and
     * patchRemarkname blanks a remark that is an 11-digit number, an openfire account or a
     * number-based mail name. With fr null, the remark stays null and no version is set.
     */
    public static FriendItem contactUser2FriendItem(Contact fr, SnGroupMember m) {
        FriendItem toReturn = null;
        if(m != null) {
        	FriendItem fItem = new FriendItem();
        	String remarkingname = null;
    		if (null != fr) {
    			// 如果有备注名直接用
    			remarkingname = patchRemarkname(fr.getName());
    			fItem.setVersion(fr.getVersion());
    		}
    		// The account name and the card id both take the member's card id.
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

    /**
     * Delegates to employeeData2FriendItem with friendJid and ud. Callers such as
     * addFrdToDbAndUpdateDelayedPhotoFrdList set the remark on the returned item themselves.
     */
    public static FriendItem contactUser2FriendItem(String friendJid, String remarkname, EmployeeData ud) {
        return employeeData2FriendItem(friendJid, ud);
    }

    /**
     * Maps employee details onto a FriendItem keyed by bareJid. With ud null, it returns null when
     * bareJid is also null. Otherwise it returns a placeholder with empty text fields, version 0,
     * sex Integer.MAX_VALUE (serverSex2Local of "") and employee status true, so the jid can still
     * be stored and shown. With ud present, every copied field comes from ud except the jid, which
     * always comes from the argument.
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
    
    /**
     * Builds an ACTION_INSERT Intent for the system contacts app, prefilled from item. safeString
     * turns nulls into empty strings, and getMobiles() must return a non-null list. The first
     * mobile goes into PHONE and a second into SECONDARY_PHONE. PHONE_TYPE is a single extra key,
     * so with two numbers the value 2, written last, is the one sent. Email, job title and company
     * (taken from the department) are always put, even when empty.
     */
    public static Intent friendItem2ContactsIntent(FriendItem item) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, safeString(item.getfDisplayName()));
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
            // Dashes are removed before the extension is used, so "8888-123" becomes "8888123". An
            // extension made only of dashes and spaces ends up empty and is left out.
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
    
    /**
     * Maps null to an empty string so that no Intent extra carries null.
     */
    private static String safeString(String str) {
        if(str == null)
            return "";
        return str;
    }

    /**
     * Fetches a user's vCard details through GetVCard. It returns null for an empty jid, when the
     * app is not logged in, or when the request throws; in that last case the exception is only
     * logged.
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
     * Converts the server's text sex code: "0" gives 0, "1" gives 1, and anything else gives
     * Integer.MAX_VALUE. Integer.parseInt throws NumberFormatException for null, "" or text such
     * as "m". That exception is logged and leaves s at -1, so the default branch applies. "2"
     * parses to 2 and also ends as Integer.MAX_VALUE.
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
    
	/**
	 * Builds the UserItem stored for a logged-in user from their employee record. ud must be
	 * non-null, and loginJid must be non-null because its stripped form is compared with equals.
	 * The jid is stored without its resource, and the photo URL only when it starts with "http".
	 * currentUser is 0 when loginJid names the same bare jid and 1 otherwise; syncCurrentUserInfo
	 * passes the record's own jid, so it always gets 0.
	 */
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
        if (pic != null && pic.startsWith("http")) {
            userItem.setRemotePhotoPath(pic);
        }
        String jid = loginJid;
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
	 * Strips the XMPP resource, meaning everything from the last '/': "sn1@host/mobile" becomes
	 * "sn1@host". A jid without '/' comes back unchanged, and null stays null.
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
        // A rejected name returns "" rather than null, so callers can tell a filtered remark from
        // a missing one. "12345678901", an 11-digit number followed by @ and a domain, and any
        // name containing "openfire" are rejected. "123456789012", with 12 digits, is kept.
        if(remarkname.matches("[0-9]{11}")
                || remarkname.contains("openfire")
                || remarkname.matches("^([0-9]{11})@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
            return "";
        }
        return remarkname;
    }

    /**
     * Id of the current user row from OperationUser; most database calls in this class pass it as
     * the owner uid.
     */
    public static int currentUserID() {
        return OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
    }

    /**
     * Replays delete requests for server message history that were queued locally; the sync thread
     * calls it after login. Each request is sent once per call. Success removes it from the queue,
     * a first failure sets retry to 1 and keeps it, and a failure with retry already set removes
     * it for good. A request with another application id or flag leaves succ null and stays queued
     * untouched. The loop stops as soon as the user is found logged out, leaving the rest for a
     * later call.
     */
    static void clearQueuedServerMessageHistory() {
        Context ctx = SnApp.getAppContext();
        List<QueuedServerRequestOfMessageHistory> pendings = QueuedServerRequestOfMessageHistory
                .getAllRequests(ctx);
        if(pendings != null) {
            Iterator<QueuedServerRequestOfMessageHistory> it = pendings.iterator();
            while(it.hasNext()) {
                QueuedServerRequestOfMessageHistory pending = it.next();
                if(!SnApp.getApplication().isLoginOK()) {
                    LogX.w(TAG + "", "onPostLogin: user login out? ABORT");
                    return;
                } else {
                    Boolean succ = null;
                    // application 1: message history; flag 1: delete by time, flag 2: delete by id
                    if(pending.getApplicationId() == 1) {
                        if(pending.getFlag() == 1) {
                            try {
                                String targetBareJid = pending.getParam2();
                                String fromTimestamp = pending.getParam3();
                                // Param1 "1" marks a group conversation. Param2 is the target bare
                                // jid, and param3 is the start time (flag 1) or the single message
                                // id (flag 2).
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

    /**
     * Room jids the sync thread still has to process. SyncThread.run writes it, syncRoomBaseInfo
     * drains it and then replaces it with the list of rooms it processed. It is also the monitor
     * that checkRoomJid and syncRoomBaseInfo synchronize on. It stays null until the first full
     * sync assigns it.
     */
    static List<String> mRoomJidsFromServer;
    /**
     * The single running sync thread, or null. onPostLogin starts a thread only when this is null.
     * A running thread checks that it is still this value before each stage and returns when it is
     * not. After stopSyncThread, a later onPostLogin can therefore start a new thread while the
     * old one finishes its current stage.
     */
    static SyncThread mSyncThread = null;

    /**
     * Set once the sync thread has sent the online presence and reset when a new sync starts;
     * canSendMessage reports it.
     */
    static boolean mPresenceHasSent = false;

    /**
     * Moves roomJid to the front of the pending room queue, so syncRoomBaseInfo fetches it sooner
     * when no pending message points at another room. It does nothing for a null jid, when no sync
     * runs, or before the queue exists. Removing a jid that is not queued changes nothing before
     * the insert, so an unknown room is simply added at the front.
     */
    public static void checkRoomJid(String roomJid) {
        if(roomJid == null || !isSyncInRunning() || mRoomJidsFromServer == null) {
            return;
        }
        // Nothing is done while mRoomJidsFromServer is unassigned, because synchronizing on
        // null throws NullPointerException. Past 1000 entries the caller waits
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

        // showProgress, param and extra are handed to the thread unchanged and passed back in
        // every ProcessingCallback call. isFirstTime is inverted into the thread's loginManual
        // flag, which later decides how recent sessions are merged. A call made while a thread
        // runs starts nothing and returns false.
        boolean isThreadStarted = false;
        if(mSyncThread == null) {
            mPresenceHasSent = false;
            mSyncThread = new SyncThread(!isFirstTime, showProgress, param, extra, callback);
            TimeServer.startService();
            mSyncThread.start();
            isThreadStarted = true;
        }
        return isThreadStarted;
    }
    /**
     * Only clears the reference. A running thread sees at its next check that it is no longer
     * mSyncThread and returns. Its finally block then leaves the field alone, so a thread started
     * after this call is not cleared by the old one.
     */
    public static void stopSyncThread(){
    	mSyncThread = null;
    }
    /**
     * False from the start of a sync until presence has been sent, then true.
     */
    public static boolean canSendMessage() {
        return mPresenceHasSent;
    }

    /**
     * @return 0: 未下载，1：已尝试下载，2：直接使用给定的头像地址
     */
    public static int syncFriendPhoto(FriendItem localFriend, boolean isMigrated, String remotePhotoPath) {
        // Updates localFriend's paths in memory only; callers write the item to the database. An
        // empty URL clears both paths and returns 0. A system avatar (isMigrated) is stored as
        // both remote and local path and returns 2. A URL equal to the stored remote path returns
        // 0 without a download. Otherwise the photo is downloaded and copied to
        // formatLocalPhotoPath. A failed download clears both paths, a failed copy keeps the old
        // ones, and both cases still return 1, so 1 only means a download was tried.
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
                ret = 1;
            }
        }
        return ret;
    }
    
    /**
     * Group-member variant of syncFriendPhoto that also persists the result. It takes the URL from
     * localFriend itself and treats a system avatar as already local. Unlike syncFriendPhoto, it
     * downloads whenever the URL is not a system avatar, without comparing against a stored path.
     * The members table gets "" for an empty URL, the URL for a system avatar, and the copied file
     * path after a good download, when the friend row is also updated. A failed download clears
     * only the in-memory paths. The return codes match syncFriendPhoto.
     */
    public static int syncGroupMembersPhoto(FriendItem localFriend, String roomBareJid) {
        int ret = 0;
        String remotePhotoPath = localFriend.getRemotePhotoPath();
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

    /**
     * Marks that a sync reached its last stage. SyncThread.run clears this at its start and sets
     * it only at the end, so a run that aborts or is stopped leaves it false and forces the next
     * run into a full sync. apply() writes to disk asynchronously.
     */
    static void setSyncOkay() {
        SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isFirstSyncOkay", true)
                .apply();
    }

    /**
     * False until setSyncOkay has been called, and false again after clearSyncOkay.
     */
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

    /**
     * Returns -1 when no login has been recorded. SyncThread.run compares this value with the
     * current id to detect a switched account.
     */
    static int getLastLoginUserID() {
        SharedPreferences pref = SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return pref.getInt("LastLoginUserID", -1);

    }

    /**
     * Written by SyncThread.run after a full sync detects a different user.
     */
    static void setLastLoginUserID(int id) {
        SnApp.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putInt("LastLoginUserID", id)
                .apply();

    }

    /**
     * True from onPostLogin until the thread finishes or stopSyncThread is called.
     */
    public static boolean isSyncInRunning() {
        return mSyncThread != null;
    }

    /**
     * True only during the early stages of a sync. The thread clears its flag once it broadcasts
     * connect_success, and again on every exit.
     */
    public static boolean isSyncInRunningUI() {
        return mSyncThread != null && mSyncThread.getRunningUI();
    }

    /*
     * 将当前会话列表与服务器端的进行融合，并且区分出全量更新的用户列表和部分更新的用户列表，再分别同步其消息。
     */
    private static void mergeAndUpdateRecentSessions(boolean isFirstTime,
            HashList<String, UserInfo> recentServer) {
        // When isFirstTime is false, a null server list ends the method. Server sessions that
        // already exist locally go into a partial list, and the others get a full fetch. When
        // isFirstTime is true, every server session gets a full fetch, plus each local session
        // missing on the server, rebuilt from the stored row. The server list is read both by
        // index and by jid key.
        List<MessageData> localSessions = MessageData.getSessionList();
        List<UserInfo> mergedList = new Vector<UserInfo>();
        if(!isFirstTime) {
            if(recentServer == null)
                return;
            List<UserInfo> partialList = new Vector<UserInfo>();
            boolean find;
            int N = recentServer.size();

            // Walking the server list from the end puts both lists in reverse server order.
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
            mergedList.addAll(recentServer);
            if(localSessions != null) {
                for(MessageData local : localSessions) {
                    if(!recentServer.containsKey(local.getUser())) {
                        // 发现一个不存在于服务器，但是会话表里面有的user，将它的已有信息加入
                        UserInfo ui = new UserInfo(local.getUser());
                        // A rebuilt entry with a contact name gets account type 1 and the last
                        // message body as its avatar id. syncMessageOfSessionList fetches a
                        // session only when that avatar id is non-empty and not "null".
                        ui.setNickName(local.getContact());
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
        // Null or empty input does nothing. Stranger info for single chats is checked first. Jids
        // starting with "sn" are single chats, "of" are rooms, and any other prefix is skipped. A
        // session is fetched only when its avatar id is set and is not the text "null". A partial
        // list passes 1 where a full list passes 18 in the request. A failed request is logged and
        // that session is skipped.
        if(contacts == null || contacts.isEmpty())
            return;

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
            if (jid.startsWith("sn")) {
                isGroupChat = false;
                realJid = jid;
                // A throwaway outgoing MessageData is built only to read its getContact() value
                // for this jid as the target name.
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
            if(!TextUtils.isEmpty(userInfo.getAvatarId()) && !TextUtils.equals("null", userInfo.getAvatarId())) {
                List<MessageData> serverMessages = null;
                // Passed to the request; whatever it holds afterwards is written back by
                // updateCurrentSessionDB before the server messages.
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
		// Null or empty input does nothing. Each "sn" single-chat jid with no friend row for the
		// current user is handed to DownLoadStrangerInfo.checkStrangerInfo, and room jids are
		// ignored. Every entry needs a non-null jid, because startsWith is called without a check.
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

        // Writes the request's incomplete local messages first and notifies the session's
        // observers. It then merges serverData in page order. A server message with no local copy
        // is created, tagged with its page position when the page holds more than one message. An
        // existing copy has its flag merged, so a message on the boundary of two fetched pages
        // becomes a middle one. Observers get one more change call at the end if anything was
        // written.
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
            // Only messages that ask for a packet-id check are looked up; the rest are always
            // inserted as new.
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
                // Merge for the first message of a page: a stored 11 (the last of an older page)
                // becomes 22 because the two pages now join there, 22 and 33 stay, and any other
                // value becomes 33. For the last message, 33 becomes 22 and an unknown flag
                // becomes 11. A middle message always ends as 22.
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

            // Read state: a stored group message is marked read locally. A single-chat message
            // takes the server's state, read or arrived, when the two differ.
            if(lm != null) {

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
        if (LDataChanged) {
            MessageDataContentObserver.onChange(session);
        }
    }

    /**
     * 同步当前用户的头像：下载远程头像并保存到本地
     */
    public static void syncMyselfPhoto(OperationUser operationUser, String bareJid, boolean isMigrated, 
                    String remotePhotoPath) {
        // A null or empty URL does nothing. A system avatar (isMigrated) is saved as the user's
        // photo without a download. Otherwise the file is downloaded and copied to
        // formatLocalPhotoPath(bareJid, ""). The remote URL is saved only after the copy succeeds,
        // so a failed download or copy keeps the previous photo record. syncCurrentUserInfo runs
        // this on its own thread.
        String newRemotePhotoPath = remotePhotoPath;
        if(newRemotePhotoPath == null) {
            newRemotePhotoPath = "";
        }
        if(!TextUtils.isEmpty(newRemotePhotoPath)) {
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

    /**
     * Fetches the recent-session list from the server and merges it into the local sessions; any
     * exception is only logged. Here isFirstTime receives SyncThread's loginManual flag.
     */
    static void syncServerRecent20ContactsAndHistoryMessages(boolean isFirstTime) {

        GetRecentSessionByHttpTemplate recentSessionTempl = new GetRecentSessionByHttpTemplate();
        try {
            mergeAndUpdateRecentSessions(isFirstTime, recentSessionTempl.getResponseData());
        } catch(Exception e) {
            LogX.e(TAG, "" + e.getMessage());
        }

    }

    /**
     * True only when a friend row exists for the current user and its detailed row is present with
     * status 0; addFrdToDbAndUpdateDelayedPhotoFrdList stores synced friends with status 0. A null
     * jid gives false. An exception is logged, and the value decided before it is returned.
     */
    public static boolean isAlreadyFriend(String JID) {
        boolean isExist = false;
        if(JID != null) {
            try {
                isExist = OperationFriends.isUserAFriendExist(SnApp.getAppContext(), currentUserID(),
                        JID);
                if(isExist) {
                    FriendItem contact = OperationFriends.getDetailedFriendsInfoByJID(
                            SnApp.getAppContext(), FriendUtils.currentUserID(), JID);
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

    /**
     * True for a full jid whose resource ends with "/mobile", such as "sn1@host/mobile"; a bare
     * jid or null gives false.
     */
    public static boolean fromMobile(String from) {
        return !TextUtils.isEmpty(from) && from.endsWith("/mobile");
    }

    
    public static void createMsgWhenHasNewFrd(String jid) {
        // Only a jid without a stored session id gets the greeting broadcast through
        // MessageProcessingThread.
        if(MessageData.lookupSessionId(jid) == null) {
            // 第一次若有新朋友，自动生成打招呼消息
            MessageProcessingThread.broadcastNewMessage(jid,SnApp.getAppContext()
                            .getString(R.string.say_hello_to_new_friend));
        }

    }

    /**
     * Null or empty input returns without calling photoCallback. A local picture is reported
     * directly; anything else is downloaded and the file path is reported. A failed download is
     * only logged, so the callback is not called in that case. photoCallback must be non-null for
     * any other input.
     */
    public static void syncStrangePhoto(String strangePhoto, DownloadPhotoCompleteCallback photoCallback) {
        if (strangePhoto == null || strangePhoto.isEmpty()) {
            return;
        }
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

    /** What the login screen is told while AsyncLogin runs; called on the main thread. */
    public interface LoginCallback {
        /**
         * Called from AsyncLogin.onPreExecute, before any request is made.
         */
        void beforeLogin();

        /** 1: passport login done, 2: XMPP login done, 3: the login was cancelled. */
        void onProgressUpdate(Integer... progress);

        /** msg: the reason when not ok; needVerifyCode: the passport asks for the image code. */
        void afterLogin(boolean ok, String msg, boolean needVerifyCode);
    }

    /** Progress and end of the post-login sync (onPostLogin), called on the sync thread. */
    public interface ProcessingCallback {
        /** Returns false to cancel the sync. */
        boolean onProcessing(int progress, Object activityObj, Object callback, Object extra);

        /**
         * ok is true only after the last stage of SyncThread.run. A missing connection, the logout
         * checks, a failed own-profile fetch and any exception all report false. A run that is
         * superseded returns without calling this at all.
         */
        void onComplete(boolean ok, Object activityObj, Object callback, Object extra);
    }

    /**
     * Logs in: the passport first (HttpPassportLogin keeps its cookies), then the engine's member
     * auth and XMPP login (loginSync), run with the bound engine.
     */
    public static class AsyncLogin extends AsyncTask<IXmppEngine, Integer, Boolean> {
        private final LoginCallback mCallback;
        private final String mFullname;
        private final String mPassword;
        private final LoginType mLoginType;
        private final String mCode;
        private final String mUuid;
        /**
         * Reason reported on failure: the passport's or the connection's error text, otherwise the
         * generic login_fail string. It stays null on success.
         */
        private String mMessage;
        /**
         * Set only when the passport login fails; false on every other path.
         */
        private boolean mNeedVerifyCode;

        public AsyncLogin(LoginCallback callback, String fullname, String password, LoginType loginType,
                String code, String uuid) {
            mCallback = callback;
            mFullname = fullname;
            mPassword = password;
            mLoginType = loginType;
            mCode = code;
            mUuid = uuid;
        }

        @Override
        protected void onPreExecute() {
            mCallback.beforeLogin();
        }

        @Override
        protected Boolean doInBackground(IXmppEngine... engines) {
            // The passport login comes first. If it fails, nothing is asked of the engine, and the
            // result is false with the passport's message and verify-code flag.
            HttpPassportLogin passport = new HttpPassportLogin(mFullname, mPassword, mCode, mUuid);
            if (!passport.login(mLoginType)) {
                mMessage = passport.getErrorMessage();
                mNeedVerifyCode = passport.needVerifyCode();
                return false;
            }
            // Progress 1 tells the screen the passport step passed before the XMPP login starts.
            publishProgress(1);
            try {
                // execute() must be given at least one engine; only the first is used.
                IXmppConnectionWrapper connection = engines[0].getConnection();
                if (connection.loginSync(false)) {
                    publishProgress(2);
                    return true;
                }
                mMessage = connection.getErrorMessage();
            } catch (RemoteException e) {
                // The exception is logged, and the generic message below is used if no error text
                // was set.
                LogX.e(TAG, "login: " + e);
            }
            if (TextUtils.isEmpty(mMessage)) {
                mMessage = SnApp.getAppContext().getString(R.string.login_fail);
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mCallback.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so afterLogin
            // is not called and the screen learns of the cancel through progress 3.
            mCallback.onProgressUpdate(3);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            mCallback.afterLogin(ok, mMessage, mNeedVerifyCode);
        }
    }

    /**
     * Runs the post-login sync once, on a background thread with its own Looper. Stages run in a
     * fixed order, and between most of them the thread returns if it is no longer
     * FriendUtils.mSyncThread. When onProcessing returns false, the cancel is turned into an
     * exception that ends in onComplete(false). A full sync covers profile, rooms, friends, recent
     * sessions and photos. A light sync is chosen for token logins after a completed sync; it
     * keeps the profile, presence, queued-deletion and pending-message steps.
     */
    static class SyncThread extends Thread {
        private final String ERROR_MSG_SYNC_CANCEL = "Sync thread canceled";
        /**
         * True while the early stages run; isSyncInRunningUI reads it from other threads.
         */
        private boolean bShowRunningUI = true;
        /**
         * Created on the UI thread the first time location search runs in a full sync.
         */
        LocationFriends nearFriends = null;
        private final String FLAG_CHECK4SAMEFRIENDS_TIME_HOLDER = "last_time_check_same_friend_uid_";
        /**
         * Objects given to onPostLogin and handed back unchanged in every callback call.
         */
        private final Object extra1;
        private final Object extra2;
        private final Object extra3;
        private final ProcessingCallback callback;
        /**
         * True when onPostLogin was called with isFirstTime false; passed on to
         * syncServerRecent20ContactsAndHistoryMessages.
         */
        private final boolean loginManual;

        public SyncThread(boolean loginManual, Object extra1, Object extra2, Object extra3, ProcessingCallback callback) {
            this.extra1 = extra1;
            this.extra2 = extra2;
            this.extra3 = extra3;
            this.callback = callback;
            this.loginManual = loginManual;
        }

        /**
         * For each changed server jid, fetches the vCard and builds the friend with status 0,
         * using the server nickname as remark when there is one. It keeps the photo paths already
         * stored, marks the item for a later download with the vCard's URL, and writes it to the
         * database. Jids whose vCard fails or is missing are skipped and left unchanged in the
         * table. Returns the written items keyed by jid for the photo step.
         */
        private HashMap<String, FriendItem> addFrdToDbAndUpdateDelayedPhotoFrdList(IRoster roster, List<OperationFriends.JidWithVersion> jidList, int uid) {
            HashMap<String, FriendItem> friends = new HashMap<String, FriendItem>();
            for(OperationFriends.JidWithVersion jidWithVersion : jidList) {
                String jid = jidWithVersion.getJID();
                EmployeeData userDetail;
                try {
                    userDetail = GetVCard.getUserDetail(jid);
                } catch (Exception e) {
                    LogX.e("FriendUtils", "" + e.toString(), e);
                    userDetail = null;
                }

                if(userDetail == null) {
                    LogX.w("FriendUtils", jid + " getUser() is null");
                    continue;
                }

                FriendItem item = FriendUtils.contactUser2FriendItem(jid, jidWithVersion.getName(), userDetail);
                if(!TextUtils.isEmpty(jidWithVersion.getName())) {
                    item.setRemark(jidWithVersion.getName());
                }

                item.setStatus(0);
                // keep the photo paths already stored locally, the photo itself is synced later
                FriendItem localFriend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), uid, jid);
                if(localFriend == null) {
                    item.setRemotePhotoPath((String)null);
                    item.setLocalPhotoPath((String)null);
                } else if(localFriend.getRemotePhotoPath() == null) {
                    item.setRemotePhotoPath((String)null);
                    item.setLocalPhotoPath(localFriend.getLocalPhotoPath());
                } else {
                    item.setRemotePhotoPath(localFriend.getRemotePhotoPath());
                    item.setLocalPhotoPath(localFriend.getLocalPhotoPath());
                }

                // These runtime fields are not the stored paths. syncFriendsPhotos reads them to
                // download the new photo after the friend list has been saved.
                item.runtimeNeedUpdateUserPhoto = true;
                item.runtimeNewRemoteUserPhotoUrl = userDetail.getPhotoUrl();
                item.runtimeUseSystemPhoto = userDetail.iSSysPhoto();
                friends.put(item.getFriendJID(), item);
                OperationFriends.updateFriend(SnApp.getAppContext(), uid, item);
            }

            LogX.d("FriendUtils", "add to db jid : " + jidList.toString());
            return friends;
        }

        private void checkDynamicNotification() {
            // Pulls friend-circle notifications once right away.
            DynamicManager.pullDynamicItemNotification();
            // new posts of friends are then checked every 10 minutes until logout
            DynamicManager.startPullDynamicItemsRepeatedTimer();
        }

        /**
         * Fetches the people the server reports as shared friends. It stores those that are
         * neither friends (blacklist included) nor already stored, downloading each one's photo
         * first. When the user has no friends at all, nothing is added. A single FriendItem is
         * reused as scratch for the downloads; its paths are reset each round, so syncFriendPhoto
         * always sees a changed URL. Returns the number stored, or 0 when the server sends none.
         */
        private int checkSameFriendInfo() {
            List<SameFriendInfo> searchResults = (new GetSameFriend()).getResult().getSearchResults();
            int count;
            if(searchResults != null && !searchResults.isEmpty()) {
                int uid = FriendUtils.currentUserID();
                ArrayList<SameFriendInfo> newSameFriends = new ArrayList<SameFriendInfo>();
                List<String> friendJids = OperationFriends.getAllFriendsJIDListIncludeBlack(SnApp.getAppContext(), uid);
                if(friendJids != null && !friendJids.isEmpty()) {
                    for(SameFriendInfo info : searchResults) {
                        if(!this.find(info.getJid(), friendJids) && !OperationSameFriends.isUserAFriendExist(SnApp.getAppContext(), uid, info.getJid())) {
                            newSameFriends.add(info);
                        }
                    }
                }

                FriendItem item = new FriendItem();
                for(SameFriendInfo info : newSameFriends) {
                    item.setFriendJID(info.getJid());
                    item.setRemotePhotoPath((String)null);
                    item.setLocalPhotoPath((String)null);
                    String remotePhotoPath = info.getRemotePhotoPath();
                    if(!TextUtils.isEmpty(remotePhotoPath)) {
                        FriendUtils.syncFriendPhoto(item, StaticPhotos.isSystemAvatar(remotePhotoPath), remotePhotoPath);
                    }

                    info.setLocalPhotoPath(item.getLocalPhotoPath());
                }

                OperationSameFriends.addAllFriendsInfo(SnApp.getAppContext(), uid, newSameFriends);
                count = newSameFriends.size();
            } else {
                count = 0;
            }

            return count;
        }

        /**
         * Collects the map's items into a Vector; rJid is left unset for friend photos.
         */
        private DelayedSyncFriendPhotoInfo createDelayedSyncPhotoFrdInfo(int uid, HashMap<String, FriendItem> friends) {
            DelayedSyncFriendPhotoInfo info = new DelayedSyncFriendPhotoInfo();
            info.uid = uid;
            info.localFriends = new Vector<FriendItem>();
            for(Map.Entry<String, FriendItem> entry : friends.entrySet()) {
                info.localFriends.add(entry.getValue());
            }

            return info;
        }

        /**
         * localFriends is null when members has no entry for roomJid.
         */
        private DelayedSyncFriendPhotoInfo createDelayedSyncPhotoGroupMemberInfo(int uid, Map<String, List<FriendItem>> members, String roomJid) {
            DelayedSyncFriendPhotoInfo info = new DelayedSyncFriendPhotoInfo();
            info.uid = uid;
            info.localFriends = members.get(roomJid);
            info.rJid = roomJid;
            return info;
        }

        /**
         * Deletes the given friends of uid in one call; null or empty input does nothing.
         */
        private void deleteShouldDelJids(int uid, List<OperationFriends.JidWithVersion> jidList) {
            if(jidList != null && !jidList.isEmpty()) {
                List<String> jids = new Vector<String>();
                for(OperationFriends.JidWithVersion jidWithVersion : jidList) {
                    jids.add(jidWithVersion.getJID());
                }

                OperationFriends.deleteFriendInfo(SnApp.getAppContext(), uid, jids);
            }
        }

        /**
         * Adds to friends every server jid that was not just re-fetched and still has a stored
         * row. Each one is marked for the photo step, with its stored remote URL as the new one
         * and no system avatar. syncFriendPhoto then finds that URL equal to the stored one and
         * downloads nothing; only a row with an empty URL has both paths cleared. A null server
         * list leaves the map unchanged.
         */
        private void updateDelayedPhotoFrdList(List<OperationFriends.JidWithVersion> addedJids, List<OperationFriends.JidWithVersion> serverJids, HashMap<String, FriendItem> friends, int uid) {
            if(serverJids != null) {
                for(OperationFriends.JidWithVersion serverJid : serverJids) {
                    boolean added = false;
                    for(OperationFriends.JidWithVersion addedJid : addedJids) {
                        if(TextUtils.equals(addedJid.getJID(), serverJid.getJID())) {
                            added = true;
                            break;
                        }
                    }

                    if(!added) {
                        FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), uid, serverJid.getJID());
                        if(friend != null) {
                            friend.runtimeNeedUpdateUserPhoto = true;
                            friend.runtimeNewRemoteUserPhotoUrl = friend.getRemotePhotoPath();
                            friend.runtimeUseSystemPhoto = false;
                            friends.put(friend.getFriendJID(), friend);
                        }
                    }
                }

                LogX.d("FriendUtils", "add to db jid : " + friends.toString());
            }

        }

        /**
         * Linear search using TextUtils.equals, so null entries compare without throwing.
         */
        private boolean find(String jid, List<String> jids) {
            for(String item : jids) {
                if(TextUtils.equals(item, jid)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Raw list from OperationFriends, used as if every entry were a JidWithVersion.
         */
        private List<OperationFriends.JidWithVersion> getLocalJidList(int uid) {
            List localJids = OperationFriends.getAllJIDExceptRecommendFrdList(SnApp.getAppContext(), uid);
            LogX.d("FriendUtils", "getlocalJidList is : " + localJids);
            return localJids;
        }

        /**
         * Fetches one room's info through the engine and creates or updates the local MeetingData
         * row. Returns false with no local change when the engine or jid is missing, the call
         * throws, or no info comes back. Otherwise it returns true, including when the row was
         * already equal. A blank owner is stored as "", a blank subject as a fixed default name,
         * and a missing or non-numeric type as 0.
         */
        private boolean getRoomInfoFromServer(String roomJid) {
            IMultiUserChat multiUserChat = SnApp.getApplication().getMultiUserChat();
            if(multiUserChat == null || TextUtils.isEmpty(roomJid)) {
                LogX.w("SyncRoom", "---getRoomInfoFromServer, error mc is null or roomJid is empty-----");
                return false;
            }

            LogX.d("SyncRoom", "-------getRoomInfoFromServer----begin----roomJId--->" + roomJid);
            RoomInfo roomInfo;
            try {
                roomInfo = multiUserChat.getRoomInfo(roomJid);
            } catch (RemoteException e) {
                LogX.e("FriendUtils", "---getRoomInfoFromServer, Remote exception---->" + e);
                return false;
            } catch (NullPointerException e) {
                LogX.e("FriendUtils", "---getRoomInfoFromServer, NullPointer exception---->" + e);
                return false;
            } catch (Exception e) {
                LogX.e("FriendUtils", "---getRoomInfoFromServer, exception---->" + e);
                return false;
            }

            if(roomInfo == null) {
                LogX.w("SyncRoom", "---getRoomInfoFromServer, Error currentRoomInf is empty---");
                return false;
            }

            String ownerJid = roomInfo.getmRoomowner();
            String subject = roomInfo.getSubject();
            if(TextUtils.isEmpty(ownerJid)) {
                ownerJid = "";
                LogX.w("SyncRoom", "---getRoomInfoFromServer, Error currentOwnerJid is empty -----");
            }

            LogX.d("SyncRoom", "--------1. group's owner jid------" + ownerJid);
            if(TextUtils.isEmpty(subject)) {
                subject = "\u8ba8\u8bba\u7ec4";
                LogX.w("SyncRoom", "Error currentSubject is empty -----");
            }

            LogX.d("SyncRoom", "--------2. group's name------>" + subject);
            int type = 0;
            try {
                String typeText = roomInfo.getType();
                if(!TextUtils.isEmpty(typeText)) {
                    type = Integer.parseInt(typeText.trim());
                }
            } catch (NumberFormatException e) {
                LogX.w("SyncRoom", "---getRoomInfoFromServer, error, type parseInt-----");
            }

            LogX.d("SyncRoom", "--------3. get type------" + type);
            MeetingData serverRoom = new MeetingData(subject, roomJid, ownerJid, type);
            MeetingData localRoom = MeetingData.getMeetingData(roomJid);
            if(localRoom == null) {
                MeetingData.createMeetingData(serverRoom);
            } else {
                LogX.d("SyncRoom", "------getRoomInfoFromServer---room from DB-->" + localRoom.toString());
                // Updates only when MeetingData.equals finds a difference, so an unchanged room
                // costs no write.
                if(!localRoom.equals(serverRoom)) {
                    MeettingUtils.updateRoom(serverRoom);
                } else {
                    LogX.d("SyncRoom", "this room's info don't need to update ----->" + subject);
                }
            }

            LogX.d("SyncRoom", "------getRoomInfoFromServer----end----");
            return true;
        }

        /**
         * Builds the server's friend list as JidWithVersion entries with resources stripped. It
         * adds the current user with the current thread's CPU time as version, and removes the
         * first entry whose node matches SpecialContacts.BEAN_JID_NODE. Returns null rather than
         * an empty list when the server list is null; syncFriendInfo then skips deletions and
         * updates.
         */
        private List<OperationFriends.JidWithVersion> getServerJidList(IRoster roster) {
            List<OperationFriends.JidWithVersion> serverJids = new Vector<OperationFriends.JidWithVersion>();
            List contactList = (new GetContactList()).getContactList();
            if(contactList != null) {
                for(ContactEntity contact : (List<ContactEntity>)contactList) {
                    serverJids.add(new OperationFriends.JidWithVersion(FriendUtils.rightJid(contact.getJid()), contact.getNickName(), contact.getVersion()));
                }

                OperationUser operationUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
                serverJids.add(new OperationFriends.JidWithVersion(operationUser.getCurrentUserJID(), operationUser.getCurrentUserName(), SystemClock.currentThreadTimeMillis()));
                int size = serverJids.size();

                for(int i = 0; i < size; ++i) {
                    if(TextUtils.equals(StringUtils.parseName(serverJids.get(i).getJID()), SpecialContacts.BEAN_JID_NODE)) {
                        // The loop ends after the first removal, so the shifted indexes are never
                        // read.
                        serverJids.remove(i);
                        break;
                    }
                }

                for(OperationFriends.JidWithVersion jidWithVersion : serverJids) {
                    LogX.d("FriendUtils", "getServerJidList is : " + jidWithVersion.getJID());
                }
            } else {
                LogX.d("FriendUtils", "getServerJidList is null");
                serverJids = null;
            }

            return serverJids;
        }

        /**
         * Gets the rooms the user belongs to from the engine, passes that list to
         * OperationMembers.cleanUselessMembersData (logging any failure), and deletes local rooms
         * not in it. Returns an empty list, never null, when the engine is missing, the call
         * fails, or the server lists no rooms. Those cases return before any local room is
         * deleted, so an empty answer never wipes local rooms.
         */
        private List<String> getServerRoomJids() {
            LogX.d("SyncRoom", "Sync Room's info -----begin-------");
            IMultiUserChat multiUserChat = SnApp.getApplication().getMultiUserChat();
            if(multiUserChat == null) {
                LogX.w("SyncRoom", "getServerRoomJids, error mc is null---");
                return new ArrayList<String>();
            }

            List<String> roomJids;
            try {
                roomJids = multiUserChat.getRooms();
            } catch (RemoteException e) {
                LogX.e("FriendUtils", "updateRoomInfo, remote exception---->" + e);
                return new ArrayList<String>();
            }

            if(roomJids == null || roomJids.isEmpty()) {
                return new ArrayList<String>();
            }

            try {
                OperationMembers.cleanUselessMembersData(roomJids);
            } catch (Exception e) {
                LogX.e("FriendUtils", "" + e.toString(), e);
            }

            // drop local rooms the user no longer belongs to
            for(MeetingData meetingData : MeetingData.getAllMeetingData()) {
                String roomJid = meetingData.getRoomJID();
                if(!TextUtils.isEmpty(roomJid) && !roomJids.contains(roomJid)) {
                    MeetingData.deleteMeetingRoom(roomJid);
                    LogX.d("SyncRoom", "finish deleting existed room------>" + roomJid);
                }
            }

            return roomJids;
        }

        /**
         * Returns the local friends whose bare jid is missing from the server list. It returns
         * null when nothing is stored locally, and every local entry when the server list is null
         * or empty. Local a, b against server a, c gives b.
         */
        private List<OperationFriends.JidWithVersion> getShouldDeleteJidList(List<OperationFriends.JidWithVersion> serverJids, List<OperationFriends.JidWithVersion> localJids) {
            if(localJids == null || localJids.isEmpty()) {
                LogX.d("FriendUtils", "getShouldDeleteJidList is null");
                return null;
            }

            if(serverJids == null || serverJids.isEmpty()) {
                LogX.d("FriendUtils", "getShouldDeleteJidList is null");
                return localJids;
            }

            List<OperationFriends.JidWithVersion> shouldDelete = new Vector<OperationFriends.JidWithVersion>();
            for(OperationFriends.JidWithVersion localJid : localJids) {
                boolean onServer = false;
                for(OperationFriends.JidWithVersion serverJid : serverJids) {
                    if(TextUtils.equals(FriendUtils.rightJid(localJid.getJID()), serverJid.getJID())) {
                        onServer = true;
                        break;
                    }
                }

                if(!onServer) {
                    shouldDelete.add(localJid);
                }
            }

            LogX.d("FriendUtils", "getShouldDeleteJidList is : " + shouldDelete.toString());
            return shouldDelete;
        }

        /**
         * Today's date as yyyy-MM-dd with the China locale, or 1970-01-01 if formatting throws.
         */
        private String makeCheckSameFriendDate() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String date = "1970-01-01";
            try {
                date = format.format(new Date(System.currentTimeMillis()));
            } catch (Exception e) {
                LogX.e("FriendUtils", "" + e.getMessage());
            }

            return date;
        }

        /**
         * Decides whether the shared-friend check runs, at most once per user per calendar day on
         * the PRD server type. The key is the prefix plus the current user id, so each account has
         * its own date. A new day stores today and returns true. A repeat on the same day returns
         * false only on PRD, so other server types check every time.
         */
        private boolean need2checkSameFriend() {
            boolean needCheck = true;
            SharedPreferences preferences = SnApp.getAppContext().getSharedPreferences("FriendUtils", Context.MODE_PRIVATE);
            String key = "last_time_check_same_friend_uid_" + OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserId();
            String lastDate = preferences.getString(key, "");
            String today = this.makeCheckSameFriendDate();
            if(!TextUtils.equals(lastDate, today)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, today);
                editor.apply();
            } else if(IMConstants.ServerType.PRD == SnApp.SERVER_TYPE) {
                needCheck = false;
            }

            return needCheck;
        }

        /**
         * Keeps the server entries that need a vCard fetch: all of them when nothing is stored
         * locally, and none when the server list is empty. Otherwise an entry counts as changed
         * when its version is 0, when its jid has no local match, or when the versions differ.
         * Local v5 with server v5 drops the entry; server v6 keeps it.
         */
        private List<OperationFriends.JidWithVersion> rebuildServerJidListWithVersion(List<OperationFriends.JidWithVersion> serverJids, List<OperationFriends.JidWithVersion> localJids) {
            List<OperationFriends.JidWithVersion> changedJids = new Vector<OperationFriends.JidWithVersion>();
            if(localJids == null || localJids.isEmpty()) {
                return serverJids;
            }

            if(serverJids == null || serverJids.isEmpty()) {
                return changedJids;
            }

            // keep only the server entries that are new or whose version changed
            for(OperationFriends.JidWithVersion serverJid : serverJids) {
                boolean changed = true;
                if(serverJid.getVersion() != 0L) {
                    for(OperationFriends.JidWithVersion localJid : localJids) {
                        if(TextUtils.equals(FriendUtils.rightJid(localJid.getJID()), serverJid.getJID())) {
                            changed = localJid.getVersion() != serverJid.getVersion();
                            break;
                        }
                    }
                }

                if(changed) {
                    changedJids.add(serverJid);
                }
            }

            LogX.d("FriendUtils", "rebuldServerJidListWithVersion is : " + changedJids.toString());
            return changedJids;
        }

        /**
         * Removes duplicate jids, keeping the last occurrence of each, so [a, b, a] becomes [b,
         * a]. Null or empty input gives an empty list. The check is quadratic in the list size.
         */
        private List<OperationFriends.JidWithVersion> removeDuplicatedServerJidFromList(List<OperationFriends.JidWithVersion> jidList) {
            List<OperationFriends.JidWithVersion> uniqueJids = new Vector<OperationFriends.JidWithVersion>();
            if(jidList != null && !jidList.isEmpty()) {
                int size = jidList.size();

                for(int i = 0; i < size; ++i) {
                    String jid = jidList.get(i).getJID();
                    boolean duplicated = false;

                    for(int j = i + 1; j < size; ++j) {
                        if(TextUtils.equals(jid, jidList.get(j).getJID())) {
                            LogX.d("FriendUtils", "duplicate jid in list: " + jid);
                            duplicated = true;
                            break;
                        }
                    }

                    if(!duplicated) {
                        uniqueJids.add(jidList.get(i));
                    }
                }

                LogX.d("FriendUtils", "removeDuplicatedServerJidFromList is : " + uniqueJids.toString());
            }

            return uniqueJids;
        }

        /**
         * Fetches the user's own vCard and stores it as the current user, together with the IM
         * server password. Returns false when the vCard or its jid is missing, which run treats as
         * a failed login. The old row is read before saving. A photo download thread then starts
         * when there was no old row, the URL changed, the local file is gone, or the photo is a
         * system avatar.
         */
        private boolean syncCurrentUserInfo(IXmppConnectionWrapper wrapper, IRoster roster) throws RemoteException {
            boolean result = false;
            final OperationUser operationUser = OperationUser.getOperationUserInstance(SnApp.getAppContext());
            EmployeeData myDetail = GetVCard.getMyDetail();
            if(myDetail != null && !TextUtils.isEmpty(myDetail.getJid())) {
                LogX.d("FriendUtils", "current user: " + myDetail.getJid() + " " + myDetail.getNickName() + " " + myDetail.getSex() + " " + myDetail.getUserName() + " " + myDetail.getAddress() + " " + myDetail.getCardID());
                if(TextUtils.equals(myDetail.getNickName(), myDetail.getUserName())) {
                    myDetail.setNickName("");
                }

                UserItem oldUser = operationUser.getUserDetailInfoByUID(operationUser.getCurrentUserId());
                String imServerPwd = wrapper.getIMServerPwd();
                UserItem user = FriendUtils.userInfo2UserItem(myDetail, myDetail.getJid());
                LogX.d("FriendUtils", "user info is: " + user);
                // The login name is the one saved in the userInfo preferences, replacing the vCard
                // user name that userInfo2UserItem set.
                user.setLoginName(SnApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", (String)null));
                operationUser.saveUserLoginInfo(user);
                operationUser.saveUserOpenfirePwd(imServerPwd);
                LogX.d("FriendUtils", "my photo updated?");
                UserItem savedUser = operationUser.getUserDetailInfoByUID(operationUser.getCurrentUserId());
                if(savedUser != null && myDetail.getPhotoUrl() != null) {
                    LogX.d("FriendUtils", "syncCurrentUserInfo: server photo = " + myDetail.getPhotoUrl());
                    if(oldUser != null) {
                        LogX.d("FriendUtils", "syncCurrentUserInfo: local  photo = " + oldUser.getRemotePhotoPath());
                    } else {
                        LogX.d("FriendUtils", "syncCurrentUserInfo: local  photo = (null)");
                    }

                    if(oldUser == null || !TextUtils.equals(myDetail.getPhotoUrl(), oldUser.getRemotePhotoPath()) || !FileUtil.existsFile(savedUser.getLocalPhotoPath()) || myDetail.iSSysPhoto()) {
                        final String jid = myDetail.getJid();
                        final boolean sysPhoto = myDetail.iSSysPhoto();
                        final String photoUrl = myDetail.getPhotoUrl();
                        new Thread() {
                            public void run() {
                                FriendUtils.syncMyselfPhoto(operationUser, jid, sysPhoto, photoUrl);
                            }
                        }.start();
                    }
                }

                result = true;
            }

            return result;
        }

        /**
         * Throws when roster is null; run's catch reports that as a failed sync. When the server
         * list is null, it returns an empty photo list and touches nothing. Otherwise it deletes
         * friends gone from the server, re-fetches new or changed ones, marks the rest for the
         * photo step and returns them all.
         */
        private DelayedSyncFriendPhotoInfo syncFriendInfo(IRoster roster, boolean userChanged) throws Exception {
            if(roster == null) {
                LogX.w("FriendUtils", "onPostLogin: IRoster == null, ABORT");
                throw new Exception("can't get XmppRoster object");
            }

            int uid = FriendUtils.currentUserID();
            List<OperationFriends.JidWithVersion> serverJids = this.getServerJidList(roster);
            DelayedSyncFriendPhotoInfo info;
            if(serverJids == null) {
                info = new DelayedSyncFriendPhotoInfo();
                info.uid = uid;
                info.localFriends = new Vector<FriendItem>();
            } else {
                List<OperationFriends.JidWithVersion> localJids = this.getLocalJidList(uid);
                this.deleteShouldDelJids(uid, this.getShouldDeleteJidList(serverJids, localJids));
                // Order matters here. Deletions use the full server list. Only new or changed
                // entries, deduplicated, are re-fetched, and updateDelayedPhotoFrdList adds the
                // unchanged ones afterwards.
                List<OperationFriends.JidWithVersion> changedJids = this.removeDuplicatedServerJidFromList(this.rebuildServerJidListWithVersion(serverJids, localJids));
                HashMap<String, FriendItem> friends = this.addFrdToDbAndUpdateDelayedPhotoFrdList(roster, changedJids, uid);
                this.updateDelayedPhotoFrdList(changedJids, serverJids, friends, uid);
                info = this.createDelayedSyncPhotoFrdInfo(uid, friends);
            }

            return info;
        }

        /**
         * Presence is read only for a light sync; a full sync skips the loop. In both cases, the
         * refresh broadcast is sent when the user has stored friends.
         */
        private void syncFriendStatus(IRoster roster, boolean fullSync) {
            int uid = FriendUtils.currentUserID();
            List<OperationFriends.JidWithVersion> localJids = this.getLocalJidList(uid);
            if(localJids != null && !localJids.isEmpty()) {
                if(!fullSync) {
                    int presence = 0;

                    for(OperationFriends.JidWithVersion jidWithVersion : localJids) {
                        String jid = jidWithVersion.getJID();
                        try {
                            presence = roster.getPresenseStatus(jid);
                        } catch (Exception e) {
                            // presence stays as it was
                        }

                        // presence is a bit mask of the online platforms: 1 pc, 2 android, 4 ios
                        if(presence == 0) {
                            // Presence 0 records status 200 and negative presence records 500,
                            // each with -1. A positive mask records one entry per platform bit, so
                            // 3 gives a /pc entry and an Android /mobile entry. Bits 2 and 4 share
                            // the /mobile key, so with 6 the iOS call comes last.
                            FriendsStatus.setStatus(jid, 200, -1, false);
                        } else if(presence < 0) {
                            FriendsStatus.setStatus(jid, 500, -1, false);
                        } else {
                            if((presence & 1) != 0) {
                                FriendsStatus.setStatusWithPlatform(jid + "/pc", 500, 0, "WINDOWS", false);
                            }

                            if((presence & 2) != 0) {
                                FriendsStatus.setStatusWithPlatform(jid + "/mobile", 500, 0, "Android", false);
                            }

                            if((presence & 4) != 0) {
                                FriendsStatus.setStatusWithPlatform(jid + "/mobile", 500, 0, "IOS", false);
                            }
                        }
                    }
                }

                FriendsStatus.broadcastRefreshUI((String)null);
            }

        }

        /**
         * Downloads the photos of items marked by the friend sync and writes each item back
         * whatever the outcome. Returns how many downloads were tried, meaning how often
         * syncFriendPhoto returned 1. A null info does nothing; a non-null one needs a non-null
         * localFriends.
         */
        private int syncFriendsPhotos(DelayedSyncFriendPhotoInfo info) {
            int syncCount = 0;
            if(info != null) {
                for(FriendItem friend : info.localFriends) {
                    if(friend.runtimeNeedUpdateUserPhoto) {
                        if(1 == FriendUtils.syncFriendPhoto(friend, friend.runtimeUseSystemPhoto, friend.runtimeNewRemoteUserPhotoUrl)) {
                            ++syncCount;
                        }

                        OperationFriends.updateFriend(SnApp.getAppContext(), info.uid, friend);
                    }
                }
            }

            return syncCount;
        }

        /**
         * Builds the photo info for one room's members from the map. An empty map is only logged,
         * and an exception is logged and yields an info with no members.
         */
        private DelayedSyncFriendPhotoInfo syncGroupStrangerInfo(Map<String, List<FriendItem>> members, String roomJid) {
            DelayedSyncFriendPhotoInfo info = new DelayedSyncFriendPhotoInfo();

            try {
                if(members.isEmpty()) {
                    LogX.i("FriendUtils", "no photo needed to sync");
                }

                info = this.createDelayedSyncPhotoGroupMemberInfo(FriendUtils.currentUserID(), members, roomJid);
            } catch (Exception e) {
                LogX.e("FriendUtils", "" + e.toString(), e);
            }

            return info;
        }

        /**
         * Mirrors the server's public accounts locally. Returns -1 without changes when the server
         * list is null. Otherwise it creates or updates every server account, deletes local ones
         * whose jid is not on the server, and returns the server count plus the deleted count. 3
         * on the server and 4 local, 2 of them missing on the server, gives 5.
         */
        private int syncPublicAccount() {
            List<PaEntity> serverAccounts = PaUtils.getPaAccountList(UserUtils.currentUserJID());
            if(serverAccounts == null) {
                return -1;
            }

            List<PaEntity> localAccounts = PaEntity.getAccountList();
            if(localAccounts == null) {
                localAccounts = new ArrayList<PaEntity>();
            }

            // local accounts that no longer exist on the server
            ArrayList<Integer> removedIds = new ArrayList<Integer>();
            for(PaEntity localAccount : localAccounts) {
                boolean onServer = false;
                for(PaEntity serverAccount : serverAccounts) {
                    if(TextUtils.equals(serverAccount.getJid(), localAccount.getJid())) {
                        onServer = true;
                        break;
                    }
                }

                if(!onServer) {
                    removedIds.add(Integer.valueOf(localAccount.getAutoId()));
                }
            }

            for(PaEntity serverAccount : serverAccounts) {
                PaEntity.updateOrCreateAccountInfo(serverAccount);
            }

            if(!removedIds.isEmpty()) {
                PaEntity.removeAccountInfoByAutoId(removedIds);
            }

            return serverAccounts.size() + removedIds.size();
        }

        /**
         * Drains mRoomJidsFromServer one room per pass, holding its lock during each fetch, so
         * checkRoomJid blocks until the pass ends. A room with pending messages is taken first,
         * otherwise the head of the list. Its info is fetched with one retry, and waiters are
         * notified. Once the list is empty, it is replaced by the rooms in the order they were
         * processed, which run's group stage then walks. The list must already be assigned.
         */
        private void syncRoomBaseInfo(IXmppConnectionWrapper wrapper, Object data1, Object data2, Object data3, ProcessingCallback processingCallback, int progress, boolean userChanged) {
            ArrayList<String> syncedRoomJids = new ArrayList<String>();
            LogX.i("SyncRoom", "---syncRoomBaseInfo------RoomJids on server size--->" + FriendUtils.mRoomJidsFromServer.size());

            while(true) {
                synchronized(FriendUtils.mRoomJidsFromServer) {
                    if(FriendUtils.mRoomJidsFromServer.isEmpty()) {
                        FriendUtils.mRoomJidsFromServer = syncedRoomJids;
                        LogX.i("SyncRoom", "---syncRoomBaseInfo------end--->");
                        return;
                    }

                    // rooms that have pending messages are synced first
                    List noContactMessages = MessageProcessingThread.getNoContactMessages();
                    int index = -1;
                    if(noContactMessages != null) {
                        int size = noContactMessages.size();
                        LogX.d("SyncRoom", "---syncRoomBaseInfo------updateMessageList.size()--->" + size);

                        for(int i = 0; i < size; ++i) {
                            // The first pending message whose jid is queued picks the room; every
                            // entry is cast to PushMessage.
                            index = FriendUtils.mRoomJidsFromServer.indexOf(((PushMessage)noContactMessages.get(i)).getJid());
                            if(index >= 0) {
                                break;
                            }
                        }
                    }

                    if(index < 0) {
                        index = 0;
                    }

                    String roomJid = FriendUtils.mRoomJidsFromServer.get(index);
                    FriendUtils.mRoomJidsFromServer.remove(index);
                    LogX.d("SyncRoom", "---syncRoomBaseInfo------requestRoomJid--->" + roomJid + "--pos--->" + index);
                    // There is only one retry. A second failure moves on, and the room still
                    // counts as processed.
                    if(!this.getRoomInfoFromServer(roomJid)) {
                        this.getRoomInfoFromServer(roomJid);
                    }

                    FriendUtils.mRoomJidsFromServer.notify();
                    syncedRoomJids.add(roomJid);
                }
            }
        }

        /**
         * Fills in the display name of stored messages that arrived before their contact was
         * known: the room's name for group chats, otherwise the friend's display name or remark.
         * The message is written back even when no name is found. Pending entries without a stored
         * message are skipped.
         */
        private void updateMessageData() {
            List noContactMessages = MessageProcessingThread.getNoContactMessages();
            if(noContactMessages == null) {
                return;
            }

            LogX.d("asynchronism", "------get not contact messages--list size-->" + noContactMessages.size());

            for(int i = 0; i < noContactMessages.size(); ++i) {
                PushMessage pushMessage = (PushMessage)noContactMessages.get(i);
                MessageData message = MessageData.getMessage(pushMessage.getSessionId(), pushMessage.getMessageId());
                if(message != null) {
                    String user = message.getUser();
                    String contact;
                    if(message.isGroupChat()) {
                        contact = MeetingData.getNameOfMeetingRoom(user);
                        if(!TextUtils.isEmpty(contact)) {
                            message.setContact(contact);
                        }
                    } else {
                        FriendItem friend = OperationFriends.getDetailedFriendsInfoByJID(SnApp.getAppContext(), UserUtils.currentUserID(), user);
                        if(friend != null) {
                            contact = friend.getfDisplayName();
                            if(TextUtils.isEmpty(contact)) {
                                contact = friend.getRemark();
                            }

                            message.setContact(contact);
                        }
                    }

                    MessageData.update(message);
                    LogX.d("asynchronism", "------get not contact message-->" + message.getMessageBody());
                }
            }

        }

        public boolean getRunningUI() {
            return this.bShowRunningUI;
        }

        public void run() {
            // Runs at background priority, with a Looper for this thread that the finally block
            // quits.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            this.bShowRunningUI = true;
            Looper.prepare();
            long startTime = System.currentTimeMillis();
            // Tells the UI that receiving has started. The finally block always ends with
            // connect_success or connect_fail depending on the login state.
            NetworkStateReceiver.broadcastXmppStatus("start_recv");

            try {
                LogX.d("asynchronism", "---begin---");
                NotifySettings.recycle();
                // A full sync runs unless the engine used the token mechanism and the previous
                // sync completed. A token login after a finished sync runs light; any other
                // mechanism runs full.
                boolean fullSync = !TextUtils.equals(XmppConnectionWrapper.getMechanismUse(SnApp.getAppContext()), "X-SUNING-TOKEN");
                if(!fullSync) {
                    fullSync = !FriendUtils.isEverSyncOkay();
                }

                // Cleared before any work, so a run that stops early forces a full sync next time.
                FriendUtils.clearSyncOkay();
                // With location search enabled and the home screen present, locating starts on the
                // UI thread, where LocationFriends is created.
                if(fullSync && LbsSettings.getLbsServiceEnabled()) {
                    final HomeActivity activity = HomeActivity.getActivity();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // LBS is on: start locating, so nearby friends get this position
                            if(nearFriends == null) {
                                nearFriends = new LocationFriends(activity);
                            }
                            nearFriends.locationAddress();
                        }
                    });
                    }
                }

                // Binds the engine, then polls for the connection up to 3 times, 500 ms apart,
                // about 1.5 seconds in all.
                SnApp.getApplication().mybindXmppService(SnApp.getAppContext());
                IXmppConnectionWrapper wrapper = null;
                // the service may need a moment to bind
                for(int retry = 0; retry < 3; ++retry) {
                    wrapper = SnApp.getApplication().getXmppConnection();
                    if(wrapper != null) {
                        break;
                    }

                    Thread.sleep(500L);
                }

                // A missing connection or a logged-out user ends the run with onComplete(false)
                // before anything is synced.
                if(wrapper == null) {
                    LogX.w("FriendUtils", "onPostLogin: XMPP service not starting? ABORT");
                    if(this.callback != null) {
                        this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                    }

                    this.bShowRunningUI = false;
                    return;
                }

                if(!SnApp.getApplication().isLoginOK()) {
                    LogX.w("FriendUtils", "onPostLogin: user login out? ABORT");
                    if(this.callback != null) {
                        this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                    }

                    this.bShowRunningUI = false;
                    return;
                }

                LogX.d("asynchronism", "------getRoster--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                IRoster roster = SnApp.getApplication().mygetXmppRosterObject();
                if(roster != null) {
                    roster = null;
                }

                // the roster object is always fetched again after reconnecting to the engine
                if(roster == null) {
                    LogX.w("FriendUtils", "IRoster == null, try to recover...");
                    // Re-runs the connection setup before the roster is read again; a second null
                    // aborts the sync through the catch.
                    SnApp.getApplication().myonServiceConnected(SnApp.getApplication().getXmppEngine(), true);
                    roster = SnApp.getApplication().mygetXmppRosterObject();
                    if(roster == null) {
                        LogX.w("FriendUtils", "IRoster == null, try to recover...");
                        throw new Exception("Can't recover Roster object. ABORT");
                    }
                }

                // Progress 0. From here on, a false return from onProcessing throws, and the catch
                // reports onComplete(false).
                if(this.callback != null && !this.callback.onProcessing(0, this.extra1, this.extra2, this.extra3)) {
                    throw new Exception("Sync thread canceled");
                }

                // A superseded thread returns here, and at each later check, without calling
                // onComplete.
                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                LogX.d("asynchronism", "------getCurrentUser--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                // A missing own vCard counts as a failed login. The connection is dropped, the
                // logout is recorded, the thread releases mSyncThread itself, and a background
                // login is started when the network is up.
                if(!this.syncCurrentUserInfo(wrapper, roster)) {
                    LogX.w("FriendUtils", "---login error when get self's vard----");
                    if(wrapper != null) {
                        try {
                            wrapper.disconnect();
                        } catch (Exception e) {
                            LogX.e("FriendUtils", e.toString());
                        }

                        try {
                            StatisticsProcessor.setLogout();
                        } catch (Exception e) {
                            // statistics failures are ignored
                        }
                    }

                    if(this.callback != null) {
                        this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                    }

                    this.bShowRunningUI = false;
                    if(this == FriendUtils.mSyncThread) {
                        FriendUtils.mSyncThread = null;
                    }

                    NetworkStateReceiver.broadcastXmppStatus("connect_fail");
                    if(NetworkTool.isConnect(SnApp.getAppContext())) {
                        AutoLogin.loginBackground(SnApp.getAppContext(), true);
                    }

                    return;
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                // Copies the engine's account config (token, root id, IM folder id and user id)
                // into the http layer's PanAccountConfig of the same name.
                if(fullSync) {
                    PanAccountConfig.setAppContext(SnApp.getAppContext());
                    com.mivaro.snmessenger.http.PanAccountConfig.setToken(PanAccountConfig.getToken());
                    com.mivaro.snmessenger.http.PanAccountConfig.setRootId(PanAccountConfig.getRootId());
                    com.mivaro.snmessenger.http.PanAccountConfig.setImFolderId(PanAccountConfig.getImFolderId());
                    com.mivaro.snmessenger.http.PanAccountConfig.setUserId(PanAccountConfig.getUserId());
                }

                boolean userChanged = false;
                // A user id different from the last login deletes all stored rooms before they are
                // synced again, and records the new id.
                if(fullSync) {
                    int currentUserID = UserUtils.reGetCurrentUserID();
                    userChanged = currentUserID != FriendUtils.getLastLoginUserID();
                    if(userChanged) {
                        try {
                            MeetingData.deleteAllMeetingData();
                        } catch (Exception e) {
                            LogX.e("FriendUtils", "" + e.toString(), e);
                        }

                        FriendUtils.setLastLoginUserID(currentUserID);
                    }

                    try {
                        Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.UPDATE_MY_SELF_INFO");
                        SnApp.getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        LogX.e("FriendUtils", "", e);
                    }
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                if(this.callback != null && !this.callback.onProcessing(10, this.extra1, this.extra2, this.extra3)) {
                    throw new Exception("Sync thread canceled");
                }

                IMultiUserChat multiUserChat = wrapper.getMultiUserChat();
                if(multiUserChat != null) {
                    Configuration.setServerSupportMucReceipts(multiUserChat.checkServerSupportMucReceipts());
                }

                try {
                    Intent intent = new Intent("com.mivaro.saas.snmessenger.intent.action.LOGIN_SUCCESS");
                    SnApp.getAppContext().sendBroadcast(intent);
                } catch (Exception e) {
                    LogX.e("FriendUtils", "", e);
                }

                LogX.d("FriendUtils", "------sync functions list---");
                FunctionManager.getInstance().initAfterLogin();
                this.checkDynamicNotification();
                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                LogX.d("asynchronism", "------sync room list---->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                HashMap<String, List<FriendItem>> groupMembers = new HashMap<String, List<FriendItem>>();
                if(fullSync) {
                    // Fetches the room list, trying once more when it comes back empty;
                    // getServerRoomJids never returns null. A light sync leaves the list as it
                    // was.
                    FriendUtils.mRoomJidsFromServer = this.getServerRoomJids();
                    if(FriendUtils.mRoomJidsFromServer.isEmpty()) {
                        LogX.w("asynchronism", "----try to download roomjids again----");
                        FriendUtils.mRoomJidsFromServer = this.getServerRoomJids();
                    }
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                if(fullSync) {
                    try {
                        String responseData = (new GetMsgNotifyHttp()).getResponseData();
                        SharedPreferences.Editor editor = SnApp.getAppContext().getSharedPreferences("groupnotifynewmessage", Context.MODE_PRIVATE).edit();
                        editor.putString(GetMsgNotifyHttp.RESPONSDATA, responseData);
                        editor.apply();
                    } catch (Exception e) {
                        LogX.e("FriendUtils", "" + e.getMessage());
                    }
                }

                // Presence goes out here, after the profile and room list but before rooms and
                // friends are synced; canSendMessage turns true from this point.
                wrapper.changeStatusOnline();
                FriendUtils.mPresenceHasSent = true;
                LogX.d("FriendUtils", "changeStatusOnline()");
                LogX.d("asynchronism", "------room base info--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                DelayedSyncFriendPhotoInfo photoInfo;
                if(fullSync) {
                    // Rooms are synced before friends and before updateMessageData, so pending
                    // group messages can be given room names.
                    this.syncRoomBaseInfo(wrapper, this.extra1, this.extra2, this.extra3, this.callback, 41, userChanged);
                    if(this.callback != null && !this.callback.onProcessing(40, this.extra1, this.extra2, this.extra3)) {
                        throw new Exception("Sync thread canceled");
                    }

                    LogX.d("asynchronism", "------sync friends list--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                    photoInfo = this.syncFriendInfo(roster, userChanged);
                    LogX.d("asynchronism", "------after sync friends list--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                } else {
                    photoInfo = null;
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                LogX.d("asynchronism", "------updateMessageData--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                this.updateMessageData();
                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                // From here the UI is told the connection is up and the running indicator is
                // dropped, while the remaining stages continue in the background.
                NetworkStateReceiver.broadcastXmppStatus("connect_success");
                this.bShowRunningUI = false;
                Thread.sleep(600L);
                if(this.callback != null && !this.callback.onProcessing(60, this.extra1, this.extra2, this.extra3)) {
                    throw new Exception("Sync thread canceled");
                }

                LogX.d("asynchronism", "------clearQueuedServerMessageHistory--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                // Replays queued history deletions, then checks the login again before continuing.
                FriendUtils.clearQueuedServerMessageHistory();
                if(!SnApp.getApplication().isLoginOK()) {
                    LogX.w("FriendUtils", "onPostLogin: user login out? ABORT");
                    if(this.callback != null) {
                        this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                    }

                    return;
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                LogX.d("asynchronism", "------syncServerRecent20ContactsAndHistoryMessages-->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                if(fullSync) {
                    // loginManual becomes the isFirstTime flag of mergeAndUpdateRecentSessions.
                    FriendUtils.syncServerRecent20ContactsAndHistoryMessages(this.loginManual);
                    if(this != FriendUtils.mSyncThread) {
                        return;
                    }
                }

                LogX.d("asynchronism", "------syncRoomMemberInfo--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                if(fullSync) {
                    SnApp.removesAllRooms();
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                LogX.d("asynchronism", "------syncFriendStatus --->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                this.syncFriendStatus(roster, fullSync);
                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                // Registers this device's own /mobile resource in the presence table.
                FriendsStatus.addSelf(OperationUser.getOperationUserInstance(SnApp.getAppContext()).getCurrentUserJID() + "/mobile");
                if(this.callback != null && !this.callback.onProcessing(65, this.extra1, this.extra2, this.extra3)) {
                    throw new Exception("Sync thread canceled");
                }

                LogX.d("asynchronism", "------syncFriendsPhotos--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                if(fullSync) {
                    LogX.d("FriendUtils", "syncFriendsPhotos return sync count = " + this.syncFriendsPhotos(photoInfo));
                    LogX.d("asynchronism", "---syncGroupStrangerInfo--before--->" + (System.currentTimeMillis() - startTime) / 1000.0F);

                    // Walks the rooms processed by syncRoomBaseInfo, checking the login before
                    // each one.
                    for(int i = 0; i < FriendUtils.mRoomJidsFromServer.size(); ++i) {
                        if(!SnApp.getApplication().isLoginOK()) {
                            LogX.w("FriendUtils", "onPostLogin: user login out? ABORT");
                            if(this.callback != null) {
                                this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                            }

                            return;
                        }

                        this.syncGroupStrangerInfo(groupMembers, FriendUtils.mRoomJidsFromServer.get(i));
                        if(this != FriendUtils.mSyncThread) {
                            return;
                        }
                    }

                    LogX.d("asynchronism", "---syncGroupStrangerInfo--after--->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                }

                if(this.callback != null && !this.callback.onProcessing(70, this.extra1, this.extra2, this.extra3)) {
                    throw new Exception("Sync thread canceled");
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                if(!SnApp.getApplication().isLoginOK()) {
                    LogX.w("FriendUtils", "onPostLogin: user login out? ABORT");
                    if(this.callback != null) {
                        this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                    }

                    return;
                }

                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                BannerService.manualStartService(SnApp.getAppContext());
                if(this != FriendUtils.mSyncThread) {
                    return;
                }

                // The completed-sync flag is set only here, after every stage and before the final
                // progress 100 and onComplete(true).
                FriendUtils.setSyncOkay();
                LogX.d("asynchronism", "---end-->" + (System.currentTimeMillis() - startTime) / 1000.0F);
                if(this.callback != null) {
                    this.callback.onProcessing(100, this.extra1, this.extra2, this.extra3);
                    this.callback.onComplete(true, this.extra1, this.extra2, this.extra3);
                }

                IMConstants.ServerType serverType = SnApp.SERVER_TYPE;
                IMConstants.ServerType devType = IMConstants.ServerType.DEV;
            } catch (Exception e) {
                e.printStackTrace();
                LogX.e("FriendUtils", "" + e.toString(), e);
                if(this.callback != null) {
                    this.callback.onComplete(false, this.extra1, this.extra2, this.extra3);
                }
            } finally {
                // Only the owning thread clears mSyncThread, so a newer thread started after
                // stopSyncThread keeps its slot.
                if(this == FriendUtils.mSyncThread) {
                    FriendUtils.mSyncThread = null;
                }

                this.bShowRunningUI = false;
                NetworkStateReceiver.broadcastXmppStatus(SnApp.getApplication().isLoginOK() ? "connect_success" : "connect_fail");
                // Quits the Looper prepared at the start of run.
                Looper.myLooper().quit();
            }
        }

        /** Friends (or a room's members) whose photos are synced after the friend list. */
        class DelayedSyncFriendPhotoInfo {
            /**
             * Owner uid used when the photo step writes rows back.
             */
            int uid;
            /**
             * Items to process; null for a room with no entry in the members map.
             */
            List<FriendItem> localFriends;
            /**
             * Room jid, set only for group-member info.
             */
            String rJid;
        }
    }
}
