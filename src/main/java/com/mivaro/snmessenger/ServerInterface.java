/*
 * Builds the full HTTP address of every server endpoint the messenger client calls, one public
 * static string per endpoint. Each address joins three pieces in the static initializer: the base
 * from SnApp.SERVER_HTTP_ADDR, a service path segment, and an endpoint suffix. The five path
 * fields start with their own segments, but the block sets them all to EIMSERVER before building
 * any address, so every grouped endpoint resolves under "/eimserver/". Some addresses are prefixes
 * that callers finish: one ends in "?roomId=" and another ends in a bare slash.
 */
package com.mivaro.snmessenger;

/**
 * All members are static, so callers read the fields directly. The first such read initializes the
 * class, which runs the field initializers and then the static block, in that textual order.
 */
public class ServerInterface {
    static String IMSERVER = "/imserver/";
    /**
     * The path fields all take this value, and the concatenation relies on its leading and
     * trailing slashes. The base address should end without a slash and each suffix should start
     * without one. For example, addr + "/eimserver/" + "roster/contacts" gives
     * addr/eimserver/roster/contacts.
     */
    static String EIMSERVER = "/eimserver/";

    /**
     * This is non-final so the static block can overwrite it. Its initializer runs first but is
     * replaced before any address is built, so editing the literal here changes no URL.
     */
    static String ONLINE_UPDATE_PATH = "/onlineUpdate/";
    /**
     * 查询的几个path
     */
    static String SEARCH_SERVICE_PATH = "/searchService/";
    static String IM_USER_API_PATH = "/IMuserAPI/v1/";
    static String QUANZI_API_PATH = "/quanzi-api/";
    /**
     * Like the other path fields, this starting value is discarded. OFFLINE_FILE_PATH feeds the
     * cloud-disk and file-storage addresses further down.
     */
    static String OFFLINE_FILE_PATH = "/offlinefile/";

