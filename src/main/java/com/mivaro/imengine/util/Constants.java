/*
 * Shared compile-time constants for the engine: preference keys, broadcast intent actions,
 * connection status strings, intent extra keys, group result codes and size and timeout limits. As
 * interface constants they are inlined into every class that reads them, so a changed value takes
 * effect only in classes that are rebuilt. Senders and receivers have to use the same action and
 * extra strings, so these values work as a contract between components.
 */
package com.mivaro.imengine.util;

public  interface Constants {

    /**
     * 所有配置文件的键值统一方法
     */
    String SMACK_DEBUG_KEY = "smack_debug";
    /**
     * Saved settings are looked up by these exact strings, so renaming a key leaves values saved
     * under the old key unread.
     */
    String NOTIFICATION_SOUND_KEY = "notification_sound";
    String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
    String PROXY_USE_KEY = "proxy_use";
    String PROXY_TYPE_KEY = "proxy_type";
    String PROXY_SERVER_KEY = "proxy_server";
    String PROXY_PORT_KEY = "proxy_port";
    String PROXY_USERNAME_KEY = "proxy_username";
    String PROXY_PASSWORD_KEY = "proxy_password";
    String ACCOUNT_USERNAME_KEY = "account_username";
    String ACCOUNT_PASSWORD_KEY = "account_password";
    String ACCOUNT_SYSTEM_TYPE_KEY = "account_system_type";
    String ACCOUNT_SPECIFIC_SERVER_KEY = "account_specific_server";
    String ACCOUNT_SPECIFIC_SERVER_HOST_KEY = "account_specific_server_host";
    String ACCOUNT_SPECIFIC_SERVER_PORT_KEY = "account_specific_server_port";
    String USE_SYSTEM_ACCOUNT_KEY = "use_system_account";
    String AUTO_AWAY_MSG_KEY = "auto_away_msg";
    String SHOW_OFFLINE_CONTACTS_KEY = "show_offline_contacts";
    String CHAT_HISTORY_KEY = "settings_chat_history_path";
    String STATUS_KEY = "status";
    String STATUS_TEXT_KEY = "status_text";
    String CONNECTION_PRIORITY_KEY = "connection_priority";
    String CONNECTION_RESOURCE_KEY = "connection_resource";
    String USE_AUTO_AWAY_KEY = "use_auto_away";
    String FULL_JID_LOGIN_KEY = "full_jid_login";
    String USE_COMPACT_CHAT_UI_KEY = "use_compact_chat_ui";

    String HIDE_GROUPS_KEY = "hide_groups";

