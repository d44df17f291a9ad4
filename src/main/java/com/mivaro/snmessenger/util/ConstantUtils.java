/*
 * Holds the fixed strings the messenger passes between its parts: action names that identify
 * events such as login, recording, file download progress and friend changes, and extra keys that
 * name the values attached to those events. Every member is a public static final String with a
 * literal value. The compiler therefore copies each value into every class that reads it, so
 * changing a value means recompiling all its users. A sender and its receiver agree only while
 * both use the same constant, and nothing here checks that two constants differ. The class has no
 * state and no methods.
 */
package com.mivaro.snmessenger.util;

/**
 * ConstantUtils.java
 * @Description : 常量定义类 
 */
public class ConstantUtils {
    /**
     * Every action value and most extra values begin with this same text, but each is written out
     * as its own literal rather than built from this field, so editing this field alone changes
     * none of them. It also differs from the Java package of this class, so the two are not
     * interchangeable.
     */
    public static final String PACKAGE_NAME = "com.mivaro.saas.snmessenger";
    
    /**
     * @Description : 通知
     */
    public static final String ACTION_NOTIFY_AT_SOMEONE = "com.mivaro.saas.snmessenger.intent.action.NOTIFY_AT_SOMEONE";
    /**
     * Differs from ACTION_NOTIFY_AT_SOMEONE only in its last segment; a receiver matching one of
     * these action strings does not match the others.
     */
    public static final String ACTION_NOTIFY_IS_REJOIN = "com.mivaro.saas.snmessenger.intent.action.NOTIFY_IS_REJOIN";
    /**
     * Actions are matched by whole-string equality, so reference this field rather than retyping
     * its text; a mistyped copy still compiles and just never matches.
     */
    public static final String ACTION_NOTIFY_ISKICKEDOR_DESTORY = "com.mivaro.saas.snmessenger.intent.action.NOTIFY_ISKICKEDOR_DESTORY";
    
    
    /**
     * @Description : 媒体
     */
    public static final String ACTION_MEDIA_CAPTURE = "com.mivaro.saas.snmessenger.intent.action.MEDIA_CAPTURE";
    

    /**
     * @Description : 录制
     */
    public static final String ACTION_RECORD_TIME = "com.mivaro.saas.snmessenger.intent.action.RECORD_TIME";
    /**
     * ACTION_RECORD_TIME and ACTION_RECORD_CLOCK share a prefix but are two separate actions; a
     * listener for one does not receive the other.
     */
    public static final String ACTION_RECORD_CLOCK = "com.mivaro.saas.snmessenger.intent.action.RECORD_CLOCK";
    /**
     * Start and stop are separate action strings, so code that reacts to both must accept each
     * one.
     */
    public static final String ACTION_RECORDER_START = "com.mivaro.saas.snmessenger.intent.action.RECORDER_START";
    public static final String ACTION_RECORDER_STOP = "com.mivaro.saas.snmessenger.intent.action.RECORDER_STOP";

    /**
     * @Description : timer定时广播
     */
    public static final String ACTION_PING_SERVICE = "com.mivaro.saas.snmessenger.intent.action.PING_SERVICE";
    
    /**
     * @Description : 数据更新
     */
    public static final String ACTION_UPDATE_AREA = "com.mivaro.saas.snmessenger.intent.action.UPDATE_AREA";
    /**
     * The value spells MY_SELF while the field name has MYSELF; anything that matches this action
     * by its text must use the value, not the field name.
     */
    public static final String ACTION_UPDATE_MYSELF_INFO = "com.mivaro.saas.snmessenger.intent.action.UPDATE_MY_SELF_INFO";
    
    
    /**
     * @Description : 登录界面
     */
    public static final String ACTION_LOGIN = "com.mivaro.saas.snmessenger.intent.action.LOGIN";
    /**
     * Differs from ACTION_LOGIN by its suffix alone, so both can be listened for side by side
     * without overlap.
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.mivaro.saas.snmessenger.intent.action.LOGIN_SUCCESS";
    
    /**
     * @Description 文件传输动作
     */
    public static final String ACTION_FILE_TRANSMIT = "com.mivaro.saas.snmessenger.intent.action_FILE_TRANSMIT";
    
