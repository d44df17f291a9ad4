/*
 * Wraps the cloud-disk account endpoints as static, blocking calls that return only after the HTTP
 * reply is parsed. Bind and query copy the returned token, rootId, imFolderId and userId into
 * PanAccountConfig. offlineDumpFile and the Pan* request classes later read those values to build
 * their Token and Auth headers, so one of those two calls must have succeeded first. Every call
 * checks the login state first and returns FAIL or null without any network call when not logged
 * in. An empty or non-JSON reply is thrown as the unchecked ImageMessageException, while
 * server-side refusals come back as Error values.
 */
package com.mivaro.snmessenger.iq.pan;

import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.imengine.IMConstants;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.PanAccountConfig;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 2.1、绑定云盘账号 <br>
 * 2.2、取消绑定云盘账号 <br>
 * 2.3、查询IM绑定云盘账号的接口 <br>
 * 8.1.10、IM离线转存文件接口 <br>
 * 管理云盘账号绑定信息 <br>
 */
public class PanAccountApi extends MessageUtils {

	/** 绑定结果 */
	public static enum Error {
		/** 成功 */
		SUCCESS,

		/** 失败 */
		FAIL,

		/** 已经绑定 */
		HAS_BEEN_BIND,

		/** 尚未绑定 */
		NOT_BIND_YET
	}

	/** IM离线转存功能的HTTP服务器地址 */
	public static final String PAN_SERVER_HTTP_ADDR = SnApp.SERVER_TYPE == IMConstants.ServerType.PRD ? 
			"http://cloud.example" : (SnApp.SERVER_TYPE == IMConstants.ServerType.SIT ? 
					"http://cloud-sit.example" : "http://10.22.8.188");

	private static final String TAG = "PanAccountApi";
	
	/**
	 * The dump path is appended to the base address, which is fixed once at class initialisation
	 * from SnApp.SERVER_TYPE (PRD, SIT, otherwise a third host); the Pan* classes build their
	 * endpoints from the same base.
	 */
	private static final String URL_DUMP_FILE = PAN_SERVER_HTTP_ADDR + "/cloud-api/app/OfflineDumpFile";

	/** 禁止外部生成该类的实例 */
	private PanAccountApi() {

	}

	/**
	 * 2.1、绑定云盘账号 <br>
	 * 
	 * @param panLid 登陆云盘的账号
	 * @param password 登陆云盘的密码
	 * @return Error
	 */
	public static Error bindPanAccount(String panLid, String password) {
		// Starts at FAIL so that both the not-logged-in return and any unlisted server code report
		// failure.
		Error result = Error.FAIL;

		if (!SnApp.getApplication().isLoginOK()) {
			return result;
		}

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("panlid", panLid);
		/* 这里上传的password是明文 */
		parameters.put("panpwd", password);

		Handler handler = new Handler(SnApp.getAppContext().getMainLooper());
		// Blocking POST of panlid and panpwd with no extra headers; the returned text is the reply
		// body parsed below.
		String reponse = NetworkTool.smallDataSyncPost(handler, ServerInterface.URL_BIND_ACCOUNT, SnApp.getAppContext(), true, parameters, null, null);
		// A null or empty reply is raised as an exception instead of being mapped to FAIL, so
		// callers must catch it.
		if (TextUtils.isEmpty(reponse)) {
			throw new ImageMessageException("Error - 2.1绑定云盘账号");
		}
		
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(reponse);
		} catch (JSONException e) {
			throw new ImageMessageException("Error - 2.1绑定云盘账号", e);
		}

		// Code 0 means bound, 2 means this IM account already has a disk account, and 1 means
		// failed; default shares case 1, so code 7, for example, also yields FAIL.
		int code = JsonUtil.getInt(jsonobj, "code");
		switch (code) {
		default:
		case 1:
			// 绑定失败...
			result = Error.FAIL;
			break;

		case 2:
			// 该IM账号已经绑定过某个云盘账号
			result = Error.HAS_BEEN_BIND;
			break;

		case 0:
			// 绑定成功
			String token = JsonUtil.getStringFormatted1(jsonobj, "token");
			String rootId = JsonUtil.getStringFormatted1(jsonobj, "rootId");
			String imFolderId = JsonUtil.getStringFormatted1(jsonobj, "imFolderId");
			String userId = JsonUtil.getStringFormatted1(jsonobj, "userId");

			// These stored values feed every later Auth header; they are written only on code 0,
			// so a failed bind leaves earlier values in place.
			PanAccountConfig.setToken(token);
			PanAccountConfig.setRootId(rootId);
			PanAccountConfig.setImFolderId(imFolderId);
			PanAccountConfig.setUserId(userId);

			result = Error.SUCCESS;
			break;
		}

