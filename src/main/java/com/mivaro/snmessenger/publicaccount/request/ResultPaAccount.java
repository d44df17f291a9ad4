/*
 * Searches public accounts by name, one page at a time. The constructor takes the user JID, the
 * name to search, the rows per page and the page number, all posted as strings to FIND_PAACCOUNT.
 * getResult parses the reply's code, desc, total count and data array. It builds one PaEntity per
 * element with jid, id, name, desc, photo, type, sub type, subscriber and subscription. getCount
 * reflects a server value only after getResult has parsed a reply.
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
 * @Title: ResultPaAccount.java
 * @Description: 
 * (查询公众帐号)
 * */
public class ResultPaAccount extends Result<List<PaEntity>> {
	private final String tag = ResultPaAccount.class.getName();
	private final String accName;// 公众号名称
	private final String userJid;// 当前用户JID
	private final String pageRows;// 每页行数
	/**
	 * Stays -1 until a reply containing a count field has been parsed, so -1 means no count has
	 * been read yet.
	 */
	private int count = -1;// 查询结果总数
	private final String toPage;// 页码

	public ResultPaAccount(String userJid, String accName, String pageRows,
			String toPage) {
		super();
		this.userJid = userJid;
		this.accName = accName;
		this.pageRows = pageRows;
		this.toPage = toPage;
	}

	public int getCount() {
		return count;
	}

	@Override
	public List<PaEntity> getResult() {
		String jsonString = getStringOfJSON();
		List<PaEntity> list;
		if (TextUtils.isEmpty(jsonString)) {
			list = null;
		} else {
			// The list is created once and kept, so a second getResult on the same instance adds
			// the new page after the previous one.
			if (data == null) {
				data = new ArrayList<PaEntity>();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
				code = jsonObject.getInt("code");
				desc = jsonObject.getString("desc");
				// The count is read before the array. If the count field is missing, the
				// JSONException skips the loop, so no new entries are added and count keeps its
				// previous value.
				count = jsonObject.getInt("count");

				JSONArray jsonArray = jsonObject.getJSONArray("data");
				JSONObject obj = null;
				PaEntity pa = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					obj = (JSONObject) jsonArray.get(i);
					// 拼凑公帐对象

					pa = new PaEntity();
					pa.setJid(JsonUtil.getStringFormatted1(obj, "jid"));// jid
					// The integer id becomes a string by concatenation; for example, 42 becomes
					// "42".
					pa.setId(JsonUtil.getInt(obj, "id")+"");// id
					pa.setName(JsonUtil.getStringFormatted1(obj, // 名称
							"name"));
					pa.setDesc(JsonUtil.getStringFormatted1(obj, "desc"));// 简介
					pa.setPhoto(JsonUtil.getStringFormatted1(obj, "photo"));// 头像
					pa.setType(JsonUtil.getInt(obj, "type"));// 账号类型
					pa.setSubType(JsonUtil.getInt(obj, "sub_type"));

					pa.setSubscriber(JsonUtil.getInt(obj, "subscriber"));
					pa.setSubscription(JsonUtil.getStringFormatted1(obj, "subscription"));
					
					data.add(pa);
				}
			} catch (JSONException e) {
				LogX.e(tag, "" + e.toString());
			}
			list = data;
		}
		return list;
	}

	@Override
	protected List<NameValuePair> setPostParameters() {
		List<NameValuePair> listPara = new ArrayList<NameValuePair>();
		listPara.add(new BasicNameValuePair("accName", accName));
		LogX.d(tag, "发送请求，设置参数: accName = " + accName);
		listPara.add(new BasicNameValuePair("userJid", userJid));
		LogX.d(tag, "发送请求，设置参数: userJid = " + userJid);
		listPara.add(new BasicNameValuePair("pageRows", pageRows));
		LogX.d(tag, "发送请求，设置参数: pageRows = " + pageRows);
		listPara.add(new BasicNameValuePair("toPage", toPage));
		LogX.d(tag, "发送请求，设置参数: toPage = " + toPage);

		return listPara;
	}

	@Override
	protected String setServerUrl() {
		LogX.d(tag, "发送请求，请求的网址为:" + ServerInterface.FIND_PAACCOUNT);
		return ServerInterface.FIND_PAACCOUNT;
	}
}
