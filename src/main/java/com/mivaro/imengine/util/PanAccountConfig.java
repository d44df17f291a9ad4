/*
 * Keeps four account strings in static fields backed by a private preferences file: token, user
 * id, root id and IM folder id. Each is stored through BasicSecurity.stringEncodeV1. setAppContext
 * must run before any getter or setter, because every preference access goes through the static
 * context. A getter reads and decodes from disk only while its cached field is null and returns
 * the cached value after that; setters ignore empty input and update the cache and the disk
 * together.
 */
package com.mivaro.imengine.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 保存云账户一些配置信息
 */
public class PanAccountConfig {
	private static final String TAG = "PanAccountConfig";
	private final static String NAME_TOKEN = "token";
	private final static String NAME_USER_ID = "userId";
	private final static String NAME_ROOT_ID = "rootId";
	private final static String NAME_IM_FOLDER_ID = "imFolderId";
	//需要外部传入Context
	private static Context context ;
	
	private static String token = null;
	private static String rootId = null;
	private static String imFolderId = null;
	private static String userId = null;
	private PanAccountConfig(){};


	public static String getImFolderId() {
		if (imFolderId == null){
			// A missing key decodes to "" and that "" is cached, so later calls return "" without
			// reading disk again until a setter runs.
			imFolderId = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_IM_FOLDER_ID,""));
		}
		return imFolderId;
	}
	
	public static void setImFolderId(String folderId) {
		// Empty or null values are ignored, so this setter cannot clear a stored value.
		if (!TextUtils.isEmpty(folderId)) {
			imFolderId = folderId;
			SharedPreferences.Editor editor = getSharedP().edit();
			editor.putString(NAME_IM_FOLDER_ID, BasicSecurity
					.stringEncodeV1(folderId));
			editor.apply();
		}
	}
	/**
	 * 获取个人目录id
	 */
	public static String getRootId(){
		if (rootId == null){
			rootId = BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_ROOT_ID, ""));
		}
		return rootId;
	}
		
	/**
	 * 保存rootId
	 */
	public static void setRootId(String rootId){
		if(!TextUtils.isEmpty(rootId)){
			PanAccountConfig.rootId = rootId;
			SharedPreferences.Editor editor = getSharedP().edit();
			editor.putString(NAME_ROOT_ID, BasicSecurity.stringEncodeV1(rootId));
			editor.apply();
		}
	}
	private static SharedPreferences getSharedP(){
		// The file name is TAG followed by "_ENGINE"; if setAppContext has not run, context is
		// null and this call throws NullPointerException.
		return context.getSharedPreferences(TAG + "_ENGINE", Context.MODE_PRIVATE);
	}
	/**
	 * 从磁盘获取token
	 */
	public static String getToken() {
		// Same cache-then-disk pattern as the other getters: the value decoded on first read is
		// kept until setToken replaces it.
		if(token == null){
			token = BasicSecurity.stringDecodeV1(getSharedP()
					.getString(NAME_TOKEN, ""));
		}
		return token;
	}
	/**
	 * 保存用户token
	 */
	public static void setToken(String token) {
		if (!TextUtils.isEmpty(token)) {
			// The cache is updated before the asynchronous write, so getToken returns the new
			// value at once.
			PanAccountConfig.token = token;
			SharedPreferences.Editor editor = getSharedP().edit();
			editor.putString(NAME_TOKEN, BasicSecurity.stringEncodeV1(token));
			editor.apply();
		}
	}
	/**
	 * 获取登陆id
	 */
	public static String getUserId() {
		if (userId == null){
			userId = 	BasicSecurity.stringDecodeV1(getSharedP().getString(NAME_USER_ID, ""));
		}
		return userId;
	}
	/**
	 * 保存登陆id
	 */
	public static void setUserId(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			PanAccountConfig.userId = userId;
			SharedPreferences.Editor editor = getSharedP().edit();
			editor.putString(NAME_USER_ID,
					BasicSecurity.stringEncodeV1(userId));
			editor.apply();
		}
	}
	/**
	 * 保存引擎上下文
	 */
	public static void setAppContext(Context context) {
		// The context is held in a static field for as long as the process lives.
		PanAccountConfig.context = context;
	}

}