	/*==============================================公共部分不分割线======================================================*/
    public static final String EXTRA_MODE = "com.mivaro.saas.snmessenger.intent.extra.MODE";
    /**
     * EXTRA_RESULT and EXTRA_DATA are general keys with no value type fixed here; what they carry
     * is decided entirely by the sender and the reader that share them.
     */
    public static final String EXTRA_RESULT = "com.mivaro.saas.snmessenger.intent.extra.RESULT";
    public static final String EXTRA_DATA = "com.mivaro.saas.snmessenger.intent.extra.DATA";
    /**
     * A separate key from EXTRA_FROM_ACTIVITY further down; a value stored under one is not found
     * under the other.
     */
    public static final String EXTRA_FROM = "com.mivaro.saas.snmessenger.intent.extra.FROM";
    

    
    /*===========================================================================================================*/
    //文件传输  触发到下载模块
    public static final String EXTRA_SHARE_FILE = "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE";
    /**
     * The file ID and the list position travel under separate keys next to EXTRA_SHARE_FILE, so a
     * sender must put each one the reader expects.
     */
    public static final String EXTRA_SHARE_FILE_ID = "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_ID";
    public static final String EXTRA_SHARE_FILE_POSITION = "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_POSITION";
    
    //文件下载进度
    public static final String ACTION_FILE_DOWNLOADING_PROCESS_UPDATE = "com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_UPDATE";
    /**
     * Pairs with ACTION_FILE_DOWNLOADING_PROCESS_UPDATE: the action names the event and this key
     * names the percentage carried with it; its numeric range is set by the sender, not here.
     */
    public static final String EXTRA_FILE_DOWNLOAD_PERCENT = "com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_PERCENT";
    
    public static final String ACTION_FILE_DOWNLOADING_PROCESS_STOP = "com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_STOP";
    /**
     * Key for the download identifier used with the stop action; it is a different string from
     * EXTRA_SHARE_FILE_ID, so the two never alias.
     */
    public static final String EXTRA_FILE_DOWNLOAD_ID = "com.mivaro.saas.snmessenger.intent.extra.FILE_DOWNLOAD_ID";
    
    /**
     * A third, separate event string in the same download flow as the update and stop actions
     * above; a receiver that wants progress, stop and completion must accept all three.
     */
    public static final String ACTION_FILE_DOWNLOADING_PROCESS_COMPLETE = "com.mivaro.saas.snmessenger.intent.action.FILE_DOWNLOADING_PROCESS_COMPLETE";
    
    /**
     * Begins with the same text as EXTRA_SHARE_FILE, yet the longer value is a different key, not
     * a sub-entry of it.
     */
    public static final String EXTRA_SHARE_FILE_TRANSMIT = "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_TRANSMIT";
    
    /**
     * Separate from EXTRA_FILE_MODE, EXTRA_MSG_MODE and EXTRA_MODE; these mode keys never share a
     * value.
     */
    public static final String EXTRA_SHARE_FILE_MODE = "com.mivaro.saas.snmessenger.intent.extra.SHARE_FILE_MODE";
    

    public static final String ACTION_FILE_HAS_BEEN_ROLLBACK = "com.mivaro.saas.snmessenger.intent.action.FILE_HAS_BEEN_ROLLBACK";
    
    /**
     * The new-dynamic, at-me and typing-state actions are each their own event string; nothing
     * groups them, so each must be handled by name.
     */
    public static final String ACTION_NEW_DYNAMIC_NOTIFY = "com.mivaro.saas.snmessenger.intent.action.NEW_DYNAMIC_NOTIFY";
    public static final String ACTION_AT_ME_INFO = "com.mivaro.saas.snmessenger.intent.action.AT_ME_INFO";
    public static final String ACTION_TYPING_STATE = "com.mivaro.saas.snmessenger.intent.action.TYPING_STATE";