    String SHOW_JID ="show_jid";
    /**
     * Message event
     */
    String ACTION_IM_NEW_MESSAGE = "com.mivaro.saas.IM.intent.RECEIVE_MESSAGE";
    /**
     * An intent filter has to match these action strings exactly for a broadcast to arrive.
     */
    String ACTION_IM_ADD_CONTACT = "com.mivaro.saas.IM.intent.RECEIVE_ADD_CONTACT";
    String ACTION_IM_CONNECT_STATUS = "com.mivaro.saas.IM.intent.CONNECT_STATUS";
    String ACTION_IM_DYNAMIC_COUNT = "com.mivaro.saas.IM.intent.DYNAMIC_COUNT";
    String ACTION_IM_MUC_ON_INVITED = "com.mivaro.saas.IM.intent.ON_INVITED";
    String ACTION_IM_MUC_ON_USER_JOIN = "com.mivaro.saas.IM.intent.ON_USER_JOIN";
    String ACTION_IM_MUC_ON_USER_LEFT = "com.mivaro.saas.IM.intent.ON_USER_LEFT";
    String ACTION_IM_MUC_ON_USER_KICKED = "com.mivaro.saas.IM.intent.ON_USER_KICKED";
    String ACTION_IM_MUC_ON_AUTHORITY_CHANGED = "com.mivaro.saas.IM.intent.ON_AUTHORITY_CHANGED";
    String ACTION_IM_MUC_ON_MEMBER_JOIN = "com.mivaro.saas.IM.intent.ON_MEMBER_JOIN";
    String ACTION_IM_MUC_ON_MEMBER_LEFT = "com.mivaro.saas.IM.intent.ON_MEMBER_LEFT";
    String ACTION_IM_MUC_ON_GROUP_TYPE_CHANGED = "com.mivaro.saas.IM.intent.ON_GROUP_TYPE_CHANGED";
    String ACTION_IM_MUC_ON_SUBJECT_UPDATED = "com.mivaro.saas.IM.intent.ON_SUBJECT_UPDATED";
    String ACTION_IM_MUC_ON_ROOM_DESTROYED = "com.mivaro.saas.IM.intent.ON_ROOM_DESTROYED";
    String ACTION_IM_MUC_NOTICE = "com.mivaro.saas.IM.intent.ON_GROUP_NOTICE_CHANGED";
    String ACTION_IM_PUBLIC_ACCOUNT_MESSAGE = "com.mivaro.saas.IM.intent.PA_RECEIVE_MESSAGE";
    String ACTION_IM_SERVICE_HALT = "com.mivaro.saas.IM.intent.HALT";
    String ACTION_IM_AD_BANNER_PUSH_MESSAGE = "com.mivaro.saas.IM.intent.AD_BANNER_PUSH_MESSAGE";
    String ACTION_ROSTER_ADD_FRIEND = "com.mivaro.saas.IM.intent.ROSTER_ADD_FRIEND";
    String ACTION_ROSTER_UPDATE_REMARK = "com.mivaro.saas.IM.intent.UPDATE_REMARK";
    String ACTION_ROSTER_DELETE_FRIEND = "com.mivaro.saas.IM.intent.ROSTER_DELETE_FRIEND";
    String ACTION_ROSTER_VCARD_UPDATE = "com.mivaro.saas.IM.intent.VCARD_UPDATE";
    String ACTION_IM_PAN_ACTIVATE = "com.mivaro.saas.IM.intent.PAN_ACCOUNT_ACTIVATE";
    String ACTION_IM_ROOM_INVATION ="com.mivaro.saas.intent.ROOM_INVATION";
    /**
     * Status values are plain strings, so compare them with equals and not with reference
     * identity.
     */
    String CONNECT_STATUS_CONNECTING = "connecting";
    String CONNECT_STATUS_CONNECT_SUCCESS = "connect_success";
    String CONNECT_STATUS_GET_FUNCTIONSFLAG_FAILED = "functions_flag_failed";
    String CONNECT_STATUS_KICKOFF = "kickoff";
    String CONNECT_STATUS_CONNECT_FAIL = "connect_fail";
    String CONNECT_STATUS_ACCOUNT_FORBIDDEN = "account_forbidden";
    String CONNECT_STATUS_NETWORK_DOWN = "network_down";
    String CONNECT_STATUS_PASSPORT_EXPIRED = "passport_expired";
    String CONNECT_STATUS_VERSION_LOW = "client_version_low";
    String CONNECT_STATUS_UNKNOWN_DISCONNECT = "unknown_disconnect";


