/*
 * Shared constants for contacts screens: intent extra keys, a feature flag and two integer codes.
 */
package com.mivaro.snmessenger.contacts;

/**
 * Members of an interface are implicitly public static final, so implementers and callers read
 * them directly.
 */
public interface ContactsConsts {

    /** 是否支持公众号. */
    boolean SUPPORT_PUBLIC_ACCOUNT = false;

    /** 联系人JID. */
    String EXTRA_JID = "extra.DelJidN";
    /** 联系人名称. */
    String EXTRA_NAME = "extra.DelNameC";
    /** 用于群转发. */
    String EXTRA_FWD_MSG_MESSAGE_ID = "extra_fwd_msg_message_id";
    /** 用于群转发. */
    String EXTRA_FWD_MSG_SESSION_ID = "extra_fwd_msg_seesion_id";
    /** 默认分组路径. */
    String DEFAULT_GROUP_PATH = "group_default_path";


    /** 创建新群转发. */
    String CREATE_NEW_GROUP_FWD = "create_new_group_fwd";

    /** 用户ID. */
    String EXTRA_UID = "extra.DelUid";


    /** 备注. */
    String EXTRA_KEY_REMARK = "intent.extra.remark";

    /** JID. */
    String EXTRA_KEY_JID = "intent.extra.jid";

    /** 来自会议信息页面. */
    String EXTRA_FROM_MEETINGINFOACTIVITY = "extra_from_meetinginfo";

    /** 搜索成员结果. */
    int SEARCH_MEMBERS_RESULT = 2010;

    /** 单聊房间创建成功. */
    int CREATE_ROOM_SUCCESS_SINGLE = 2005;
}
