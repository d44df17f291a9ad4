/*
 * Loads the details of a single public account for the current user. paJid and userJid are posted
 * to FIND_PAACCOUNT_INFO. getResult reads code and desc from the reply, then copies the fields of
 * its nested data object into one PaEntity held in data, including bgimg and desc.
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
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Title: ResultPaAccountInfo.java
 * @Description: 
 * (查询公帐信息)
 * */
public class ResultPaAccountInfo extends Result<PaEntity> {
	private final String tag = ResultPaAccountInfo.class.getName();
	private final String paJid;// 公众号JID
	private final String userJid;// 当前用户JID

	/**
	 * @param paJid
	 * @param userJid
	 */
	public ResultPaAccountInfo(String paJid, String userJid) {
		super();
		this.paJid = paJid;
		this.userJid = userJid;
	}

	@Override
	public PaEntity getResult() {
		String jsonString = getStringOfJSON();
		PaEntity entity;
		if (TextUtils.isEmpty(jsonString)) {
			entity = null;
		} else {
			// The entity is created once and reused. A later call overwrites its fields in place,
			// and earlier references to it see the change.
			if (data == null) {
				data = new PaEntity();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("code");
				desc = jsonObject.getString("desc");

				// The variable now points at the nested data object, so the reads below take their
				// fields from it rather than from the top level.
				jsonObject = jsonObject.getJSONObject("data");

				data.setJid(JsonUtil.getStringFormatted1(jsonObject, "jid"));// jid
				data.setId(JsonUtil.getInt(jsonObject, "id") + "");// id
				data.setName(JsonUtil.getStringFormatted1(jsonObject, // 名称
						"name"));
				data.setPhoto(JsonUtil.getStringFormatted1(jsonObject, "photo"));// 头像
				data.setType(JsonUtil.getInt(jsonObject, "type"));// 账号类型
				data.setSubType(JsonUtil.getInt(jsonObject, "sub_type"));

				data.setBgimg(JsonUtil.getStringFormatted1(jsonObject, "bgimg"));// 背景图
				data.setDesc(JsonUtil.getStringFormatted1(jsonObject, "desc"));// 公众号描述
				data.setSubscription(JsonUtil.getStringFormatted1(jsonObject, "subscription")) ;
				
			} catch (JSONException e) {
				// On a JSONException the setters after the failing read are skipped, so the
				// returned entity may be only partly filled. If the data object itself is missing,
				// none of its fields are set.
				LogX.e(tag, "" + e.toString());
			}
			entity = data;
		}
		return entity;
	}

	@Override
	protected List<NameValuePair> setPostParameters() {
		List<NameValuePair> listPara = new ArrayList<NameValuePair>();
		listPara.add(new BasicNameValuePair("paJid", paJid));
		LogX.d(tag, "发送请求，设置参数: paJid = " + paJid);
		listPara.add(new BasicNameValuePair("userJid", userJid));
		LogX.d(tag, "发送请求，设置参数: userJid = " + userJid);

		return listPara;
	}

	@Override
	protected String setServerUrl() {
		LogX.d(tag, "发送请求，请求的网址为:" + ServerInterface.FIND_PAACCOUNT_INFO);
		return ServerInterface.FIND_PAACCOUNT_INFO;
	}
}
