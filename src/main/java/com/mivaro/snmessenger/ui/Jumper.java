/*
 * Static helpers that build explicit Intents and start the app's screens: employee info, user
 * info, one-to-one and meeting-member chat sessions, a group session and the organization view.
 * The user-info methods pick one of three target screens by comparing the jid with the signed-in
 * user and the friend list, and fill stranger extras from the stored friend row. Every
 * session-opening method looks up an existing session id by jid through MessageData and adds an
 * empty-message marker when none is found. Most of them also copy a forwarded-message bundle from
 * the caller's own launching intent, and many set SnApp's shared from-contacts flag before
 * starting the screen.
 */
package com.mivaro.snmessenger.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.ContactsListActivity;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.contactslettersearch.ContactsEntity;
import com.mivaro.snmessenger.database.operation.OperationFriends;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.database.operation.OperationUser;
import com.mivaro.snmessenger.meeting.MeetingMembersEntity;
import com.mivaro.snmessenger.memberinfor.ContactStateFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.SearchFrdInforActivity;
import com.mivaro.snmessenger.memberinfor.StrangerInfroActivity;
import com.mivaro.snmessenger.model.FriendItem;
import com.mivaro.snmessenger.obj.MeetingData;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.organize.Emp;
import com.mivaro.snmessenger.organize.OrganizationActivity;
import com.mivaro.snmessenger.search.SearchFrdResult;
import com.mivaro.snmessenger.selfInfor.SelfInfoActivity;
import com.mivaro.snmessenger.session.SessionActivity;
import com.mivaro.snmessenger.util.FriendUtils;

/**
 *界面跳转类
 *
 */
public final class Jumper {
    /**
     * Private so the class is never instantiated; every member is static and called as
     * Jumper.method(...).
     */
    private Jumper(){

    }

    /**
     * 跳转到员工信息界面
     *
     * @param context
     * @param name    : 显示的名字
     * @param mail    : 员工的卡号/jid
     */
    public static void jump2EmployeeInfoActivity(final Context context, final String name, final String mail) {
        // Opens nothing when context is null, mail is empty, mail is the literal text "null", or
        // the node part of mail (from StringUtils.parseName) equals SpecialContacts.BEAN_JID_NODE.
        // For example, mail "null" returns with no screen started.
        if (null != context && !TextUtils.isEmpty(mail) && !TextUtils.equals("null", mail) && !TextUtils.equals(StringUtils.parseName(mail),
                SpecialContacts.BEAN_JID_NODE)) {
            Intent intent = new Intent();
            intent.setClass(context, SearchFrdInforActivity.class);
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", name);
            // The mail value is passed through unchanged as the card id extra; name may be null
            // and is still put.
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID", mail);
            context.startActivity(intent);
        }
    }
    /**
     * 跳转到员工信息界面
     *
     * @param context
     * @param contactsEntity:好友的信息
     */
    public static void jump2EmployeeInfoActivity(final Context context, final ContactsEntity contactsEntity) {
        // Only context is checked here, so a null entity still opens the employee screen with no
        // name or card id extras. The target screen must cope with both being absent.
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, SearchFrdInforActivity.class);
            if(contactsEntity != null){
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", contactsEntity.getName());
                // The entity's jid, not a separate card number, fills the card id extra.
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID", contactsEntity.getJid());
            }

