/*
 * Refreshes the stored topic classifications from the server and returns the names held in the
 * local database. getTopicClassfiyList requests the class list with needTopic=false. parseResult
 * saves each id and name pair through OperationTopic when the code is 0, shows the
 * permission-denied toast for 490, and then reads back all classification text. The database is
 * read after any server outcome, so the caller gets cached names even when the request was refused
 * or the JSON was bad.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationTopic;
import com.mivaro.snmessenger.friendcircle.request.topic.TopicClassifyBean;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题分类请求
 * 
 */
public class TopicClassfiyRequest extends HttpTemplate {
	/**
	 * Reaches the final database read unless an exception other than JSONException is thrown; with
	 * code 0 the rows are written first, so the returned list already includes them.
	 */
	public List<String> parseResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				List<TopicClassifyBean> topics = new ArrayList<TopicClassifyBean>();
				JSONObject jsonObject2 = new JSONObject();
				JSONObject datajsonObject = jsonObject.getJSONObject("data");
				JSONArray array = datajsonObject.getJSONArray("classifyList");
				for (int i = 0; i < array.length(); i++) {
					jsonObject2 = (JSONObject) array.get(i);
					String name = jsonObject2.getString("name");
					String id = jsonObject2.getString("id");
					topics.add(new TopicClassifyBean(id, name));
				}
				OperationTopic.newInstance(SnApp.getAppContext()).updateInsertTopicClassify(topics);
			} else if (code == 490) {
				toastOnMainLooper(R.string.funcion_permission_denied);
			}
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.getMessage());
		}
		return OperationTopic.newInstance(SnApp.getAppContext()).getAllClassifyText();
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("needTopic", "false"));
		LogX.d("MESSAGE", result.toString());
		return result;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_CLASS_LIST;
	}

	public List<String> getTopicClassfiyList() {
		try {
			String responseData = getResponse(getServerUrl());
			List<String> list = parseResult(responseData);
			return list;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null comes back only when the request or parsing threw one of the caught exceptions,
		// which sets it apart from an empty database list.
		return null;
	}
}
