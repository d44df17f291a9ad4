/*
 * Collects the constants that a content provider and its callers share for a local
 * instant-messaging store: one authority string, the base content URI built from it, the table
 * names, and one nested class of column names per table. Each column class combines a Tables entry
 * with the base URI through Uri.withAppendedPath, so the last path segment of each table URI is
 * exactly the table name, and one string serves as both URI path and SQL table. The column classes
 * implement BaseColumns, which adds the standard _id and _count names to their own. Nothing here
 * holds state; every member is a static final computed once when its class initialises.
 */
package com.mivaro.snmessenger.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 用户数据库
 */
public class SNLocalIMDatabaseConfig {
    /**
     * provider authority
     */
    public static final String AUTHORITY = "com.cn.saas.localim.provider";
    
    /**
     * Base URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    
    /**
     * 表名
     *
     */
    public static final class Tables {
        /**
         * 用户表
         */
        public static final String USERS = "users";
        
        /**
         * 好友表
         */
        public static final String FRIENDS = "friends";
        
        /**
         * 群组成员
         */
        public static final String MEMBERS = "members";

        /**
         * 好友通知表
         */
        public static final String NOTIFICATIONS = "notifications";
        
        /**
         * 动态表
         */
        public static final String DYNAMICS = "dynamics";
        
        /**
         * 动态评论表
         */
        public static final String DYNAMICS_COMMENTS = "dynamics_comments";
        
        /**
         * 动态赞表
         */
        public static final String DYNAMICS_PRAISES = "dynamics_praises";
        
        /**
         * 动态图片表
         */
        public static final String DYNAMICSPHOTOS = "dynamics_photos";
        
        /**
         * 
         * 话题分类表
         */
        public static final String TOPIC_CLASSIFY="topic_classify";
        
        /**
         * 
         * 话题表
         */
        public static final String TOPICS="topics";
        
        /**
         * 群文件表
         */
        public static final String GROUPFIELS="groupfiles";
        
        /**
         * 联系人组
         */
        public static final String CONACTGROUPS="contactgroups";
        
        /**
         * 联系人组成员
         */
        public static final String CONACTGROUPMEMBERS="contactgroupmembers";
        
        /**
         * 同事好友表
         */
        public static final String SAMEFRDS="samefriends";
        
        /**
         * 通讯录条目
         */
        public static final String CONTACTSTATES="contactstates";
        
        /**
         * 短号表
         */
        public static final String CALLNUMBERS="callnumbers";
        
        /**
         * 广告表
         */
        public static final String BANNERS="banners";
        
        
        
    }
    
