/*
 * Collects app-wide constants: relative server request paths, timeouts, Intent and preference key
 * strings, Handler message codes and status values. It holds one piece of mutable state, the HTTPS
 * flag, which is read and written only through synchronized static accessors.
 * getSAVElOCALsELFpHOTOpATH resolves a directory through FileHttpMessageConverter using the
 * application context from SnApp, so it depends on that context being available.
 */
package com.mivaro.snmessenger.model;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.rest.FileHttpMessageConverter;

import java.io.File;

/**
 * @ClassName: GlobalKeys
 * @Description: 全局参数定义，无论APP打开与否，所有变量参数均存在
 * 
 */
public class GlobalKeys {
	public static final String TAG = "SuningIMClient";
	public static final String GLOBAL_NAME = "global";
	/**
	 * The request paths start with "/" and carry no scheme or host; the two scheme prefixes are
	 * defined separately below.
	 */
	public static final String URL_BINDING_PHONE = "/mobile/android/requireBinding.do";
	public static final String URL_UNBINDING_PHONE = "/mobile/android/unbinding.do";

	public static final String URL_SMS_VERIFY = "/mobile/android/bindingVerify.do";
	public static final String URL_SEARCH_USER_STATES = "/mobile/android/searchUserStatus.do";
	public static final String APK_FILE_NAME = "test.apk";

	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	/**
	 * Defaults to false and is only touched through the synchronized accessors below.
	 */
	private static boolean mIsUseHTTPS = false;

	public static final int CONNECT_TIMEOUT = 30000;
	/**
	 * The big-data socket timeout is far larger than the small-data one, 1000000 against 30000.
	 */
	public static final int SOCKET_TIMEOUT_SMALL_DATA = 30000;
	public static final int SOCKET_TIMEOUT_BIG_DATA = 1000000;
	// 跳转到绑定手机还是验证手机或者发起添加好友
	public static final String KEY_JUMP_FROM_ADD_FRIEND = "key_jump_from_add_friend";
	/**
	 * These two values are stored under KEY_JUMP_FROM_ADD_FRIEND to pick between two destinations.
	 */
	public static final int VALUE_JUMP_TO_ADD_FRIEND = 2;
	public static final int VALUE_JUMP_TO_ADD_CONTACT = 1;

	// 跳转到哪个界面，是绑定还是注册
	public static final int JUMP_TO_PRE_BINDING_FLAG = 0;
	/**
	 * Three binding stages, numbered 0, 1 and 2, with PRE_BINDING as 0.
	 */
	public static final int JUMP_TO_IN_BINDING_FLAG = 1;
	public static final int JUMP_TO_POST_BINDING_FLAG = 2;

	public static final String SYNC_CONTACT_RUN = "sync_contact_run";
	// 全局变量
	public static final String JID_JUMP_TO_FRIEND_DETAIL = "jid_jump_to_friend_detail";

	public static final String ACTION_CONTACT_STATE_BY_ID = "action_contact_state_by_id";
	public static final String ACTION_FRIEND_DETAIL_BY_JID = "action_friend_detail_by_jid";

	// 单位转换
	public static final int STORAGE_CONVERT_UNIT = 1024;
	// 时间等待
	public static final long VERIFY_DELAY_TIME = 30 * 1000;
	// 进度百分比
	public static final int MAX_PROGRESS_PERCENT = 100;

	// 是否在测试情况下使用
	public static final boolean IS_TEST_ENVIRONMENT = false;
	// 调试开关
	public static final boolean DEBUG = true;
	public static final String IS_CANCEL_REGISTER_SYS_CONTACT_LISTEN = "is_cancel_register_sys_contact_listen";

	// 动态状态
	// 可删除
	public final static int DYNAMIC_STATE_CAN_BE_DELETED = 0;
	// 不可删除
	public final static int DYNAMIC_STATE_CANNOT_BE_DELETED = 1;

	// 已经删除服务器不存在的通讯动态联系人个人信息
	public final static int DYNAMIC_STATE_HAS_BEEN_DELETED = 10002;

	/**
	 * This is the Android system action broadcast when an SMS arrives.
	 */
	public static final String MESSAGE_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SMS_VERIFY_SENDER = "10086";

	/** 联系人状态 **/
	// 未添加状态
	public final static int CONTACT_NOT_ADDED = 0;
	// 已经添加状态
	public final static int CONTACT_HAS_ADDED = 2;
	// 已发出邀请状态
	public final static int CONTACT_HAS_INVITED = 1;

	/** 通讯状态状态字段 **/
	public final static String CONTACTSTATE_STATUS = "contactstateStatus";

	/** 是否已经开启通讯录通知服务 **/
	public final static String HAS_START_CONTACTSTATE = "hasStartContactState";

