/*
 * Keeps the current session's state in static fields: the cookie store for server requests, the
 * current user id and a flag asking for the user's own photo to be refreshed. Nothing here
 * persists them, and unlike GlobalKeys' HTTPS flag these accessors are not synchronized.
 */
package com.mivaro.snmessenger.model;

import org.apache.http.client.CookieStore;

/**
 * @ClassName: GlobalVariables
 * @Description: 全局变量，只有APP打开的情况下才存在
 * 
 */
public class GlobalVariables {

	/** 保存当前用户的cookie，用于与服务器端的连接 **/
	private static CookieStore cookieStore = null;

	/** 当前用户ID **/
	private static int uid = -1;

	// 头像相关
	private static boolean needUpdateSelfPhoto = false;

	/**
	 * Null until setCookieStore is called.
	 */
	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Stays -1 until setUid is called.
	 */
	public static int getUid() {
		return uid;
	}

	public static boolean isNeedUpdateSelfPhoto() {
		return needUpdateSelfPhoto;
	}

	public static void setCookieStore(CookieStore cookieStore) {
		GlobalVariables.cookieStore = cookieStore;
	}

	public static void setNeedUpdateSelfPhoto(boolean needUpdateSelfPhoto) {
		GlobalVariables.needUpdateSelfPhoto = needUpdateSelfPhoto;
	}

	public static void setUid(int uid) {
		GlobalVariables.uid = uid;
	}

}