    static {
        // 所有服务都走 EIMSERVER
        ONLINE_UPDATE_PATH = EIMSERVER;
        SEARCH_SERVICE_PATH = EIMSERVER;
        IM_USER_API_PATH = EIMSERVER;
        QUANZI_API_PATH = EIMSERVER;
        OFFLINE_FILE_PATH = EIMSERVER;

        // The reassignments above must come before this line. The block runs top to bottom, so an
        // address built earlier would still use "/onlineUpdate/" and the other original segments.
        // Here the version query becomes addr/eimserver/imdownload/getVersionNum.do.
        IP = SnApp.SERVER_HTTP_ADDR + ONLINE_UPDATE_PATH + "imdownload/getVersionNum" + ".do";
        // This joins the same pieces as EMP_SEARCH below, so both fields hold identical strings.
        INNER_QUERY = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "employee/search" + ".do";
        // No extension is appended. Suffix forms vary between bare paths, .do and .json, so each
        // one has to be copied exactly as the server expects it.
        CONTACT_GROUP = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "roster/contactgroup";

        // 圈子动态相关接口
        CANCEL_PRAISE = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "praise/cancel.json";
        CLEAR_NOTICE = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "notice/delete.json";
        COMMENT_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "comments/create.json";
        DELETE_COMMENT = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "comments/delete.json";
        DELETE_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/destroy.json";
        GET_COMMENT_CONTENT_BY_ID = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "comments/show.json";
        GET_STATUS_BY_ID = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/show_byId.json";
        GET_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/user_timeline.json";
        GET_DYNAMIC_NEW = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/newUserTimeline.json";
        GET_HOME_DYNAMIC_NEW = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/newHomeTimeline.json";
        GET_TOPIC_DYNAMIC_NEW = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "topic/newTopicContentList.json";
        GET_HOME_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/home_timeline.json";
        GET_DYNAMIC_PIC_INFO = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/picInfo.json";
        GET_NOTICE_CONTENT = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "notice/getList.json";
        GET_TOPIC_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "topic/topicContentList.json";
        GET_TOPIC_LIST = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "topic/list.json";
        GET_NOTICE_COUNT = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "notice/getCount.json";

        UPDATE_COMMENT_COUNT = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/latest_batch.json";
        PRAISE_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "praise/add.json";
        MENTION_SYSTEM = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/mentionSystem.json";
        PUBLISH_DYNAMIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "statuses/update.json";
        SEARCH_TOPPIC = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "search/topic.json";

        // The classification list and the topic-by-classification query are separate endpoints.
        // The second returns topics for a classification chosen from the first.
        GET_CLASS_LIST = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "topic/classifyList.json";
        GET_TOPIC_LIST_BY_ID = SnApp.SERVER_HTTP_ADDR + QUANZI_API_PATH + "topic/listByClassify.json";

        // 摇一摇接口
        START_SHAKE = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "shake/shakeStart.do";
        SHAKE_RESULT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "shake/shakeResult.do";

        // 附近的人
        SEND_USER_LOCATION = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "lbs/sendUserLocation.do";
        GET_USER_AROUND = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "lbs/getUsersAround.do";
        REMOVE_LOCATION = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "lbs/removeUserLocation.do";

        // 搜索
        SEARCH_FRIENDS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "search/performSearch.do";
        // 离线文件传输到云盘
        SAVE_OFFLINE_FILE_TO_PAN = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/dumpOfflineFile";
        // The cloud-disk addresses carry no extension, unlike the ".do" storage calls built from
        // the same path field further down.
        SAVE_CLOUD_FILE_TO_PAN = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/dumpPanFile";
        //从云盘下载文件
        DOWNLOAD_CLOUD_FILE = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/downloadFile";
        GET_FILE_LIST = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/getFileList";
        GET_FILE_LIST_BY_TYPE = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/getFileListByType";
        SEARCH_CLOUD_FILE = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/search";
        GET_PAN_USER = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/getPanUser";
        DELETE_PAN_FILE = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "cloud/deletepanfile";

        // 通信录
        GET_ORG_AND_EMP = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "organization/getOrgAndEmp.do";
        EMP_SEARCH = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "employee/search.do";
        CREATE_CONTACT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "roster/contacts/create";
        DELETE_CONTACT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "roster/contacts/delete";

        // 联系人
        CONTACT_URL = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "roster/contacts";
        // This shares the "roster/contacts" stem with CONTACT_URL, CREATE_CONTACT and
        // DELETE_CONTACT. Only the trailing action segment tells them apart.
        MODIFY_DES = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "roster/contacts/update";

        // 好友推荐
        FRIEND_RECOMMEND = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "friendsInfo/friendsRecommend";

        // 消息列表 清空历史记录
        DELETE_HISTORY_SESSION = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/deleteSession.do";
        // 联系人每条消息item 删除
        DELETE_HISTORY_SESSION_BY_ID = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/deleteSessionById.do";
        // 发起新会话界面 联系人侧滑删除
        DELETE_LATEST_CONTACT_BY_JID = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/deleteRecentRoster.do";
        // The session queries sit beside the delete calls under "chatmessage/" and all end in .do.
        FIND_SESSIONS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/findSessions.do";
        FIND_SESSION_BY_ID = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/findSessionById.do";
        FIND_RECENT_ROSTER = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "chatmessage/findRecentRoster.do";
        // 日志上传
        REGULAR_UPLOAD = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "imlog/setloginfo";
        // 群成员在线状态
        URL_GET_MEMBER_ONLINE_STATUS = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "muc/getMUCOnlineStatus?roomId=";
        // 云盘账号绑定
        URL_BIND_ACCOUNT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "pan/bind";
        // Binding, checking and unbinding the cloud-disk account are three distinct paths under
        // "pan/". Callers must pick the one matching the action.
        URL_CHECK_ACCOUNT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "pan/getpanaccount";
        URL_UNBIND_ACCOUNT = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "pan/relievebind";

        // 获取个人详细信息
        HTTP_ADDR_LOAD_ALL = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "vcard/loadall";
        // 编辑个人信息
        HTTP_ADDR_UPDATE1 = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "vcard/update";

        // 群共享------删除文件///getfile///功能是否显示///分享文件///
        DELETE_GROUP_SHARE_FILE = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "groupshare/deletefile";
        // The group-share calls and the function-list query all hang off IM_USER_API_PATH without
        // any extension.
        GET_GROUP_SHARE_FILE = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "groupshare/getfile";
        GET_FUNCTIONS = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "function/getfunctionlist";
        SHARE_FILE = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "groupshare/share";

        // 删除///send保存///////find
        DELETE_PBS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "mucNotice/delete.do";
        // The group-notice calls use SEARCH_SERVICE_PATH with a "mucNotice/" stem. The
        // mobile-location lookup on the next lines shares the path but belongs to "organization/".
        SEND_PBS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "mucNotice/send.do";
        EDIT_PBS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "mucNotice/edit.do";
        FIND_PBS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "mucNotice/findByTime.do";
        GET_MOBILE_LOCATION = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "organization/getMobileLocation.do";

        // 获取公众服务的地址
        // 订阅号自己的接口
        GET_SUBSCRIBED_LIST = SnApp.SERVER_HTTP_ADDR + "/subscribed/";

        // 订阅号云公告接口
        GET_HIS_PUB_MSG = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/getHisPubMsg.do";
        // The "/pamp/pampClient/" addresses bypass the path fields and are built straight on the
        // server base. Reassigning EIMSERVER therefore has no effect on them. This one gives
        // addr/pamp/pampClient/findPaAccount.do.
        FIND_PAACCOUNT = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/findPaAccount.do";// 获取搜索结果
        FIND_PAACCOUNT_INFO = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/findPaAccountInfo.do";// 获取详细信息接口
        GET_PAACCOUNT_LIST = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/getPaccountList.do";// 获取分组列表接口
        GET_PUB_MSG_INFO = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/getPubMsgInfo.do";// 云公告消息的详细信息
        GET_PUB_SUNNARY = SnApp.SERVER_HTTP_ADDR + "/pamp/pampClient/getPubSummary.do";// 云公告消息列表

        // The unified search uses SEARCH_SERVICE_PATH, so it also ends up under "/eimserver/".
        FUZZY_SEARCH_ORG=SnApp.SERVER_HTTP_ADDR+SEARCH_SERVICE_PATH+"searchOptimize/unifiedSearch.do";

        // 手机APP Banner Url
        GET_BANNER_DETAIL = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "banner/queryBanners.do";
        // Banner 刷新接口
        REFRESH_BANNER=SnApp.SERVER_HTTP_ADDR+SEARCH_SERVICE_PATH+"activity/refreshactivity.do";
        // Banner ids
        QUERY_BANNER_IDS = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "banner/queryBannerIds.do";

        // 群消息屏蔽获取的群成员
        GET_SHIELD_MEMBERS = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "im/getShieldedMembers.do";
        // 群消息屏蔽设置接口
        SET_PUSH_CONFIG = SnApp.SERVER_HTTP_ADDR + IM_USER_API_PATH + "im/setPushConfig.do";

        /********************************** 文件夹相关接口*********************************************************/
        // 获取云存储上传地址
        URL_SAL_GET_UPLOAD_POINT = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "im/getuploadurl.do";
        // 获取云存储下载地址
        URL_SAL_GET_DOWNLOAD_POINT = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "im/downloadobject.do";
        // 向云存储查询对象
        URL_SAL_QUERY_OBJ_POINT = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "im/getobjectid.do";
        // 向云存储查询一个对象详情
        URL_SAL_QUERY_OBJ_DETAIL_POINT = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "im/getofflineinfo.do";
        // 离线文件转发
        URL_SAL_FORWARD_OBJ = SnApp.SERVER_HTTP_ADDR + OFFLINE_FILE_PATH + "im/fileForward.do";
        // 邮件发送附件转云接口
        TRANS_TO_EMAIL = SnApp.SERVER_HTTP_ADDR + SEARCH_SERVICE_PATH + "mail/transAttachByEmail.do";
        /********************************** 文件夹相关接口*********************************************************/
    }

