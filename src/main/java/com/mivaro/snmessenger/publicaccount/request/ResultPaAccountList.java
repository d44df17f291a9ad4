/*
 * Fetches the user's public account list from GET_PAACCOUNT_LIST, posting only userJid. getResult
 * separates three outcomes: no reply yields null, and an empty body yields a new empty list.
 * Otherwise the data array is parsed into PaEntity objects with jid, id, name, photo, type and sub
 * type.
 */
package com.mivaro.snmessenger.publicaccount.request;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.PaEntity;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Title: ResultPaAccountList.java
 * @Description: 
 * (获取已订阅的公众帐号)
 * */
public class ResultPaAccountList extends Result<List<PaEntity>> {
	private final String tag = ResultPaAccountList.class.getName();
	private final String userJid;// 当前用户JID

	public ResultPaAccountList(String userJid) {
		super();
		this.userJid = userJid;
	}

	@Override
	public List<PaEntity> getResult() {
		String jsonString = getStringOfJSON();
		List<PaEntity> list;
		// getStringOfJSON returns null when the user is not logged in, on a non-200 status, or
		// when the body cannot be read.
		if (jsonString == null) {
			list = null;
		} else if (TextUtils.isEmpty(jsonString)) {
			// A 200 reply whose body reads as an empty string gives a fresh empty list, which is
			// not stored in data.
			list = new ArrayList<PaEntity>();
		} else {
			if (data == null) {
				data = new ArrayList<PaEntity>();
			} else {
				// Clearing before parsing keeps repeated calls from accumulating entries, so the
				// result reflects only the latest reply.
				data.clear();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("code");
				desc = jsonObject.getString("desc");

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				JSONObject obj = null;
				PaEntity pa = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					obj = (JSONObject) jsonArray.get(i);
					// 拼凑公帐对象

					pa = new PaEntity();
					pa.setJid(JsonUtil.getStringFormatted1(obj, "jid"));// jid
					pa.setId(JsonUtil.getInt(obj, "id") + "");// id
					pa.setName(JsonUtil.getStringFormatted1(obj, // 名称
							"name"));
					pa.setPhoto(JsonUtil.getStringFormatted1(obj, "photo"));// 头像
					pa.setType(JsonUtil.getInt(obj, "type"));// 账号类型
					pa.setSubType(JsonUtil.getInt(obj, "sub_type"));

					data.add(pa);
				}
			} catch (JSONException e) {
				// After a parse error the caller receives whatever entries were added before it,
				// possibly none.
				LogX.e(tag, "" + e.toString());
			}
			list = data;
		}
		return list;
	}

	@Override
	protected List<NameValuePair> setPostParameters() {
		List<NameValuePair> listPara = new ArrayList<NameValuePair>();
		listPara.add(new BasicNameValuePair("userJid", userJid));
		LogX.d(tag, "发送请求，设置参数: userJid = " + userJid);

		return listPara;
	}

	@Override
	protected String setServerUrl() {
		LogX.d(tag, "发送请求，请求的网址为:" + ServerInterface.GET_PAACCOUNT_LIST);
		return ServerInterface.GET_PAACCOUNT_LIST;
	}
}
