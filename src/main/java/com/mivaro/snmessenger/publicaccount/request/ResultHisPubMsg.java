/*
 * Requests the history of messages pushed by one public account. The constructors store the
 * account JID, the count and the user JID, optionally with an endTime, and setPostParameters turns
 * them into form fields. getResult posts them, via the base class, to GET_HIS_PUB_MSG. It maps
 * each element of the reply's data array to a PaMsgEntity with id, title, summary, cover and
 * published time.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  
 * @Title: ResultHisPubMsg.java
 * @Description: 
 * (获取历史公众号消息列表)
 * */
public class ResultHisPubMsg extends Result<List<PaMsgEntity>> {
	private final String tag = ResultHisPubMsg.class.getName();
	private final String paJid;// 公众号JID
	private String endTime;// 最后推送消息时间戳
	private final String count;// 每次获取消息数量
	private final String userJid;// 用户JID

	public ResultHisPubMsg(String paJid, String count, String userJid) {
		super();
		this.paJid = paJid;
		this.count = count;
		this.userJid = userJid;
	}

	/**
	 * Same as the three-argument form, but also stores endTime, which is then posted as a form
	 * field.
	 */
	public ResultHisPubMsg(String paJid, String endTime, String count,
			String userJid) {
		this(paJid, count, userJid);
		this.endTime = endTime;
	}

	@Override
	public List<PaMsgEntity> getResult() {
		String jsonString = getStringOfJSON();
		List<PaMsgEntity> list;
		if (TextUtils.isEmpty(jsonString)) {
			list = null;
		} else {
			// The list is created once and kept in data, so calling getResult again on the same
			// instance appends the new messages after the earlier ones.
			if (data == null) {
				data = new ArrayList<PaMsgEntity>();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("code");
				desc = jsonObject.getString("desc");

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				JSONObject obj = null;
				PaMsgEntity paMsg = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					// An element that is not a JSON object throws ClassCastException, which the
					// catch below does not handle.
					obj = (JSONObject) jsonArray.get(i);
					// 拼凑消息对象
					paMsg = new PaMsgEntity();

					paMsg.setMsgId(JsonUtil.getStringFormatted1(obj, "id"));
					paMsg.setTitle(JsonUtil.getStringFormatted1(obj, "title"));
					paMsg.setSummary(JsonUtil.getStringFormatted1(obj,
							"summary"));// 简介
					paMsg.setCover(
							JsonUtil.getStringFormatted1(obj, "cover"), // 封面
							true);
					paMsg.setPublished(JsonUtil.getStringFormatted1(obj,
							"published"));// 推送时间

					data.add(paMsg);
				}
			} catch (JSONException e) {
				// A parse failure is only logged. The caller still gets data with whatever
				// messages were added before the failure, and code or desc may not have been
				// updated.
				LogX.e(tag, "" + e.toString());
			}
			list = data;
		}
		return list;
	}

	@Override
	protected List<NameValuePair> setPostParameters() {
		List<NameValuePair> listPara = new ArrayList<NameValuePair>();
		listPara.add(new BasicNameValuePair("paJid", paJid));
		LogX.d(tag, "发送请求，设置参数: paJid = " + paJid);

		// With the three-argument constructor endTime is null, so no endTime field is posted at
		// all.
		if (!TextUtils.isEmpty(endTime)) {
			listPara.add(new BasicNameValuePair("endTime", endTime));
			LogX.d(tag, "发送请求，设置参数: endTime = " + endTime);
		}

		listPara.add(new BasicNameValuePair("count", count));
		LogX.d(tag, "发送请求，设置参数: count = " + count);
		listPara.add(new BasicNameValuePair("userJid", userJid));
		LogX.d(tag, "发送请求，设置参数: userJid = " + userJid);

		return listPara;
	}

	@Override
	protected String setServerUrl() {
		LogX.d(tag, "发送请求，请求的网址为:"+ServerInterface.GET_HIS_PUB_MSG);
		return ServerInterface.GET_HIS_PUB_MSG;
	}
}