    /**
     * These blank finals are declared after the static block. Java lets the block assign them
     * before their declaration, and each must be assigned exactly once there or compilation fails,
     * so a new field needs a matching assignment in the block. URL_SAL_QUERY_OBJ_DETAIL_POINT and
     * TRANS_TO_EMAIL, near the end, are not final, so other code can replace them after
     * initialization.
     */
    public static final String IP;
    public static final String INNER_QUERY;
    public static final String CONTACT_GROUP;
    public static final String CANCEL_PRAISE;
    public static final String CLEAR_NOTICE;
    public static final String COMMENT_DYNAMIC;
    public static final String DELETE_COMMENT;
    public static final String DELETE_DYNAMIC;
    public static final String GET_COMMENT_CONTENT_BY_ID;
    public static final String GET_STATUS_BY_ID;
    public static final String GET_DYNAMIC;
    public static final String GET_DYNAMIC_NEW;
    public static final String GET_HOME_DYNAMIC_NEW;
    public static final String GET_TOPIC_DYNAMIC_NEW;
    public static final String GET_HOME_DYNAMIC;
    public static final String GET_DYNAMIC_PIC_INFO;
    public static final String GET_NOTICE_CONTENT;
    public static final String GET_TOPIC_DYNAMIC;
    public static final String GET_TOPIC_LIST;
    public static final String GET_NOTICE_COUNT;
    public static final String UPDATE_COMMENT_COUNT;
    public static final String PRAISE_DYNAMIC;
    public static final String MENTION_SYSTEM;
    public static final String PUBLISH_DYNAMIC;
    public static final String SEARCH_TOPPIC;
    public static final String GET_CLASS_LIST;
    public static final String GET_TOPIC_LIST_BY_ID;