	/*===========================================================================================================*/
    public static final String ACTION_NEW_FRIEND_ADDED = "com.mivaro.saas.snmessenger.intent.action.NEW_FRIEND_ADDED";
    public static final String ACTION_FRIENDS_STATUS_CHANGED = "com.mivaro.saas.snmessenger.intent.action.FRIENDS_STATUS_CHANGED";
    /**
     * Employee-fired and photo-change events are separate action strings from the friend-added and
     * status-changed events beside them.
     */
    public static final String ACTION_MSG_EMPLOYEE_FIRED = "com.mivaro.saas.snmessenger.intent.action.MSG_EMPLOYEE_FIRED";
    public static final String ACTION_MSG_PHOTO_CHANGES = "com.mivaro.saas.snmessenger.intent.action.MSG_PHOTO_CHANGES";


    public static final String ACTION_ADAPTER_UPDATE = "com.mivaro.saas.snmessenger.intent.action.ADAPTER_UPDATE";
    public static final String ACTION_PICTURE_DOWNLOADED = "com.mivaro.saas.snmessenger.intent.action.PICTURE_DOWNLOADED";
    public static final String ACTION_GROUP_MEMBERS_PICS = "com.mivaro.saas.snmessenger.intent.action.GROUP_MEMBERS_PICS";
    public static final String ACTION_BANNER_SERVICE = "com.mivaro.saas.snmessenger.intent.action.BANNER_SERVICE";
    public static final String ACTION_DOUBLE_CLICK_SESSION_TAB = "com.mivaro.saas.snmessenger.intent.action.DOUBLE_CLICK_SESSION_TAB";
    /**
     * An extra key, not an action, though it sits among tab actions; it names a value sent along
     * with an event rather than the event itself.
     */
    public static final String EXTRA_SWITCH_TO_TAB = "com.mivaro.saas.snmessenger.intent.extra.SWITCH_TO_TAB";

    public static final String ACTION_TRIM_SESSION_SIZE_ASYNC = "com.mivaro.saas.snmessenger.intent.action.TRIM_SESSION_SIZE_ASYNC";
    /**
     * Distinct from EXTRA_GOTO_SESSION_ID, EXTRA_GOTO_SESSION_NAME and EXTRA_SESSION_ID; each of
     * these keys carries its own value.
     */
    public static final String EXTRA_GOTO_SESSION_JID = "com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_JID";

    /**
     * Five actions follow whose names end in ENABLE, each a separate string; code handling all
     * five must list every one.
     */
    public static final String ACTION_ENTERPRISE_MICROBLOG_ENABLE = "com.mivaro.saas.snmessenger.intent.action.ENTERPRISE_MICROBLOG_ENABLE";
    public static final String ACTION_SUNING_CLOUD_FILE_ENABLE = "com.mivaro.saas.snmessenger.intent.action.SUNING_CLOUD_FILE_ENABLE";
    public static final String ACTION_TRANSFER_TO_EMAIL_ENABLE = "com.mivaro.saas.snmessenger.intent.action.TRANSFER_TO_EMAIL_ENABLE";
    public static final String ACTION_MICROBLOG_TOPIC_ENABLE = "com.mivaro.saas.snmessenger.intent.action.MICROBLOG_TOPIC_ENABLE";
    public static final String ACTION_GROUP_SHARING_ENABLE = "com.mivaro.saas.snmessenger.intent.action.GROUP_SHARING_ENABLE";
    /**
     * Single and double clicks on the session tab arrive as different actions,
     * ACTION_ONE_CLICK_SESSION_TAB and ACTION_DOUBLE_CLICK_SESSION_TAB, so a listener for one does
     * not see the other.
     */
    public static final String ACTION_ONE_CLICK_SESSION_TAB = "com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_SESSION_TAB";
    public static final String ACTION_ONE_CLICK_CONTACTS_TAB = "com.mivaro.saas.snmessenger.intent.action.ONE_CLICK_CONTACTS_TAB";
    public static final String ACTION_PA_ISSUBSCRIBE = "com.mivaro.saas.snmessenger.intent.action.PA_ISSUBSCRIBE";
    public static final String ACTION_SEND_MSG_MULTI = "com.mivaro.saas.snmessenger.intent.action.SEND_MSG_MULTI";
    /**
     * Separate from ACTION_SEND_MSG_MULTI; delete and multi-send are independent events.
     */
    public static final String ACTION_DELETE_MSG = "com.mivaro.saas.snmessenger.intent.action.DELETE_MSG";