		return result;
	}

	/**
	 * 2.2、取消绑定云盘账号 <br>
	 * 
	 * @param panLid 登陆云盘的账号
	 * @return Error
	 */
	public static Error unbindPanAccount(String panLid) {
		// Same flow as bindPanAccount, but only panlid is sent and PanAccountConfig is not
		// touched, even on success.
		Error result = Error.FAIL;

		if (!SnApp.getApplication().isLoginOK()) {
			return result;
		}

		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("panlid", panLid);

		Handler handler = new Handler(SnApp.getAppContext().getMainLooper());
		String reponse = NetworkTool.smallDataSyncPost(handler, ServerInterface.URL_UNBIND_ACCOUNT, SnApp.getAppContext(), true, parameters, null, null);
		if (TextUtils.isEmpty(reponse)) {
			throw new ImageMessageException("Error - 2.2 解除绑定接口");
		}
		
		
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(reponse);
		} catch (JSONException e) {
			throw new ImageMessageException("Error - 2.2 解除绑定接口", e);
		}

		// Code 0 means unbound, 2 means there was no binding to remove, and 1 or any other value
		// gives FAIL.
		int code = JsonUtil.getInt(jsonobj, "code");
		switch (code) {
		default:
		case 1:
			// 解除绑定失败...
			result = Error.FAIL;
			break;

		case 2:
			// 尚未绑定
			result = Error.NOT_BIND_YET;
			break;

		case 0:
			// 解除绑定成功
			result = Error.SUCCESS;
			break;
		}

		return result;
	}

	/**
	 * 2.3、查询IM绑定云盘账号的接口 <br>
	 * 
	 * @return 绑定的云盘账号, 未绑定时为null
	 */
	public static String checkPanAccount() {
		// Null is both the not-logged-in result and the not-bound result, so the return value
		// alone cannot tell them apart.
		String result = null;

		if (!SnApp.getApplication().isLoginOK()) {
			return result;
		}

		Map<String, String> parameters = null;
		Handler handler = new Handler(SnApp.getAppContext().getMainLooper());
		String reponse = NetworkTool.smallDataSyncPost(handler, ServerInterface.URL_CHECK_ACCOUNT, SnApp.getAppContext(), true, parameters, null, null);
		if (TextUtils.isEmpty(reponse)) {
			throw new ImageMessageException("Error - 2.3查询IM绑定云盘账号的接口");
		}

		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(reponse);
		} catch (JSONException e) {
			throw new ImageMessageException("Error - 2.3查询IM绑定云盘账号的接口", e);
		}

		// Unlike bind and unbind, any code other than 0 or 2 is thrown with the code appended to
		// the message; code 1, for example, raises an exception ending in ": 1".
		int code = JsonUtil.getInt(jsonobj, "code");

		switch (code) {
		case 0:
			String panAccount = JsonUtil.getStringFormatted1(jsonobj, "panaccount");
			// Code 0 with an empty panaccount leaves the result null and does not refresh
			// PanAccountConfig, so it looks the same as not bound.
			if (!TextUtils.isEmpty(panAccount)) {
				String token = JsonUtil.getStringFormatted1(jsonobj, "token");
				String rootId = JsonUtil.getStringFormatted1(jsonobj, "rootId");
				String imFolderId = JsonUtil.getStringFormatted1(jsonobj, "imFolderId");
				String userId = JsonUtil.getStringFormatted1(jsonobj, "userId");

				// Each successful query overwrites the stored session values, so it can repopulate
				// them without binding again.
				PanAccountConfig.setToken(token);
				PanAccountConfig.setRootId(rootId);
				PanAccountConfig.setImFolderId(imFolderId);
				PanAccountConfig.setUserId(userId);

				result = panAccount;
			}
			break;

		case 2:
			// 未绑定
			result = null;
			break;

		default:
			throw new ImageMessageException("Error - 2.3查询IM绑定云盘账号的接口" + ": " + code);
		}

		return result;
	}
	
	/**
	 * 8.1.10、IM离线转存文件接口 <br>
	 * 
	 * @param offlineFile 离线转存的文件对象
	 * @param fileName 显示的文件名
	 * @param dumpUserJid 收件人
	 * @return Error
	 */
	public static Error offlineDumpFile(SnCloudDiskUtil2.OfflineFileInfo offlineFile, 
			String fileName, String dumpUserJid) {
		// FAIL covers both no login and a declined dump; exceptions are reserved for a missing
		// reply, bad JSON and digest failure.
		Error result = Error.FAIL;
		
		if (!SnApp.getApplication().isLoginOK()) {
            return result;
        }
		
		// Only the node parsed from the recipient JID is sent as dumpUserId.
		final String dumpUserId = MessageData.parseJidNode(dumpUserJid);
		

		// HTTP header
		final Map<String, String> headerParams = new HashMap<String, String>();
        // The token must already be in PanAccountConfig from a bind or query, because both this
        // header and the digest below read it.
        headerParams.put("App-Code", "IM");
        headerParams.put("Token", PanAccountConfig.getToken());
        
        final String appCode = "IM";
        final String cmdCode = "OfflineDumpFile";
        
        try {
			// Auth is the lowercase hex MD5 of appCode, cmdCode, imFolderId, userId and token
			// joined with no separators, the same recipe initHeader uses; getBytes encodes with
			// the platform default charset.
			final String factor1 = appCode + cmdCode + PanAccountConfig.getImFolderId()
			        + PanAccountConfig.getUserId() + PanAccountConfig.getToken();
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(factor1.getBytes());
			final String auth = encodeHexString(md.digest()).toLowerCase(Locale.US);
			headerParams.put("Auth", auth);
		} catch (Exception e) {
			// Unlike initHeader, which logs and continues, a digest failure here aborts the call
			// with an exception.
			throw new ImageMessageException("Error - 8.1.10 IM 离线转存文件接口");
		}
        
        
        // post parameters
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("folderId", PanAccountConfig.getImFolderId());
        parameters.put("sendId", offlineFile.sendId);
        parameters.put("objectId", offlineFile.objectId);
        parameters.put("dumpUserId", dumpUserId);
        parameters.put("fileName", fileName);
        parameters.put("sha1", offlineFile.sha1);
        // The same byte count goes out under both size and filesize, and fileType is always 1.
        parameters.put("size", String.valueOf(offlineFile.filesize));
        parameters.put("filesize", String.valueOf(offlineFile.filesize));
        parameters.put("fileType", "1");
        
        
        Handler handler = new Handler(SnApp.getAppContext().getMainLooper());
		// Unlike the account calls, this request posts to URL_DUMP_FILE and carries the App-Code,
		// Token and Auth headers.
		String reponse = NetworkTool.smallDataSyncPost(handler, URL_DUMP_FILE, SnApp.getAppContext(), true, parameters, headerParams, null);
		if (TextUtils.isEmpty(reponse)) {
			throw new ImageMessageException("Error - 8.1.10 IM 离线转存文件接口");
		}
		
		
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(reponse);
		} catch (JSONException e) {
			throw new ImageMessageException("Error - 8.1.10 IM 离线转存文件接口", e);
		}
		
		// Success needs two checks, a top-level result of 0 and then data.OfflineDump of 0. Result
		// 0 with OfflineDump 1 quietly returns FAIL, and a missing data object is thrown.
		int resultValue = JsonUtil.getInt(jsonobj, "result");
		if (resultValue == 0) {
			try {
				JSONObject datas = jsonobj.getJSONObject("data");
				int dumpOk = JsonUtil.getInt(datas, "OfflineDump");
				if (dumpOk == 0) {
					result = Error.SUCCESS;
				}
			} catch (JSONException e) {
				throw new ImageMessageException("Error - 8.1.10 IM 离线转存文件接口", e);
			}
		} else {
			// A non-zero result is only logged with the server's errorCode and msg, and the call
			// returns FAIL.
			LogX.w(TAG, "result = " + resultValue 
					+ ", errorCode = " + JsonUtil.getStringFormatted1(jsonobj, "errorCode")
					+ ", msg = " + JsonUtil.getStringFormatted1(jsonobj, "msg"));
		}

		return result;
	}
}