    /**
     * The shake fields are set from IM_USER_API_PATH in the block.
     */
    public static final String START_SHAKE;
    public static final String SHAKE_RESULT;

    /**
     * The location fields all share the "lbs/" stem, for sending, nearby lookup and removal.
     */
    public static final String SEND_USER_LOCATION;
    public static final String GET_USER_AROUND;
    public static final String REMOVE_LOCATION;

    /**
     * SEARCH_FRIENDS resolves to addr/eimserver/search/performSearch.do.
     */
    public static final String SEARCH_FRIENDS;
    // 离线文件
    public static final String SAVE_OFFLINE_FILE_TO_PAN;
    /**
     * The cloud-disk fields come from OFFLINE_FILE_PATH with a "cloud/" stem and no extension.
     */
    public static final String SAVE_CLOUD_FILE_TO_PAN;
    public static final String DOWNLOAD_CLOUD_FILE;
    public static final String GET_FILE_LIST;
    public static final String GET_FILE_LIST_BY_TYPE;
    public static final String SEARCH_CLOUD_FILE;
    public static final String GET_PAN_USER;
    public static final String DELETE_PAN_FILE;

    /**
     * GET_ORG_AND_EMP and EMP_SEARCH use the search path, while the contact create and delete
     * fields use the user API path.
     */
    public static final String GET_ORG_AND_EMP;
    public static final String EMP_SEARCH;
    public static final String CREATE_CONTACT;
    public static final String DELETE_CONTACT;

    // 联系人
    public static final String CONTACT_URL;
    /**
     * MODIFY_DES posts to "roster/contacts/update" for editing a contact.
     */
    public static final String MODIFY_DES;

    // 好友推荐
    public static final String FRIEND_RECOMMEND;