    public static final String EXTRA_IMAGE_PATH = "com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH";
    public static final String EXTRA_CAMERA_PREVIEW_URI = "com.mivaro.saas.snmessenger.intent.extra.CAMERA_PREVIEW_URI";
    public static final String EXTRA_MEDIA_DURATION = "com.mivaro.saas.snmessenger.intent.extra.MEDIA_DURATION";
    public static final String EXTRA_PHOTO_URI = "com.mivaro.saas.snmessenger.intent.extra.PHOTO_URI";
    /**
     * EXTRA_PIC_URIS and EXTRA_PIC_URL differ by one letter yet are unrelated keys; mixing them up
     * compiles and simply looks up the other key.
     */
    public static final String EXTRA_PIC_URIS = "com.mivaro.saas.snmessenger.intent.extra.PIC_URIS";
    public static final String EXTRA_PIC_URL = "com.mivaro.saas.snmessenger.intent.extra.PIC_URL";
    /**
     * The video path and its first-frame path use two separate keys, so a sender passing both must
     * put both.
     */
    public static final String EXTRA_VIDEO_PATH = "com.mivaro.saas.snmessenger.intent.extra.VIDEO_PATH";
    public static final String EXTRA_FIRST_FRAME_PATH = "com.mivaro.saas.snmessenger.intent.extra.FIRST_FRAME_PATH";
    public static final String EXTRA_WARNING_DIALOG = "com.mivaro.saas.snmessenger.intent.extra.WARNING_DIALOG";

    public static final String EXTRA_PB_TITLE = "com.mivaro.saas.snmessenger.intent.extra.PB_TITLE";
    public static final String EXTRA_TITLE = "com.mivaro.saas.snmessenger.intent.extra.TITLE";
    /**
     * EXTRA_MESSAGE_ID and EXTRA_MSG_ID are two separate keys; sender and reader must pick the
     * same field, or the reader finds nothing under the one it asks for.
     */
    public static final String EXTRA_MESSAGE_ID = "com.mivaro.saas.snmessenger.intent.extra.MESSAGE_ID";
    public static final String EXTRA_MSG_ID = "com.mivaro.saas.snmessenger.intent.extra.MSG_ID";

    public static final String EXTRA_COMPANY_MOBILE = "com.mivaro.saas.snmessenger.intent.extra.COMPANY_MOBILE";
    /**
     * The user mobile and the company mobile travel under different keys, and both differ from
     * EXTRA_STRANGER_MOBILE below.
     */
    public static final String EXTRA_USER_MOBILE = "com.mivaro.saas.snmessenger.intent.extra.USER_MOBILE";
    public static final String EXTRA_USER_NAME = "com.mivaro.saas.snmessenger.intent.extra.USER_NAME";

    public static final String EXTRA_PA_JID = "com.mivaro.saas.snmessenger.intent.extra.PA_JID";
    public static final String EXTRA_PA_NAME = "com.mivaro.saas.snmessenger.intent.extra.PA_NAME";
    /**
     * Local path, local photo path and remote photo path are three distinct keys, so a local path
     * stored under one is not found under another.
     */
    public static final String  EXTRA_LOCAL_PATH = "com.mivaro.saas.snmessenger.intent.extra.LOCAL_PATH";
    public static final String  EXTRA_LOCAL_PHOTO_PATH = "com.mivaro.saas.snmessenger.intent.extra.LOCAL_PHOTO_PATH";
    public static final String  EXTRA_REMOTE_PHOTO_PATH = "com.mivaro.saas.snmessenger.intent.extra.REMOTE_PHOTO_PATH";

    public static final String EXTRA_IS_BURN_MSG = "com.mivaro.saas.snmessenger.intent.extra.IS_BURN_MSG";
    
    public static final String EXTRA_GOTO_SESSION_NAME = "com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_NAME";
    /**
     * Distinct from EXTRA_SESSION_ID further down, even though both name a session ID.
     */
    public static final String EXTRA_GOTO_SESSION_ID = "com.mivaro.saas.snmessenger.intent.extra.GOTO_SESSION_ID";
    
    public static final String EXTRA_GOTO_IM_FOLDER = "com.mivaro.saas.snmessenger.intent.extra.GOTO_IM_FOLDER";
    
