/*
 * Holds server result codes as String constants, grouped into login and registration errors, so
 * comparisons need equals. Values are not unique across groups: "2030" appears under both a
 * password constant and an email constant, so the meaning depends on which request returned it.
 */
package com.mivaro.snmessenger.login;

/**
 * @类说明：错误码相关
 *
 */
public class ErrorCode {
	/** 执行成功 **/
	public static final String IS_SUCCESS = "1";
	/******************************* 各种登录错误 ******************************/
	/** 登录 账号还在LOGON 请等待 **/
	public static final String LOGIN_WAIT = "2300";
	/** 登录次数过多，会员卡锁定 **/
	public static final String LOGIN_MEMBER_CARD = "5350";
	/** 账户被锁定 **/
	public static final String ACCOUNT_LOCKED = "2110";
	/** 短信验证码错误 **/
	public static final String VER_CODE_WRONG = "5310";
	/** 用户名/手机号/邮箱 **/
	public static final String LOGONID_WRONG_A = "2000";
	/**
	 * A second code for the same wrong-logon-ID case as LOGONID_WRONG_A, covered by the comment
	 * above that constant.
	 */
	public static final String LOGONID_WRONG_B = "2010";
	/** 请输入用户名 **/
	public static final String UID_INPUT = "2001";
	/** 请先登录 **/
	public static final String LOGON_FIRST = "2002";
	/** 该用户已登录 **/
	public static final String UID_LOGINED = "9050";

	/******************* 注册错误码 *********************/
	/** 密码错误A **/
	public static final String PWD_WRONG_A = "2020";
	/** 密码错误B **/
	public static final String PWD_WRONG_B = "2030";
	/** 与原密码不同 **/
	public static final String PWD_DIFFERENT = "2080";
	/** 密码非法 **/
	public static final String PWD_ILLEGAL = "2200";
	/** 邮箱已存在 **/
	public static final String EMAIL_EXISTED = "2030";
	/** 验证码错误 **/
	public static final String PHONE_VER_CODE_WRONG = "9010";
	/** 手机号码为空或错误 **/
	public static final String PHONE_NULL_WRONG = "1005";
	/** 手机号已注册 **/
	public static final String PHONE_EXISTED = "2031";
	/** 手机号已被绑定 **/
	public static final String PHONE_EXISTED_BINDED = "1001";
	/** 密码强度不够 **/
	public static final String PASSWORD_WEAK = "9000";

}