    // 消息列表 清空历史记录
    public static final String DELETE_HISTORY_SESSION;
    // 联系人每条消息item 删除
    public static final String DELETE_HISTORY_SESSION_BY_ID;
    // 发起新会话界面 联系人侧滑删除
    public static final String DELETE_LATEST_CONTACT_BY_JID;
    /**
     * These three fields query sessions and recent contacts. They pair with the delete addresses
     * declared just above.
     */
    public static final String FIND_SESSIONS;
    public static final String FIND_SESSION_BY_ID;
    public static final String FIND_RECENT_ROSTER;

    // 日志上传
    public static final String REGULAR_UPLOAD;
    // 获取群成员在线状态
    public static final String URL_GET_MEMBER_ONLINE_STATUS;

    // 云盘账号绑定
    public static final String URL_BIND_ACCOUNT;
    /**
     * The check and unbind fields complete the cloud-disk account trio started by
     * URL_BIND_ACCOUNT.
     */
    public static final String URL_CHECK_ACCOUNT;
    public static final String URL_UNBIND_ACCOUNT;

    // 获取个人头像等信息
    public static final String HTTP_ADDR_LOAD_ALL;
    // 更新个人信息
    public static final String HTTP_ADDR_UPDATE1;

    // 群共享------删除文件///getfile///功能是否显示///分享文件///
     public static final String DELETE_GROUP_SHARE_FILE;
     /**
      * The group-share fields come from IM_USER_API_PATH with a "groupshare/" or "function/" stem.
      */
     public static final String GET_GROUP_SHARE_FILE;
     public static final String GET_FUNCTIONS;
     public static final String SHARE_FILE;

    // 删除///send///find
    // ==群公告
    public static final String DELETE_PBS;
    /**
     * The notice fields send, edit and find by time. All end in .do under "mucNotice/".
     */
    public static final String SEND_PBS;
    public static final String EDIT_PBS;
    public static final String FIND_PBS;
    /**
     * GET_MOBILE_LOCATION sits in this group but uses the "organization/" stem.
     */
    public static final String GET_MOBILE_LOCATION;

    // 获取公众服务的地址
    // 订阅号自己的接口
    public static final String GET_SUBSCRIBED_LIST;
    // 订阅号云公告接口
    public static final String GET_HIS_PUB_MSG;
    /**
     * These fields are built on the fixed "/pamp/pampClient/" segment and ignore the path fields
     * entirely.
     */
    public static final String FIND_PAACCOUNT;
    public static final String FIND_PAACCOUNT_INFO;
    public static final String GET_PAACCOUNT_LIST;
    public static final String GET_PUB_MSG_INFO;
    /**
     * GET_PUB_SUNNARY points to "getPubSummary.do" despite its spelling.
     */
    public static final String GET_PUB_SUNNARY;
    //智能服务搜索
    public static final String FUZZY_SEARCH_ORG;

    // 手机APP Banner Url
    public static final String GET_BANNER_DETAIL;
    // Banner 刷新接口
    public static final String REFRESH_BANNER;
    // Banner ids
    public static final String QUERY_BANNER_IDS;


    // 群消息屏蔽获取的群成员
    public static final String GET_SHIELD_MEMBERS;
    // 群消息屏蔽设置接口
    public static final String SET_PUSH_CONFIG;

    /*****************************************文件相关接口***************************************************/
    // 获取用户上传文件路径:
    public static final String URL_SAL_GET_UPLOAD_POINT;
    // 获取下载地址
    public static final String URL_SAL_GET_DOWNLOAD_POINT;
    // 获取一个对象
    public static final String URL_SAL_QUERY_OBJ_POINT;
    // 向离线存储一个对象详情
    public static String URL_SAL_QUERY_OBJ_DETAIL_POINT;
    // 离线文件转发
    public static final String URL_SAL_FORWARD_OBJ;

    // 邮件发送附件转云接口
    public static String TRANS_TO_EMAIL;
    /*****************************************文件相关接口***************************************************/
}