    /**
     * The friend JID and name keys here are separate from EXTRA_FRIEND_DISPLAY_NAME and
     * EXTRA_FRIEND_ACCOUNT_NAME further down.
     */
    public static final String EXTRA_FRIEND_JID = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_JID";
    public static final String EXTRA_FRIEND_NAME = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_NAME";
    
    public static final String EXTRA_GOTO_CONTACTS_NEW = "com.mivaro.saas.snmessenger.intent.extra.GOTO_CONTACTS_NEW";
    
    public static final String EXTRA_STRANGER_DEPARTMENT = "com.mivaro.saas.snmessenger.intent.extra.STRANGER_DEPARTMENT";
    public static final String EXTRA_STRANGER_DUTY = "com.mivaro.saas.snmessenger.intent.extra.STRANGER_DUTY";
    /**
     * The stranger department, duty and mobile values each have their own key.
     */
    public static final String EXTRA_STRANGER_MOBILE = "com.mivaro.saas.snmessenger.intent.extra.STRANGER_MOBILE";
    
    public static final String EXTRA_SESSION_TIMESTAMP = "com.mivaro.saas.snmessenger.intent.extra.SESSION_TIMESTAMP";
    
    public static final String EXTRA_SESSION_NAME = "com.mivaro.saas.snmessenger.intent.extra.SESSION_NAME";
    
    public static final String EXTRA_IS_SUBSCRIBE = "com.mivaro.saas.snmessenger.intent.extra.IS_SUBSCRIBE";
    /**
     * The value ends with a trailing space; keys match on the exact string, so always refer to
     * this field instead of retyping the text.
     */
    public static final String EXTRA_FROM_ACTIVITY = "com.mivaro.saas.snmessenger.intent.extra.FROM_ACTIVITY ";
    
    public static final String EXTRA_MSG_FRIENDS = "com.mivaro.saas.snmessenger.intent.extra.MSG_FRIENDS";
    
    public static final String EXTRA_VCARD_NAME = "com.mivaro.saas.snmessenger.intent.extra.VCARD_NAME";
    
    /**
     * This value also ends with a trailing space, so copying it by hand without that space yields
     * a different key.
     */
    public static final String EXTRA_LOCATION_INFO = "com.mivaro.saas.snmessenger.intent.extra.LOCATION_INFO ";
    /**
     * Unlike its neighbours EXTRA_LOCATION_INFO and EXTRA_LOCATION_LAT, this value has no trailing
     * space, so the three keys cannot be rebuilt from one pattern.
     */
    public static final String EXTRA_LOCATION_LON = "com.mivaro.saas.snmessenger.intent.extra.LOCATION_LON";
    public static final String EXTRA_LOCATION_LAT = "com.mivaro.saas.snmessenger.intent.extra.LOCATION_LAT ";

    /**
     * The value has an extra CONTENT segment, so it begins with the text of EXTRA_CONTENT yet is a
     * different key.
     */
    public static final String EXTRA_EDITABLE = "com.mivaro.saas.snmessenger.intent.extra.CONTENT.EDITABLE";
    
    /**
     * Shares the CONTENT segment with EXTRA_EDITABLE and is separate from EXTRA_TIME-like keys
     * such as EXTRA_DURATION_TIME.
     */
    public static final String EXTRA_TIME = "com.mivaro.saas.snmessenger.intent.extra.CONTENT.TIME";
    
    public static final String EXTRA_NO_NETWORK = "com.mivaro.saas.snmessenger.intent.extra.NO_NETWORK";
    
    public static final String EXTRA_TOPIC_ID = "com.mivaro.saas.snmessenger.intent.extra.TOPIC_ID";
    public static final String EXTRA_TOPIC_NAME = "com.mivaro.saas.snmessenger.intent.extra.TOPIC_NAME";
    /**
     * The topic ID, the topic name and the flag marking a topic each use their own key.
     */
    public static final String EXTRA_IS_TOPIC = "com.mivaro.saas.snmessenger.intent.extra.IS_TOPIC";
    
