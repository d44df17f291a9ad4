/*
 * Fetches the public accounts the logged-in user has subscribed to. getSubscribedList appends the
 * URL-encoded current user JID to a fixed server address and sends the request through NetworkTool
 * with a Handler bound to the main looper. It then parses the reply as a JSON array and turns each
 * element into a PaEntity carrying jid, name and type. An empty reply or malformed JSON throws
 * MessageUtils.ImageMessageException instead of returning.
 */
package com.mivaro.snmessenger.publicaccount.request;

import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.tools.NetworkTool;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Title: GetSubscribedList.java
 * @Description: 
 * (获取已订阅的公众帐号)
 * */
public class GetSubscribedList {

	/**
	 * Private, so the class is used only through its static method.
	 */
	private GetSubscribedList() {
	}

	// 获取已订阅的公众帐号
	// return null or instance List<PaEntity>
	public static List<PaEntity> getSubscribedList() {
		// Without a completed login no request is sent and null is returned.
		if (!SnApp.getApplication().isLoginOK()) {
			return null;
		}

		StringBuilder params = new StringBuilder();
		params.append(ServerInterface.GET_SUBSCRIBED_LIST);
		params.append(URLEncoder.encode(UserUtils.currentUserJID()));
		// send request
		Handler handler = new Handler(SnApp.getAppContext().getMainLooper());
		String returnedResult = NetworkTool.smallDataSyncGet(handler,
				params.toString(), SnApp.getAppContext(), true, null);

		if (TextUtils.isEmpty(returnedResult)) {
			throw new MessageUtils.ImageMessageException(
					"Error - 3.1. 获取已订阅的公众帐号接口");
		}

		// check result
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(returnedResult.trim());
		} catch (JSONException e) {
			throw new MessageUtils.ImageMessageException(
					"Error - 3.1. 获取已订阅的公众帐号接口", e);
		}

		JSONObject jsonObj;
		PaEntity pAEntity;
		List<PaEntity> list = new Vector<PaEntity>();
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			try {
				jsonObj = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				throw new MessageUtils.ImageMessageException(
						"Error - 3.1. 获取已订阅的公众帐号接口", e);
			}
			if (jsonObj == null) {
				continue;
			}
			pAEntity = new PaEntity();

			pAEntity.setJid(JsonUtil.getStringFormatted1(jsonObj, "jid"));// jid
			pAEntity.setName(JsonUtil.getStringFormatted1(jsonObj, "name"));// 名称
			pAEntity.setType(JsonUtil.getInt(jsonObj, "type"));

			list.add(pAEntity);
		}
		// An array with no objects also yields null, so null covers both this case and the
		// not-logged-in case. Otherwise the list holds one entity per array element, in array
		// order.
		return list.isEmpty() ? null : list;
	}
}
