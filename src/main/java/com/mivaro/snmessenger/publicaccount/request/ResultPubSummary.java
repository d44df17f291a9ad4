/*
 * Loads the summary of one message from a public account. paJid and msgId are posted to
 * GET_PUB_SUNNARY. getResult reads code and desc, then fills a single PaMsgEntity from the reply's
 * nested data object. It sets id, title, summary, img, published, coverfn and cover.
 */
package com.mivaro.snmessenger.publicaccount.request;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.publicaccount.PaMsgEntity;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Title: ResultPubSummary.java
 * @Description: 
 * (公众号消息简介)
 * */
public class ResultPubSummary extends Result<PaMsgEntity> {
	private final String tag = ResultPubSummary.class.getName();
	private final String paJid;
	private final String msgId;

	public ResultPubSummary(String paJid, String msgId) {
		super();
		this.paJid = paJid;
		this.msgId = msgId;
	}

	@Override
	public PaMsgEntity getResult() {
		String jsonString = getStringOfJSON();
		PaMsgEntity entity;
		if (TextUtils.isEmpty(jsonString)) {
			entity = null;
		} else {
			if (data == null) {
				// The entity is kept in data and reused, so another getResult call overwrites its
				// fields in place.
				data = new PaMsgEntity();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("code");
				desc = jsonObject.getString("desc");

				// 拼凑公帐消息对象
				jsonObject = jsonObject.getJSONObject("data");
				data.setMsgId(JsonUtil.getStringFormatted1(jsonObject, "id"));
				data.setTitle(JsonUtil.getStringFormatted1(jsonObject, "title"));
				data.setSummary(JsonUtil.getStringFormatted1(jsonObject,
						"summary"));
				// img and cover go through setters that take an extra true argument, unlike the
				// plain setters used for the text fields.
				data.setImg(JsonUtil.getStringFormatted1(jsonObject, "img"),
						true);
				data.setPublished(JsonUtil.getStringFormatted1(jsonObject,
						"published"));
				data.setCoverfn(JsonUtil.getStringFormatted1(jsonObject,
						"coverfn"));
				data.setCover(JsonUtil.getStringFormatted1(jsonObject, "cover"),
						true);

			} catch (JSONException e) {
				// A parse failure is logged and the partly filled entity is still returned. A
				// reply without a data object leaves all message fields as they were.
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
		listPara.add(new BasicNameValuePair("msgId", msgId));
		LogX.d(tag, "发送请求，设置参数: msgId = " + msgId);

		return listPara;
	}

	@Override
	protected String setServerUrl() {
		LogX.d(tag, "发送请求，请求的网址为:"+ServerInterface.GET_PUB_SUNNARY);
		return ServerInterface.GET_PUB_SUNNARY;
	}
}