            context.startActivity(intent);
        }
    }

    /**
     * 跳转到员工信息界面
     *
     * @param context
     * @param result:好友的信息
     */
    public static void jump2EmployeeInfoActivity(final Context context, final SearchFrdResult result) {
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, SearchFrdInforActivity.class);
            if(result != null){
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", result.getName());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID", result.getCardID());
                // Department, duty and mobile are sent only by this overload; the other employee
                // overloads leave them unset.
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DEPARTMENT", result.getDepartment());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DUTY", result.getDuty());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_MOBILE", result.getMobile());
            }
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到员工信息界面
     *
     * @param context
     * @param emp:员工的信息
     */
    public static void jump2EmployeeInfoActivity(final Context context, final Emp emp) {
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, SearchFrdInforActivity.class);
            if(emp != null){
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", emp.getName());
                // The employee id fills the card id extra and the position is sent under the duty
                // key. No department or mobile extras are added.
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID", emp.getId());
                intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.STRANGER_DUTY", emp.getPosition());
            }
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到用户信息界面
     *
     * @param context
     * @param jid     : 用户的jid
     */
    public static void jump2UserInfoActivity(final Context context, final String jid) {
        // Same guard as the string employee overload: null context, empty jid, the text "null" or
        // the BEAN_JID_NODE node all return without starting anything.
        if (null != context && !TextUtils.isEmpty(jid) && !TextUtils.equals("null", jid) && !TextUtils.equals(StringUtils.parseName(jid),
                SpecialContacts.BEAN_JID_NODE)) {
            OperationUser operationUser = OperationUser.getOperationUserInstance(context);
            // The signed-in user's jid decides whether the self screen is chosen below.
            String currentJid = operationUser.getCurrentUserJID();
            Intent info = new Intent();
            // The self check runs first, so the user's own jid is never routed to the friend or
            // stranger screen even if it also appears in the friend list. The self screen gets no
            // extras.
            if (TextUtils.equals(jid, currentJid)) {
                /** 用户 */
                info.setClass(context, SelfInfoActivity.class);
            } else if (FriendUtils.isAlreadyFriend(jid)) {
                /** 已经为好友 */
                info.setClass(context, ContactStateFrdInforActivity.class);
                // Friends get only the jid; the friend screen loads the rest itself.
                info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
            } else {
                /** 陌生人*/
                info.setClass(context, StrangerInfroActivity.class);
                info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);

                // The stored friend row is keyed by the current user id plus the jid. When no row
                // is found, the stranger screen receives only the jid extra.
                int userid = operationUser.getCurrentUserId();
                FriendItem seletedItem = OperationFriends.getDetailedFriendsInfoByJID(context, userid, jid);
                if (seletedItem != null) {
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", seletedItem.getArea());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", seletedItem.getAccountName());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", seletedItem.getSex());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", seletedItem.getSignature());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", seletedItem.getfDisplayName());
                    String localPath = seletedItem.getLocalPhotoPath();
                    String remotePath = seletedItem.getRemotePhotoPath();
                    // nullPath turns a missing path into "" so the extra is always a non-null
                    // String.
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", nullPath(localPath));
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", nullPath(remotePath));
                }
            }
            context.startActivity(info);
        }
    }

    /**
     * 跳转到用户信息界面
     *
     * @param context
     * @param jid
     * @param contactsEntity
     */
    public static void jump2UserInfoActivity(final Context context, final String jid, ContactsEntity contactsEntity) {
        // Same guard and three-way routing as jump2UserInfoActivity(Context, String);
        // contactsEntity matters only in the stranger branch and only when a stored friend row
        // exists.
        if (null != context && !TextUtils.isEmpty(jid) && !TextUtils.equals("null", jid) && !TextUtils.equals(StringUtils.parseName(jid),
                SpecialContacts.BEAN_JID_NODE)) {
            OperationUser operationUser = OperationUser.getOperationUserInstance(context);
            String currentJid = operationUser.getCurrentUserJID();
            Intent info = new Intent();
            if (TextUtils.equals(jid, currentJid)) {
                /** 用户 */
                info.setClass(context, SelfInfoActivity.class);
            } else if (FriendUtils.isAlreadyFriend(jid)) {
                /** 已经为好友 */
                info.setClass(context, ContactStateFrdInforActivity.class);
                info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);
            } else {
                /** 陌生人*/
                info.setClass(context, StrangerInfroActivity.class);
                info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID", jid);

                int userid = operationUser.getCurrentUserId();
                // If this lookup returns null, contactsEntity is ignored entirely and only the jid
                // extra is sent.
                FriendItem seletedItem = OperationFriends.getDetailedFriendsInfoByJID(context, userid, jid);
                if (seletedItem != null) {
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA", seletedItem.getArea());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME", seletedItem.getAccountName());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX", seletedItem.getSex());
                    info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE", seletedItem.getSignature());
                    // With an entity, its name and local photo path replace the stored ones and
                    // the remote path is forced to "". Area, account name, sex and signature still
                    // come from the stored row.
                    if(contactsEntity!=null){
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", contactsEntity.getName());
                        String localPath = contactsEntity.getLoacalPath();
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", nullPath(localPath));
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", "");
                    } else{
                        // Without an entity this branch sends the same extras as the two-argument
                        // overload.
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME", seletedItem.getfDisplayName());
                        String localPath = seletedItem.getLocalPhotoPath();
                        String remotePath = seletedItem.getRemotePhotoPath();
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH", nullPath(localPath));
                        info.putExtra("com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH", nullPath(remotePath));
                    }

                }
            }
            context.startActivity(info);

        }
    }
    /** 
     * @Description: 为null时返回空字符串
     * @param path
     * @return
     */
    public static String nullPath(String path){
    	// Maps null to "" and returns any other value unchanged, e.g. null gives "" and "a.jpg"
    	// gives "a.jpg".
    	return path == null?"":path;
    }


    /**
     * 跳转至会话界面并请求消息<br>
     * 包含无消息的聊天会话
     *
     * @param context:启动界面跳转的上下文
     * @param jid             :jid
     */
    public static void jump2SessionActivity(final Activity context, String jid) {
        // A null id means no session exists yet for this jid; it is still put as an extra, with
        // the empty marker added below.
        String sessionID = MessageData.lookupSessionId(jid);
        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        // Only this overload and the timestamp overload add FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The shared flag is set to true only for ContactsListActivity callers and is never reset
        // to false here, so an earlier true value stays in place.
        if (context instanceof ContactsListActivity) {
            SnApp.setFromContacts(true);
        }
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        if (sessionID == null) {
            // The marker value is the string "1", added only when no session id was found.
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }
        intent.putExtra("com.mivaro.saas.extra.JID", jid);
        // The caller's own launching intent is read, so a forward in progress passes its message
        // bundle on to the session screen; nothing is copied when the bundle is absent.
        Bundle bundle = context.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到与会议成员的会话界面
     *
     * @param context
     * @param entity
     */
    public static void skipToSessionActivity(final Activity context, MeetingMembersEntity entity) {
        // entity is dereferenced without a check, so callers must pass a non-null one.
        String jid = entity.getJid();
        String sessionID = MessageData.lookupSessionId(jid);
        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        // Unlike the single-jid overload, the from-contacts flag is set to true whatever the
        // calling activity is.
        SnApp.setFromContacts(true);
        // The member's name becomes the session title extra.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", entity.getName());
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        if (sessionID == null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }
        intent.putExtra("com.mivaro.saas.extra.JID", jid);
        Bundle bundle = context.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到SessionActivity
     *
     * @param context
     * @param sessionName
     * @param jid
     */
    public static void jump2SessionActivity(final Activity context, String sessionName, String jid) {
        String sessionID = MessageData.lookupSessionId(jid);
        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        // The flag is set unconditionally here as well; no NEW_TASK flag is added.
        SnApp.setFromContacts(true);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", sessionName);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        if (sessionID == null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }
        intent.putExtra("com.mivaro.saas.extra.JID", jid);
        Bundle bundle = context.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
        }
        context.startActivity(intent);
    }


    /**
     * 跳转至会话界面并请求消息<br>
     * 包含无消息的聊天会话
     *
     * @param context:启动界面跳转的上下文
     * @param sessionName     会话名称
     * @param jid             :jid
     * @param timestamp       会话时间戳
     */
    public static void jump2SessionActivity(final Activity context, String sessionName, String jid, long timestamp) {
        // Session lookup, empty marker and bundle copy follow the same steps as
        // jump2SessionActivity(Activity, String).
        String sessionID = MessageData.lookupSessionId(jid);
        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof ContactsListActivity) {
            SnApp.setFromContacts(true);
        }
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", sessionName);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        if (sessionID == null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }
        // The timestamp is put as a long extra, so the receiver must read it with a long getter.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_TIMESTAMP", timestamp);
        intent.putExtra("com.mivaro.saas.extra.JID", jid);
        Bundle bundle = context.getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
        }
        context.startActivity(intent);
    }


    /**
     * 跳转到与BEAN账号的会话界面
     *
     * @param context
     */
    public static void jump2ChatWithBeanTeam(final Context context) {
        // The target class is given in the constructor instead of through setClass.
        Intent intent = new Intent(context, SessionActivity.class);
        intent.putExtra("com.mivaro.saas.extra.JID", SpecialContacts.BEAN_JID);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", SpecialContacts.BEAN_ACCOUNT_NAME);
        // The session is looked up by the fixed SpecialContacts.BEAN_JID, not by a caller-supplied
        // jid.
        String sessionID = MessageData.lookupSessionId(SpecialContacts.BEAN_JID);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        if (sessionID == null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ", "1");
        }
        if (context instanceof ContactsListActivity) {
            SnApp.setFromContacts(true);
        }
        // context is cast to Activity to read its launching intent, so callers must pass an
        // Activity even though the parameter type is Context.
        Bundle bundle = ((Activity) context).getIntent().getBundleExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG");
        if (bundle != null) {
            intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.FWD_MSG", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转至组织架构界面
     *
     * @param context
     * @param locate_type 最外层locate_type
     * @param locate_id   该组织架构对应的id
     */
    public static void jump2OrganizationActivity(final Context context, final String locate_type,
                                                 final String locate_id) {
        // No null checks; both locate values are passed as given, and a null context throws on
        // setClass.
        Intent intent = new Intent();
        intent.setClass(context, OrganizationActivity.class);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATE_TYPE", locate_type);
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.LOCATE_ID", locate_id);
        context.startActivity(intent);
    }

    /**
     * 跳转至群聊会话界面
     *
     * @param context:启动界面跳转的上下文
     * @param roomId          会议ID/群聊ID
     */
    public static void jump2GroupSessionActivity(final Context context, final String roomId) {
        // The meeting is fetched by room id, and its member list is replaced with every member
        // stored for the room's jid before the session screen opens.
        MeetingData meetingData = MeetingData.getMeetingData(roomId);

        OperationMembers.getOperationMembersInstance(context);
        meetingData.setMembersOfMeetingRoom(OperationMembers.getAllMembers(meetingData.getRoomJID()));
        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        // The session is looked up by the room jid rather than by roomId, and no empty-message
        // marker is added in this method.
        String sessionID = MessageData.lookupSessionId(meetingData.getRoomJID());
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME", meetingData.getNameOfMeetingRoom());
        intent.putExtra("com.mivaro.saas.extra.ROOM_ID", meetingData.getRoomJID());
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.SESSION_ID", sessionID);
        // The boolean extra is always true here, whatever the calling screen; the shared flag
        // below is still set only for ContactsListActivity callers.
        intent.putExtra("com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ", true);
        if (context instanceof ContactsListActivity) {
            SnApp.setFromContacts(true);
        }
        context.startActivity(intent);
    }
}
