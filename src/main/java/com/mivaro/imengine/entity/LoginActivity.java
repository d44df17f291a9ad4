/*
 * Declares string constants only: names of two stores, four keys for user name, password,
 * mechanism and company, and two SASL mechanism names, one the standard DIGEST-MD5.
 */
package com.mivaro.imengine.entity;

public interface LoginActivity {
	public static final String SHARED_NAME_USERINFO = "userInfo";
	public static final String SHARED_KEY_USERNAME = "userName";
	public static final String SHARED_KEY_PASSWD = "userPassword";
	public static final String SHARED_KEY_MECHANISM = "mechanism";
	public static final String SHARED_KEY_COMPANY = "userCompany";
	public static final String SHARED_NAME_AUTHINFO = "authInfo";

	public static final String SASL_MECHANISM_SUNING = "X-SUNING-TOKEN";
	public static final String SASL_MECHANISM_MD5 = "DIGEST-MD5";
}
