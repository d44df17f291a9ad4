/*
 * Holds the engine's shared constants: numeric result codes for login, registration, connection
 * and message states, the names of preference and request/response keys, and server endpoints.
 * Every endpoint string is picked once, when the class loads, from SERVER_TYPE, so that one field
 * moves all the derived URLs together between the PRD set and the other set.
 */
package com.mivaro.imengine;

public class IMConstants {

	/**
	 * Debug switch.
	 */
	public static final boolean DEBUG_ENABLED = true;
	public static final String PREFERENCE_NAME = "exmpp_accountinfo";

	// taskError Node's return code.
	public static final int REMOTE_EXCEPTION = -7000;
  /**
   * Login failure codes are all negative, and several are built by adding digits to a base code:
   * -8005 followed by 1 gives -80051, and -9003 followed by 403 gives -9003403.
   */
  public static final int JBOSS_LOGIN_COOKIE_EXPIRED = -6000;
  public static final int JBOSS_LOGIN_ERROR = -8005;//当服务器返回了错误的时候
  public static final int JBOSS_LOGIN_ERROR_JSON_EXCEPTION = -80051;//当服务器返回处理过程中出现了异常
  public static final int XMPP_LOGIN_ERROR = -9003;//当服务器返回了错误的时候
	public static final int XMPP_LOGIN_ERROR_403 = -9003403;//当服务器stream:error type="cancel" code="403"和账号需要重置为未登录的时候
	public static final int XMPP_LOGIN_ERROR_409 = -9003409;//当服务器stream:error type="modify" code="409"和账号需要重置为未登录的时候
	public static final int XMPP_LOGIN_ERROR_NO_CONNECTION = -9004;//包括：1socket建立链接失败

	/**
	 * These sub-codes add a three-digit suffix from 001 to 005 to the base -9003, so each one is
	 * distinct from XMPP_LOGIN_ERROR itself.
	 */
	public static final int XMPP_LOGIN_ERROR_AUTH_FAIL = -9003001;//包括：1xmpp的auth mechanismV1.2(newPass)过程失败、2xmpp的binding过程失败、3xmpp的session过程失败、5xmpp的accountCheck返回uncheck
	public static final int XMPP_LOGIN_ERROR_MORE_4_RETRY = -9003002;//包括：1第五次尝试login
	public static final int XMPP_LOGIN_ERROR_NEW_SOCKET = -9003003;//包括：1尝试建立新的socket链接
	public static final int XMPP_LOGIN_ERROR_INIT_READER_AND_WRITER = -9003004;//包括：1尝试建立新的reader和writer失败
	public static final int XMPP_LOGIN_ERROR_NO_RESPONESE_FROM_SERVER  = -9003005;//包括：1xmpp的open stream过程服务器未返回
  /**
   * This code is positive while the login failure codes above are negative, so the sign of a code
   * is not enough to tell whether it is a failure.
   */
  public static final int ACCOUNT_FORBIDDEN_ERROR  = 10009;

	public static final int ACCOUNT_SERVER_UNREACHABLE = -1;    //服务器不可达
	public static final int ACCOUNT_SERVER_ERROR_MESSAGE = -2;  //服务器返回了错误
	public static final int CONNECT_STATUS_VERSION_LOW = -3;    //客户端版本过低

	//for regist pattern
	public static final int REGISTERED = 0;
	/**
	 * Registration states are the consecutive values 0 to 4, and REGISTERED = 0 is the only
	 * success state.
	 */
	public static final int REGISTER_IN_PROCESSING = 1;
	public static final int REGISTER_NETWORK_UNAVAILABLE = 2;
	public static final int REGISTER_SERVER_UNREACHABLE = 3;
	public static final int REGISTER_REJECTED_BY_SERVER = 4;

	/**
	 * These strings are the names of settings, not the settings' values; the timeout keys below
	 * name values measured in milliseconds.
	 */
	public static final String REGISTER_SMSCENTER_TAG = "register_smscenter_number"; //验证码号码定义
	public static final String JID_SEARCH_URL_TAG="jid_search_url";

	public static final String GET_STATUS_TIMEOUT_VALUE = "get_status_timeout_value";
	/** Prefix added to the username to construct the JID. **/
	public static final String SUNING_ACCOUNT_PRE_JID = "sn";
	public static final String LOGIN_TIMEOUT_VALUE = "login_timeout_value";//单位毫秒
	public static final String SEND_MESSAGE_TIMEOUT_VALUE = "send_message_timeout_value";//单位毫秒