    public static final String EXTRA_INFO = "com.mivaro.saas.snmessenger.intent.extra.INFO";
    public static final String EXTRA_SYSTEM_MESSAGE = "com.mivaro.saas.snmessenger.intent.extra.SYSTEM_MESSAGE";

    /**
     * 选中项位置
     */
    public static final String EXTRA_POSITION = "com.mivaro.saas.snmessenger.intent.extra.POSITION";

    /**
     * 文件分类
     */
    public static final String EXTRA_CLASSIFY_ID = "com.mivaro.saas.snmessenger.intent.extra.CLASSIFY_ID";
    public static final String EXTRA_FILE_MODE = "com.mivaro.saas.snmessenger.intent.extra.FILE_MODE";
    /**
     * EXTRA_FILE_SOURCE and EXTRA_FILE_FROM_TYPE further down are separate keys.
     */
    public static final String EXTRA_FILE_SOURCE = "com.mivaro.saas.snmessenger.intent.extra.FILE_SOURCE";
    public static final String EXTRA_FWD_MSG = "com.mivaro.saas.snmessenger.intent.extra.FWD_MSG";
    /**
     * File selection and directory selection are separate keys, so a reader must ask for the one
     * the sender filled.
     */
    public static final String EXTRA_FILE_SELECTION = "com.mivaro.saas.snmessenger.intent.extra.FILE_SELECTION";
    public static final String EXTRA_DIR_SELECTION = "com.mivaro.saas.snmessenger.intent.extra.DIR_SELECTION";

    /**
     * 会议组
     */
    public static final String  EXTRA_ROOM_SENDER_JID = "com.mivaro.saas.snmessenger.intent.extra.SENDER_JID";

    /**
     * The value has no ROOM segment, unlike EXTRA_ROOM_ID and EXTRA_ROOM_JID below.
     */
    public static final String  EXTRA_MEETING_INFO_TYPE  = "com.mivaro.saas.snmessenger.intent.extra.MEETING_INFO_TYPE";

    public static final String  EXTRA_ROOM_ID = "com.mivaro.saas.snmessenger.intent.extra.ROOM_ID";
    /**
     * The room ID and the room JID are distinct keys and carry different values.
     */
    public static final String  EXTRA_ROOM_JID = "com.mivaro.saas.snmessenger.intent.extra.ROOM_JID";
    public static final String  EXTRA_AT_SYSTEM_NAME_LIST = "com.mivaro.saas.snmessenger.intent.extra.AT_SYSTEM_NAME_LIST";
    public static final String  EXTRA_FILE_LENGTH = "com.mivaro.saas.snmessenger.intent.extra.FILE_LENGTH";
    public static final String  EXTRA_NEED_SYNC_FRIENDS = "com.mivaro.saas.snmessenger.intent.extra.NEED_SYNC_FRIENDS";

    public static final String  EXTRA_IS_ADMINISTRATOR = "com.mivaro.saas.snmessenger.intent.extra.IS_ADMINISTRATOR";

    /**
     * The name and JID of the person mentioned travel under two keys, and both differ from
     * EXTRA_AT_SYSTEM_NAME_LIST above.
     */
    public static final String  EXTRA_AT_SOMEONE_NAME = "com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_NAME";
    public static final String  EXTRA_AT_SOMEONE_JID = "com.mivaro.saas.snmessenger.intent.extra.AT_SOMEONE_JID";
    public static final String  EXTRA_SESSION_ID = "com.mivaro.saas.snmessenger.intent.extra.SESSION_ID";

    public static final String  EXTRA_MSG_MODE = "com.mivaro.saas.snmessenger.intent.extra.MSG_MODE";
    /**
     * The value ends in MAGE_PATH_CLICK; match it by this value, not by the field name, and note
     * it is a different key from EXTRA_IMAGE_PATH.
     */
    public static final String  EXTRA_IMAGE_PATH_CLICK = "com.mivaro.saas.snmessenger.intent.extra.MAGE_PATH_CLICK";
    public static final String  EXTRA_IMAGE_PATH_ALL = "com.mivaro.saas.snmessenger.intent.extra.IMAGE_PATH_ALL";
    public static final String  EXTRA_NAME = "com.mivaro.saas.snmessenger.intent.extra.NAME";
    /**
     * The value ends with a trailing space, so only this field reproduces the exact key.
     */
    public static final String  EXTRA_IS_EMPTY_MSG = "com.mivaro.saas.snmessenger.intent.extra.IS_EMPTY_MSG ";
    /**
     * The value reads S_FROM_CONTACTLISTACTIVITY and ends with a space; go by the value when
     * matching it, and use the field rather than retyped text.
     */
    public static final String  EXTRA_IS_FROM_CONTACTLISTACTIVITY = "com.mivaro.saas.snmessenger.intent.extra.S_FROM_CONTACTLISTACTIVITY ";