	/** 好友状态--与客户端数据库status字段状态定义一致 **/
	// 正常好友
	public static final int STATUS_NROMAL_FRIEND = 0x00000000;
	// 推荐好友
	public static final int STATUS_RECOMMEDN_FRIEND = 0x00000001;
	// 黑名单好友
	public static final int STATUS_BLACKLIST_FRIEND = 0x00000002;
	// 明星好友
	public static final int STATUS_STAR_FRIEND = 0x00000003;
	// 非好友
	public static final int STATUS_NOT_FRIEND = 0x00000004;
	// 陌生人
	public static final int STATUS_STRANGER_FRIEND = 0x00000005;

	public static final int TYPE_CANCEL_UNBINDING = 1;

	/**
	 * Each MSG_ code in this class is distinct, but the numbering has gaps (1 to 9, 16 to 25, 32
	 * to 38); MSG_DOWNLOAD_COMPLETED (3) and MSG_DOWNLOAD_COMPLETE (6) are different values, so a
	 * handler must match the exact constant.
	 */
	public static final int MSG_SHOW_DOWNLOAD_PROGRESS_DIALOG = 1;

	public static final int MSG_UPDATE_PROGRESS = 2;

	public static final int MSG_DOWNLOAD_COMPLETED = 3;

	public static final int MSG_INSERT_SDCARD = 4;

	public static final int MSG_NOT_GET_FILE_SIZE = 5;

	public static final int MSG_DOWNLOAD_COMPLETE = 6;

	public static final int MSG_RESPONSE_FAILURE = 7;

	public static final int MSG_SERVER_NOT_RESPONSE = 8;

	public static final int MSG_RECEIVE_SMS_OUT_TIME = 9;

	public static final int MSG_SMS_VERIFY_RESULT = 16;

	public static final int MSG_DISMISS_PROGRESS_DIALOG = 17;

	public static final int MSG_CANCEL_PHONE_NUMBER_BINDING = 18;

	public static final int MSG_CANCEL_VERIFY_CODE = 19;

	public static final int MSG_SMS_LISTEN_CALLBACK = 20;

	public static final int MSG_CANCEL_LOADING_DATA = 21;

	public static final int MSG_INPUT_PHONE_NUMBER_COMPLETE = 22;

	public static final int MSG_BIND_PHONE_PARAMS_ERROR = 23;

	public static final int MSG_BIND_PHONE_HAS_BINDED = 24;

	public static final int MSG_BIND_PHONE_USER_HAS_BINDED = 25;

	public static final int MSG_BIND_PHONE_RETRY_MORE = 32;

	public static final int MSG_BIND_PHONE_JID_NOT_EXIST = 34;

	public static final int MSG_UPDATE_SEARCH_CONTENT = 35;

	/**
	 * The TYPE_ values reuse 1 and 2, which the MSG_ codes also use, so values are unique only
	 * within their own group.
	 */
	public static final int TYPE_ACCEPT_ADD = 1;

	public static final int TYPE_REFUSED_ADD = 2;

	public static final int MSG_BIND_PHONE_SEND_SMS_FAILURE = 33;
	public static final int MSG_FINISH_ACTIVITY = 37;
	// 网络引起的
	public static final int MSG_NO_NETWORK = 36;
	public static final int MSG_REFRESH_CONTACT_ACTIVITY = 38;
	// 触发通知的事件id, 用于从通知触发到联系人详情界面
	public static final String ID_JUMP_TO_CONTACT_DETAIL = "id_jump_to_contact_detail";

	public static final int NETWORK_RETRY_TIMES = 3;
	/**
	 * 200 and 404 are the standard HTTP status codes for success and not found.
	 */
	public static final int NETWORK_STATUS_SUCCESS = 200;
	public static final int NETWORK_STATUS_ERROR = 404;
	public static final int REGISTER_SYS_CONTACT_LISTEN = 1;
	public static final int UNREGISTER_SYS_CONTACT_LISTEN = 2;

	public static final int SUB_NEED_VERIFIED_FRIEND = 1;
	public static final int SUB_INVITED_FRIEND = 2;
	public static final int SUB_CONTACT_FRIEND = 3;

	// 绑定手机的阶段：输入手机号或输入验证码
	public static final int PERIOD_INPUT_PHONE_NUMBER = 1;
	public static final int PERIOD_INPUT_VERIFY_CODE = 2;

	public static final String VERSION_CHECK = "version_check";
	public static final String VERSION_CHECK_TIME = "version_check_time";
	public static final String VERSION_CHECK_CODE = "version_check_code";

	/**
	 * Both accessors are synchronized on GlobalKeys.class, so a write from one thread is seen by
	 * later reads from another.
	 */
	public synchronized static boolean getUseHTTPS() {
		return mIsUseHTTPS;
	}

	public synchronized static void setUseHTTPS(boolean useHTTPS) {
		mIsUseHTTPS = useHTTPS;
	}

	/**
	 * Returns the directory that FileHttpMessageConverter.getFilesDir gives for the application
	 * context.
	 */
	public static File getSAVElOCALsELFpHOTOpATH() {
		return FileHttpMessageConverter.getFilesDir(SnApp.getAppContext());
	}

}