	public static final String REQUEST_PHONE_NO = "phoneNo";
	public static final String REQUEST_USER_ID = "userId";
	public static final String REQUEST_PASSWORD = "password";
	public static final String REQUEST_VERIFY_CODE = "verifyCode";
	public static final String RSP_IS_SUCCESS = "isSuccess";
	public static final String RSP_JID_NODE = "jidNode";
	public static final String RSP_JID_DOMAIN = "jidDomain";
	/**
	 * The spelling must match exactly: cmdomain and cmport are all lower case, while the other
	 * keys are camel case.
	 */
	public static final String RSP_CM_DOMAIN = "cmdomain";
	public static final String RSP_CM_PORT = "cmport";

	/**
	 * 30000 ms is a 30-second HTTP timeout.
	 */
	public static final int HTTP_TIMEOUT_VALUE = 30000;//单位毫秒
	private static final String JBOSS_PRD_URL = "http://im.example/eimserver/passport/getUserLoginInfo.do";
  private static final String JBOSS_SIT_URL = "http://im-pre.example/eimserver/passport/getUserLoginInfo.do";
	private static final String JBOSS_DEV_URL = "http://10.19.95.155:9080/IMuserAPI/v1/login/getUserLoginInfo.do";
	/**
	 * Each ternary below tests only for PRD, so SIT and DEV both take the second branch.
	 */
	public static final ServerType SERVER_TYPE = ServerType.PRD;
	/**
	 * With SERVER_TYPE = PRD this resolves to JBOSS_PRD_URL, and with any other type it resolves
	 * to JBOSS_SIT_URL.
	 */
	public static final String JBOSS_URL = (SERVER_TYPE==ServerType.PRD)?JBOSS_PRD_URL:JBOSS_SIT_URL;
	public static final String URL_DOUYA_PASSPORT =(SERVER_TYPE==ServerType.PRD)? "https://passport.example/ids/login":"http://passport-pre.example/ids/login";
	public static final String URL_DOUYA_AUTH = (SERVER_TYPE==ServerType.PRD)?"http://im.example/eimserver/auth":"http://passport-pre.example/imserver/auth";
	
	public static final String URL_SUNING_YUN_PASSPORT = (SERVER_TYPE == ServerType.PRD) ?
			"https://passport.example/ids/login" : "https://passport-pre.example/ids/login";
	
	public static final String URL_SUNING_YUN_AUTH = (SERVER_TYPE == ServerType.PRD) ?
			"http://im.example/eimserver/auth" : "http://open-pre.example/api/auth?targetUrl=http%3A%2F%2Fopen-pre.example%2Fapi%2Foauth%2Fauthorize%3Fclient_id%3DYOUR_CLIENT_ID%26response_type%3Dcode%26%26itemcode%3D1234%26redirect_uri%3Dhttps%253A%252F%252Fim-passport-pre.example%252Fids%252Flogin%253Foauth_provider%253DCloudStoreProvider%2526viewType%253Djson%2526rememberMe%253Dtrue";

	//根据此url获取验证码图片
	public static final String URL_VERIFY_CODE =(SERVER_TYPE==ServerType.PRD)? "http://vcs.example/vcs/imageCode.htm":"http://vcs-pre.example/vcs/imageCode.htm";

	/**
	 * The enum is declared after it is first used above; this is legal because the textual order
	 * of nested types does not matter in Java.
	 */
	public enum ServerType{PRD,SIT,DEV}
	/**
	 * This is a String "3" rather than an int, so it has to be compared with equals and not ==.
	 */
	public static final String GROUP_ALREADY_DISMISS = "3";

	public static final byte Protocol_Codes_Has_Changed_Please_Update_From_SVN__20150209_1141 = -1;
	
	  /**
	   * The connection status codes and the message send states both use 0 to 2, so a value from
	   * one set cannot be told apart from a value in the other.
	   */
	  public final static int STATUS_LOGIN = 0;
	  public final static int STATUS_CONNECTED = 1;
	  public final static int STATUS_DISCONNECTED = 2;	  
	  
	  public final static int MSG_SENT=0;
	  public final static int MSG_IN_SENDING=1;
	  public final static int MSG_NOT_SENT=2;
}