    public static final String  EXTRA_SN_CLOUD_FILE_ID = "com.mivaro.saas.snmessenger.intent.extra.SN_CLOUD_FILE_ID";
    /**
     * EXTRA_LOCATION_TYPE and EXTRA_LOCATE_TYPE below are two different keys despite similar
     * names.
     */
    public static final String  EXTRA_LOCATION_TYPE = "com.mivaro.saas.snmessenger.intent.extra.LOCATION_TYPE";

    public static final String EXTRA_SELECTION_MODE = "com.mivaro.saas.snmessenger.intent.extra.SELECTION_MODE";
    public static final String EXTRA_CUSTOM_TITLE = "com.mivaro.saas.snmessenger.intent.extra.CUSTOM_TITLE";

    /**
     * EXTRA_RECORD_DURATION, EXTRA_MEDIA_DURATION and EXTRA_DURATION_TIME are three separate keys.
     */
    public static final String EXTRA_RECORD_DURATION = "com.mivaro.saas.snmessenger.intent.extra.RECORD_DURATION";
    
    /**
     * EXTRA_STATE_ID and EXTRA_DYNAMIC_STATE_ID below are distinct keys, so a value put under one
     * is not seen under the other.
     */
    public static final String EXTRA_STATE_ID = "com.mivaro.saas.snmessenger.intent.extra.STATE_ID";

    public static final String EXTRA_LOCATE_ID = "com.mivaro.saas.snmessenger.intent.extra.LOCATE_ID";
    public static final String EXTRA_LOCATE_TYPE = "com.mivaro.saas.snmessenger.intent.extra.LOCATE_TYPE";
    public static final String EXTRA_IS_FROM_DYNAMIC = "com.mivaro.saas.snmessenger.intent.extra.IS_FROM_DYNAMIC";
    public static final String EXTRA_DYNAMIC_STATE_ID = "com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_STATE_ID";
    
    public static final String EXTRA_NEED_NOTIFY_SOME = "com.mivaro.saas.snmessenger.intent.extra.NEED_NOTIFY_SOME";
    /**
     * The value line ends with stray whitespace after the semicolon, which does not affect the
     * string itself.
     */
    public static final String EXTRA_NOTIFY_JID = "com.mivaro.saas.snmessenger.intent.extra.NOTIFY_JID"; 

    //朋友圈
    public static final String EXTRA_MAX_SELECT_IMAGE_COUNT = "com.mivaro.saas.snmessenger.intent.extra.MAX_SELECT_IMAGE_COUNT";
    /**
     * Already-selected paths and the selected count use separate keys from
     * EXTRA_MAX_SELECT_IMAGE_COUNT, so the limit and the current selection are passed
     * independently.
     */
    public static final String EXTRA_DYNAMIC_ALREADY_SELECT_IMAGE_PATH = "com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ALREADY_SELECT_IMAGE_PATH";
    public static final String EXTRA_SELECTED_DYNAMIC_PICTURE_COUNT = "com.mivaro.saas.snmessenger.intent.extra.SELECTED_DYNAMIC_PICTURE_COUNT";
    public static final String EXTRA_SELECTED_FILE_ID = "com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_ID";//传送文件页面id
    public static final String EXTRA_SELECTED_FILE_NAME = "com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_NAME";//传送文件名称
    public static final String EXTRA_SELECTED_FILE_SIZE = "com.mivaro.saas.snmessenger.intent.extra.SELECTED_FILE_SIZE";//传送文件大小
    /**
     * The value keeps the DYANMIC spelling of the field name; match it letter for letter by using
     * the field.
     */
    public static final String EXTRA_DYANMIC_CLICK_IMAGE_POSITION = "com.mivaro.saas.snmessenger.intent.extra.DYANMIC_CLICK_IMAGE_POSITION";//动态点击第几个图片
    public static final String EXTRA_DYNAMIC_ID = "com.mivaro.saas.snmessenger.intent.extra.DYNAMIC_ID";//具体动态的ID
    