    /*
    bundle key of the Message
     */
    String INTENT_EXTRA_MESSAGE = "message";
    /**
     * Bundle keys are matched character for character, so each one has to be used exactly as
     * spelled here, including "gourp_type".
     */
    String INTENT_EXTRA_GROUP_MESSAGE = "group_message";
    String INTENT_EXTRA_GROUP_MESSAGE_TRREADID = "group_message_threadID";
    String INTENT_EXTRA_GROUP_STAMP = "group_stamp";
    String INTENT_EXTRA_IS_SYSTEM = "is_system";
    String INTENT_EXTRA_STAMP = "stamp";
    String INTENT_EXTRA_NICKNAME = "nickName";
    String INTENT_EXTRA_PHOTO_URL = "photoUrl";
    String INTENT_EXTRA_GROUP_TYPE = "gourp_type";
    String INTENT_EXTRA_IS_SYSTEM_PHOTO ="isSystemPhoto";
    String INTENT_EXTRA_INVITER = "inviter";
    String INTENT_EXTRA_REASON= "reason";
    String INTENT_EXTRA_INVITER_NICKNAME = "inviter_nickName";
    String INTENT_EXTRA_ACTOR_JID = "actor_jid";
    String INTENT_EXTRA_INVITER_JID = "inviter_jid";
    String INTENT_EXTRA_INVITE_REASON = "invite_reason";
    String INTENT_EXTRA_TO_JID = "toJID";
    String INTENT_EXTRA_PACKETID = "pktID";
    String INTENT_EXTRA_TRREADID = "threadID";
    String INTENT_EXTRA_ERRORCODE ="errorCode";
    String INTENT_EXTRA_AUTO_REPLY ="autoReply";
    String INTENT_EXTRA_CHATSTATE ="chatState";
    String INTENT_EXTRA_USERNAME ="userName";
    String INTENT_EXTRA_AMP_STATUS= "ampStatus";
    String INTENT_EXTRA_NOTICE_MESSAGE_TITLE= "notice_message_title";
    String INTENT_EXTRA_NOTICE_MESSAGE_APPKEY= "notice_message_appkey";
    String INTENT_EXTRA_SIZE = "size";
    String INTENT_EXTRA_SUBJECT = "subject";


    /*
    Application Prop
     */
    String ACTION_ALARM_KEEP_ALIVE = "com.mivaro.saas.IM.intent.action.ALARM_KEEP_ALIVE";
    /**
     * The keep-alive and reconnect alarms are told apart only by these two action strings.
     */
    String ACTION_ALARM_RECONNECT = "com.mivaro.saas.IM.intent.action.ALARM_RECONNECT";
    /**
     * Has the same value, "status", as STATUS_KEY, but one is a bundle key and the other a
     * preference key, so they do not collide.
     */
    String INTENT_EXTRA_CONNECT_STATUS = "status";




    //group system message
    String INTENT_EXTRA_ACTOR_NAME = "actor_name";
    /**
     * The value "kickerJid" is separate from INTENT_EXTRA_ACTOR_JID, so receivers must read the
     * key that matches the one the sender used.
     */
    String INTENT_EXTRA_KICKER="kickerJid";

    //refuse connect
    String INTENT_EXTRA_CONFLICT_IMEI ="imei";
    /**
     * INTENT_EXTRA_PASSPORT_EXPIRED has the same text as CONNECT_STATUS_PASSPORT_EXPIRED, but here
     * it serves as a bundle key, not a status value.
     */
    String INTENT_EXTRA_CONFLICT_MODEL_NAME ="modelName";
    String INTENT_EXTRA_MOBILE_PLATFORM ="mobile_platform";
    String INTENT_EXTRA_PASSPORT_EXPIRED ="passport_expired";

    /**
     * The "ext." prefix keeps these keys apart from the unprefixed extras above.
     */
    String INTENT_EXTRA_ACCOUNT ="ext.account";
    String INTENT_EXTRA_TOKEN ="ext.token";
    String INTENT_EXTRA_IS_BIND ="ext.IS_BIND";

    String SYSTEM_NOTIFY = "isSystemNotify";

    //创建群组添加联系人返回码
    int Lottery_SUCCESS = 0;
    /**
     * The codes are compared as ints, and 0 alone means success.
     */
    int Lottery_PENDING = 400;
    int Lottery_FORBIDDEN = 401;
    int Lottery_NOT_FOUND = 503;

    //groupchat property
    String EXTRA_JID ="com.mivaro.saas.extra.JID";
    String EXTRA_ROOM_ID ="com.mivaro.saas.extra.ROOM_ID";
    int MAX_GROUP_MEMBERS = 500;

    /**
     * Used as a divisor: DeviceInfo divides the kilobyte figure from /proc/meminfo by it, so
     * 2048000 kB becomes 2000.
     */
    int ONE_KILO = 1024;

    /**
     * The send-message timeout is three times the login timeout.
     */
    int TIMEOUT_FOR_LOGIN = 5000;
    int TIMEOUT_SEND_MESSAGE = 15000;


}