    /**
     * 用户表字段
     *
     */
    public static final class Users implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.USERS);
        
        // 主键、流水号、非业务
        public static final String JID = "jid";

        // 用户昵称
        public static final String DISPLAY_NAME = "display_name";
        
        // 个性签名
        public static final String SIGNATURE = "signature";
        
        // 性别
        public static final String SEX = "sex";

        // openFire密码
        public static final String OPENFIRE_PWD = "openfire_pwd";
        
        // 登录名
        public static final String LOGIN_NAME = "login_name";
        
        // 登陆密码
        public static final String PASSWORD = "password";
        
        // 本地头像
        public static final String LOCAL_PHOTO_PATH = "local_photo_path";
        
        // 远程头像
        public static final String REMOTE_PHOTO_PATH = "remote_photo_path";
        
        // 员工号
        public static final String COMPANY_NUMBER = "company_number";

        // 手机号
        public static final String USER_MOBILE = "user_mobile";

        // 绑定手机
        public static final String BINDING_PHONR = "binding_phone";

        // 身份证号
        public static final String CARDID = "card_id";

        // qq号
        public static final String QQ = "qq";
        
        // 邮箱 
        public static final String EMAIL = "email";

        // 地区
        public static final String AREA = "area";
        
        // 工作地点
        public static final String COMPANY_WORKPLACE = "company_workplace";
        
        // 分机
        public static final String COMPANY_EXTENSION = "company_extension";
        
        // 手机
        public static final String COMPANY_MOBILE = "company_mobile";
        
        // 部门
        public static final String COMPANY_DEPARTMENT = "company_department";
        
        // 职位
        public static final String COMPANY_POSITION = "company_position";

        // 公司邮箱
        public static final String COMPANY_EMAIL = "company_email";

        // 公司信息
        public static final String COMPANY_NAME = "company_name";
        
        // 是否当前登录用户
        public static final String CURRENT_USER = "current_user";
        
        //是否需要验证加好友
        public static final String IS_ADD_FRIEND_NEED_VERIFY = "is_add_friend_need_verify";
    }
    
    /**
     * Rows carry a jid, a uid and a contact_id side by side, together with a sort_key column for
     * ordering, a status and a lastsynctime column. The URI path is contactstates, taken from
     * Tables.CONTACTSTATES, and the jid, display_name and company_number strings are the same as
     * in Users.
     */
    public static final class ContactStates implements BaseColumns {
        // 联系人信息表
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.CONTACTSTATES);
        // jid
        public static final String JID = "jid";
        
        //电话号
        public static final String PHONE_NUMBER = "phone_number";
        
        //拼音排序key
        public static final String SORT_KEY = "sort_key";
        
        //uid
        public static final String UID = "uid";
        
        //名字
        public static final String DISPLAY_NAME= "display_name";
        
        //短号
        public static final String COMPANY_NUMBER = "company_number";
        
        //状态
        public static final String STATUS = "status";
        
        //联系人更新时间
        public static final String LASTSYNCTIME = "lastsynctime";
        
        //联系人id
        public static final String CONTACT_ID = "contact_id";
    }
    

    /**
     * Besides the BaseColumns names, this class defines only two columns, jid and number, reached
     * through CallNumbers.JID and CallNumbers.number. Its URI path is callnumbers from
     * Tables.CALLNUMBERS.
     */
    public static final class CallNumbers implements BaseColumns {
        // 短号表
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.CALLNUMBERS);
        // jid
        public static final String JID = "jid";
        
        //电话号
        public static final String number = "number";
    }
    /**
     * 群组成员表字段
     *
     */
    public static final class Members implements BaseColumns {
        /**
         * A member row links a group by rjid to a member by jid and stores the name and photos the
         * member has inside that group. The same jid can therefore appear in many rows with
         * different names, and a lookup for one member of one group needs both rjid and jid in its
         * selection.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.MEMBERS);
        
        // 群jid
        public static final String RJID = "rjid";

        // 成员的jid
        public static final String JID = "jid";

        // 在本地群中姓名
        public static final String NAME = "name";

        // 在本地群中头像
        public static final String LOCAL_PHOTO_PATH = "local_photo_path";

        // 远程头像
        public static final String REMOTE_PHOTO_PATH = "remote_photo_path";      
    }       

    /**
     * 群文件表
     *
     */
    public static final class Groupfiles implements BaseColumns {

        /**
         * Group file rows use the same rjid column string as Members, so the files and members of
         * one group are found with the same group value. file_id identifies the file, and
         * file_local_path holds its path on the device.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.GROUPFIELS);
        
        // 群jid
        public static final String RJID = "rjid";

        // 群文件id
        public static final String FILEID = "file_id";

        // 本地群文件路径
        public static final String FPATH = "file_local_path";

        // 文件名
        public static final String FNAME = "file_name";
    }
    
    /**
     * 联系人组
     *
     */
    public static final class ContactGroups implements BaseColumns {

        /**
         * Contact group rows keep uid, cgid, a name, a member count and a separate cgname_sortkey
         * column, so lists can be ordered by the sort key rather than by the raw name. The count
         * is its own column, and nothing in this class derives it from ContactGroupMembers, so it
         * changes only when a writer sets it.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.CONACTGROUPS);
        
        // uid
        public static final String CONTACT_GTOUP_UID = "uid";

        // 群id
        public static final String CONTACT_GTOUP_ID = "cgid";

        // 群名称
        public static final String CONTACT_GTOUP_NAME = "cgname";
        
        // 群人数
        public static final String CONTACT_GTOUP_COUNT = "cgcount";
        
        // 群排序用名字
        public static final String CONTACT_GTOUP_NAME_SORTKEY = "cgname_sortkey";
    }
    
    
    /**
     * 联系人组成员
     *
     */
    public static final class ContactGroupMembers implements BaseColumns {

        /**
         * Membership rows reuse the uid and cgid strings of ContactGroups, so the pair of uid and
         * cgid ties each cgmemberjid to one contact group. A member in several groups gets one row
         * per group.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.CONACTGROUPMEMBERS);
        
        // uid
        public static final String CONTACT_GTOUP_UID = "uid";

        // 群id
        public static final String CONTACT_GTOUP_ID = "cgid";

        // 群成员jid
        public static final String CONTACT_GTOUP_MEMEBER_JID = "cgmemberjid";
    }
    /**
     * 好友表字段
     *
     */
    public static final class Friends implements BaseColumns {
        
        /**
         * Resolves to the friends path under the base URI, in the same way as Users.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.FRIENDS);
        
        /**
         * This second URI in the same class ends in samefriends, from Tables.SAMEFRDS. Friends is
         * the only class here that builds a URI for that table, which has no column class of its
         * own. The columns below include three sort-key columns (remark_sort_key,
         * displayname_sort_key, friend_sort_key) and a priority within category, so lists can be
         * sorted on stored keys instead of on raw names.
         */
        public static final Uri SAMERDS_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.SAMEFRDS);
        
        // 主键、流水号、非业务
        public static final String JID = "jid";
        
        // 用户昵称
        public static final String DISPLAY_NAME = "display_name";
        
        // 身份证号
        public static final String CARDID = "card_id";
        
        // from_source
        public static final String FROM = "from_source";
        
        // 地区
        public static final String AREA = "area";
        
        // 员工状态
        public static final String EMPLOYEE_STATUS = "employee_status";
        
        // 管理员:true;非管理员:false
        public static final String ADMIN = "is_admin";
        
        // 工作地点
        public static final String COMPANY_WORKPLACE = "company_workplace";

        // 分机
        public static final String COMPANY_EXTENSION = "company_extension";
        
        // 手机
        public static final String COMPANY_MOBILE = "company_mobile";
        
        // 部门
        public static final String COMPANY_DEPARTMENT = "company_department";
        
        // 职位
        public static final String COMPANY_POSITION = "company_position";

        // 公司邮箱
        public static final String COMPANY_EMAIL = "company_email";

        // 公司信息
        public static final String COMPANY_NAME = "company_name";
        
        // 直属领导name
        public static final String USER_LEADER_NAME = "user_leader_name";
        
        // 直属领导jid
        public static final String USER_LEADER_JID = "user_leader_jid";
        
        // 直属领导id
        public static final String USER_LEADER_ID = "user_leader_id";
        
        // 员工号
        public static final String COMPANY_NUMBER = "company_number";
        
        // 手机号
        public static final String USER_MOBILE = "user_mobile";
        
        // 0女 1男
        public static final String SEX = "sex";
        
        // 头像
        public static final String REMOTE_PHOTO_PATH = "remote_photo_path";
        
        // 本地头像   
        public static final String LOCAL_PHOTO_PATH = "local_photo_path";
        
        // 版本信息
        public static final String VERSION = "version";
        
        // remark
        public static final String REMARK = "remark";
        
        // remark 排序key
        public static final String REMARK_SORT_KEY = "remark_sort_key";
        
        // displayname 排序key
        public static final String DISPLAY_NAME_SORT_KEY = "displayname_sort_key";
        
        // 是否好友 0不是好友 1是好友
        public static final String STATUS = "status";
        
        // 子状态
        public static final String SUB_STATUS = "sub_status";
        
        // 是否在屏蔽列表中，0不在屏蔽列表中
        public static final String IGNORE = "ignore_friends";
        
        // 待验证的原因
        public static final String REASON = "reason";
        
        // 在分类中的优先级
        public static final String PRIORITY = "priority";
        
        // 分类
        public static final String CATEGORY = "category";
        
        //签名信息
        public static final String SIGNATURE = "signature";
        
        // friend_sort_key
        public static final String FRIEND_SORT_KEY = "friend_sort_key";
        
    }
    
    /**
     * 广告表
     *
     */
    public static final class BannerDetail implements BaseColumns {
        /**
         * Banner rows are keyed by banner_id and grouped by pid. position_ver versions the whole
         * position, while ver tells banners within one position apart, so a refresh can compare at
         * either level. open_flag holds 0 or 1, start_time and end_time bound the display window,
         * and local_path sits beside the remote pic column for the stored image.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.BANNERS);
        // 广告id
        public static final String BANNER_ID = "banner_id";
        
        // 广告位id
        public static final String PID = "pid";

        // 广告位版本号
        public static final String POSITION_VER = "position_ver";
        
        // 开关，0，1
        public static final String OPEN_FLAG = "open_flag";
        
        // 客户端打开方式
        public static final String OPEN_MODE = "open_mode";

        // 广告title
        public static final String TITLE = "title";
        
        // 广告图地址
        public static final String PIC = "pic";
        
        // 广告名称
        public static final String NAME = "name";

        // 广告版本号，可区分同一广告位中的不同广告
        public static final String VERSION = "ver";

        // 广告展示开始时间
        public static final String STIME = "start_time";

        // 广告展示结束时间
        public static final String ETIME = "end_time";
        
        // 广告URL
        public static final String URL = "url";

        // 广告图本地存放路径
        public static final String LOCAL_PATH = "local_path";
    }

    /**
     * 好友通知表字段
     *
     */
    public static final class Notifications implements BaseColumns {
        /**
         * Notification rows store the sender and receiver both by uid (suid, ruid) and by name
         * (sname, rname), plus a separate uid column. did uses the same column string as Dynamics,
         * which is how a notification points at a post. picture and local_picture pair a remote
         * image with a stored copy, as the photo tables do.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.NOTIFICATIONS);
        // 消息类型
        public static final String TYPE = "type";
        
        // 发送者用户名
        public static final String S_NICK_NAME = "sname";
        
        // 接受者用户名
        public static final String R_NICK_NAME = "rname";

        // 消息主要内容
        public static final String CONTENT = "content";
        
        // 消息创建时间
        public static final String CREATE_TIME = "create_time";

        // 动态id
        public static final String DID = "did";

        // 发送者用户uid
        public static final String S_UID = "suid";
        
        // 接受者用户uid
        public static final String R_UID = "ruid";

        // 消息id
        public static final String NID = "nid";
        
        // 用户uid
        public static final String UID = "uid";

        // 发送者用户头像
        public static final String USER_PHOTO = "user_photo";

        // 图片
        public static final String PICTURE = "picture";
        
        // 图片本地存放路径
        public static final String LOCAL_PICTURE = "local_picture";
    }
    
    /**
     * 话题分类表字段
     *
     */
    public static final class TopicClassify implements BaseColumns {
        /**
         * Category rows pair classify_id with classify_name. Topics uses the identical classify_id
         * column string, which is how each topic points at its category.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.TOPIC_CLASSIFY);
        // 分类id
        public static final String CLASSIFYID = "classify_id";
        
        // 分类名称
        public static final String CLASSIFYN_NAME = "classify_name";
    } 
    
    /**
     * 话题表
     *
     */
    public static final class Topics implements BaseColumns {
        /**
         * topic_sequence holds the list order, so a query that needs the listed sequence sorts on
         * it rather than on _id. topic_partakenum is a stored participant count, and
         * topic_localpath sits beside the two image columns.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.TOPICS);
        // 分类id
        public static final String CLASSIFYID = "classify_id";
        
        // topic id
        public static final String TOPICID = "topic_id";    
        
        // topic 名称
        public static final String TOPIC_NAME = "topic_name";  
        
        // topic头像
        public static final String TOPIC_AVATAOR = "topic_avataor";  
        
        // topic本地图片路径
        public static final String TOPIC_LOCALPATH = "topic_localpath";  
        
        // topic列表图片
        public static final String TOPIC_PIC = "topic_pic"; 
        
        // topic 参与人数
        public static final String TOPIC_PARTAKENUM = "topic_partakenum"; 
        
        // 列表排序
        public static final String TOPIC_SEQUENCE = "topic_sequence"; 
    }  
    
    /**
     * 动态表
     *
     */
    public static final class Dynamics implements BaseColumns {
        /**
         * did identifies a post and is the same column string used by DynamicsComments,
         * DynamicsPraises, DynamicsPhotos and Notifications. Nothing here links those rows beyond
         * that shared name, so refreshing or removing a post means handling the other tables by
         * the same did. Location is split into lon and lat plus province, city and district text.
         * Praise is kept in three columns: praise, praise_num and ispraise, the last holding 1 or
         * 0.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.DYNAMICS);
        // 动态Id
        public static final String DID = "did";
        
        // 用户名
        public static final String NAME = "name";    
        
        // 用户ID
        public static final String JID = "jid";  
        
        // 用户ID
        public static final String UID = "uid";  
        
        // 动态内容
        public static final String CONTENT = "content";

        // 经度
        public static final String LONGITUDE = "lon";
        
        // 动态时间
        public static final String TIME = "time"; 
        
        // 动态赞标志
        public static final String PRAISE = "praise";
        
        // 动态赞数
        public static final String PRAISENUM = "praise_num";
        
        // 动态评论
        public static final String COMMENT = "comment";
        
        // 本地头像   
        public static final String LOCAL_HEAD_PHOTO_PATH = "local_head_photo_path";
        
        // 纬度
        public static final String LATITUDE = "lat";
        
        // 动态省份
        public static final String PROVINCE = "province";
        
        //动态隶属城市
        public static final String CITY = "city";
        
       //动态所属区
        public static final String DISTRICT = "district";
        
        // 是否为陌生人
        public static final String ISSTRANGER = "isstranger";
        
        // 是否是话题
        public static final String ISTOPIC = "istopic";
        
        // 是否赞过 1：赞过 0：没赞过
        public static final String ISALREADYPRAISE = "ispraise";
    }    
    
    /**
     * 动态评论表
     *
     */
    public static final class DynamicsComments implements BaseColumns {
        /**
         * Each comment has its own cid and belongs to a post through did. When it answers another
         * comment, reply_cmt_id holds that comment's cid, and reply_uid and reply_nick_name record
         * whom it answers, so a thread is rebuilt by matching reply_cmt_id to cid within one did.
         * relative_position stores an ordering value alongside create_time.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.DYNAMICS_COMMENTS);
        
        // 动态ID
        public static final String DID = "did";

        // 评论uid
        public static final String UID = "uid";
        
        // 评论creator nickname
        public static final String NICK_NAME = "nick_name";
        
        // 评论ID
        public static final String CID = "cid";
        
        // 被回复的评论id
        public static final String REPLY_CMT_ID = "reply_cmt_id";
        
        // 被回复的用户昵称
        public static final String REPLY_NICK_NAME = "reply_nick_name";
        
        // 被回复的用户uid
        public static final String REPLY_UID = "reply_uid";
        
        // 评论内容
        public static final String COMMENT = "comment";
        
        //  相对位置
        public static final String RPOSITION = "relative_position";
        
        // 评论创建时间
        public static final String CREATE_TIME = "create_time";
        
        public static final String DELETEFLAG = "delete_flag";
    }  
    
    /**
     * 动态赞列表
     *
     */
    public static final class DynamicsPraises implements BaseColumns {
        
        /**
         * Praise rows link a did to a praise_id and to the praising user's uid and nickname. The
         * count shown for a post is stored separately, in Dynamics.praise_num.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.DYNAMICS_PRAISES);
        // 动态ID
        public static final String DID = "did";
        
        // 赞列表ID
        public static final String PID = "praise_id";    
        
        // 赞用户ID
        public static final String PUID = "praise_uid";  
        
        // 赞用户昵称
        public static final String PNICKNAME = "praise_nickname";
    }    
    
    /**
     * 动态图片表
     *
     */
    public static final class DynamicsPhotos implements BaseColumns {
        
        /**
         * Photo rows belong to a post through did, one row per picid, each with remote and local
         * paths for both the full image and the thumbnail, which makes four path columns per
         * picture. istopic repeats the column of the same name in Dynamics.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                SNLocalIMDatabaseConfig.CONTENT_URI, Tables.DYNAMICSPHOTOS);
        // 动态ID
        public static final String DID = "did";

        // picID:图片ID
        public static final String PICID = "picid"; 
        
        // 远程图片地址
        public static final String REMOTE_PHOTO_PATH = "remote_photo_path";
        
        // 远程缩略图地址
        public static final String REMOTE_THUMBNAIL_PHOTO_PATH = "remote_thumbnail_photo_path";
        
        // 本地图片地址
        public static final String LOCAL_PHOTO_PATH = "local_photo_path";
        
        // 本地缩略图地址
        public static final String LOCAL_THUMBNAIL_PHOTO_PATH = "local_thumbnail_photo_path";
        
        // 动态图片size
        public static final String PICSIZE = "pic_size";
        
        // 是否是话题
        public static final String ISTOPIC = "istopic";
    }   
}