    /**
     * Play-only mode has its own key, apart from the general EXTRA_MODE and EXTRA_MSG_MODE.
     */
    public static final String EXTRA_PLAY_ONLY_MODE = "com.mivaro.saas.snmessenger.intent.extra.PLAY_ONLY_MODE";
    public static final String EXTRA_CONTENT = "com.mivaro.saas.snmessenger.intent.extra.CONTENT";
    public static final String EXTRA_DURATION_TIME = "com.mivaro.saas.snmessenger.intent.extra.DURATION_TIME";

    public static final String EXTRA_START_MEETING = "com.mivaro.saas.snmessenger.intent.extra.START_MEETING";

    /**
     * A key like the others; the kind of value it carries and its units are left to the sender and
     * reader that use it.
     */
    public static final String EXTRA_DELAYED = "com.mivaro.saas.snmessenger.intent.extra.DELAYED";

    /**
     * Unlike the prefixed keys above, these two values are the bare words ENCODE_DATA and
     * ENCODE_TYPE, so any other code using those same words reads the same entries.
     */
    public final static String EXTRA_ENCODE_DATA = "ENCODE_DATA";
    public final static String EXTRA_ENCODE_TYPE = "ENCODE_TYPE";//二维码类型

    public static final String EXTRA_FRIEND_REMARK = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_REMARK";//好友备注
    /**
     * The remark, signature, display name and account name of a friend are four separate keys.
     */
    public static final String EXTRA_FRIEND_SIGNATURE = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_SIGNATURE";//好友个性签名
    public static final String EXTRA_FRIEND_DISPLAY_NAME = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_DISPLAY_NAME";//好友显示名字   备注-名字-账号名
    public static final String EXTRA_FRIEND_ACCOUNT_NAME = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_ACCOUNT_NAME";//好友账号名
    public static final String EXTRA_FRIEND_CARD_ID = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_CARD_ID";//好友名片id
    public static final String EXTRA_FRIEND_SUBSTATUS = "com.mivaro.saas.snmessenger.intent.extra.FRIEND_SUBSTATUS";//关注/好友标识
    public static final String EXTRA_FRIEND_AREA= "com.mivaro.saas.snmessenger.intent.extra.FRIEND_AREA";//地区
    /**
     * EXTRA_FRIEND_SEX and EXTRA_SEX below are different keys, so a value stored under one is not
     * found under the other.
     */
    public static final String EXTRA_FRIEND_SEX= "com.mivaro.saas.snmessenger.intent.extra.FRIEND_SEX";//性别
    /**
     * 二维码扫描的内容
     */
    public static final String  EXTRA_SCAN_RESULT_CONTENT = "com.mivaro.saas.snmessenger.intent.extra.SCAN_RESULT_CONTENT";
    public static final String  EXTRA_SCAN_RESULT_TYPE = "com.mivaro.saas.snmessenger.intent.extra.SCAN_RESULT_TYPE";
    /**
     * Separate from EXTRA_FILE_SOURCE and EXTRA_FILE_MODE; each describes the file under its own
     * key.
     */
    public static final String EXTRA_FILE_FROM_TYPE = "com.mivaro.saas.snmessenger.intent.extra.FILE_FROM_TYPE";
    
    /**
     * The last segment is mixed case, Province, and keys match with case intact, so this is not
     * the same key as an all-caps PROVINCE.
     */
    public static final String EXTRA_PROVINCE = "com.mivaro.saas.snmessenger.intent.extra.Province";
    public static final String EXTRA_SEX = "com.mivaro.saas.snmessenger.intent.extra.SEX";
    /**
     * Like every key here, it only works while sender and reader both use this constant rather
     * than a copied literal.
     */
    public static final String EXTRA_NID = "com.mivaro.saas.snmessenger.intent.extra.NID";


}
