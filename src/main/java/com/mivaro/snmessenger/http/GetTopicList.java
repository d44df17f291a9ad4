/*
 * Fetches the current user's topic list with one POST and turns the JSON reply into Topic objects,
 * reporting each failure to a main-looper handler instead of throwing. getTopicList drives the
 * flow: the inherited getResponse builds the request from setParameters, and parseResult reads the
 * reply. On a nonzero server code, parseResult fills the shared mErrorMessage template, which
 * getTopicList then sends as a copy.
 */
package com.mivaro.snmessenger.http;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.request.GetTopic;
import com.mivaro.snmessenger.friendcircle.request.GetTopicListHandler;
import com.mivaro.snmessenger.obj.Topic;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicList extends HttpTemplate {

	/**
	 * Bound to the main looper, so its messages are handled on the main thread whatever thread
	 * calls getTopicList.
	 */
	private final GetTopicListHandler mHandler = new GetTopicListHandler(
			SnApp.getApplication().getMainLooper());
	/**
	 * Template for server errors: obtainMessage() leaves what at 0, parseResult adds the "msg"
	 * bundle, and getTopicList sends a Message.obtain copy rather than this instance.
	 */
	private final Message mErrorMessage = mHandler.obtainMessage();

	public GetTopicList() {

	}

	public class GetTopicListResult {
		private List<Topic> mList;

		public GetTopicListResult(List lstComment) {
			this.mList = lstComment;
		}

		public List<Topic> getDynamicStateList() {
			return mList;
		}

		public void setDynamicStateList(List<Topic> dynamicStateList) {
			this.mList = dynamicStateList;
		}

	}

	/**
	 * Returns null, with "desc" stored for getTopicList to send, when "code" is nonzero. Otherwise
	 * it returns a result whose list is empty if "data" has no "topic" array. A missing "code",
	 * "desc" or "data" throws JSONException.
	 */
	private GetTopicListResult parseResult(String response)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.getInt("code");
		if (code != 0) {
			String desc = jsonObject.getString("desc");
			Bundle bundle = new Bundle();
			bundle.putString("msg", desc);
			mErrorMessage.setData(bundle);
			// Code 490 also shows a toast, on top of the error message, through the main looper.
			if(code == FUNCION_PERMISSION_DENIED){
                toastOnMainLooper(R.string.funcion_permission_denied);
            }
			return null;
		}

		JSONObject object = jsonObject.getJSONObject("data");
		LogX.d("MESSAGE", object.toString());
		List<Topic> mList = new ArrayList<Topic>();
		if (object.has("topic")) {
			JSONArray itemArray = object.getJSONArray("topic");
			// Each element must be a JSON object; topics keep the server's order.
			for (int i = 0; i < itemArray.length(); i++) {
				JSONObject member = (JSONObject) itemArray.get(i);
				Topic topic = parseTopic(member);
				mList.add(topic);
			}
		}

		GetTopicListResult result = new GetTopicListResult(mList);
		return result;
	}

	private Topic parseTopic(JSONObject member) {
		int id = JsonUtil.getInt(member, "id");
		String name = JsonUtil.getStringFormatted2(member, "name");
		return new Topic(id, name);
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_TOPIC_LIST;
	}

	/**
	 * Signals on mHandler by what value: 2 for a null or empty body, which also covers getResponse
	 * skipping the request when not logged in, a failed execute, or the passport-expired branch.
	 * It sends 0 with the "msg" bundle for a nonzero server code, and 0 without data for each
	 * caught exception. Null is returned in all of these cases.
	 */
	public GetTopicListResult getTopicList() {
		GetTopicListResult topicList = null;
		try {
			String response = getResponse(getServerUrl());
			if (TextUtils.isEmpty(response)) {
				mHandler.sendEmptyMessage(2);
			} else {
				topicList = parseResult(response);
				if (topicList == null) {
					mHandler.sendMessage(Message.obtain(mErrorMessage));
				}
			}
		} catch (RemoteException e) {
			LogX.e(TAG, e.toString()+"", e);
			mHandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			LogX.e(TAG, e.toString()+"", e);
			mHandler.sendEmptyMessage(0);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, e.toString()+"", e);
			mHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			LogX.e(TAG, e.toString()+"", e);
			mHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			LogX.e(TAG, e.toString()+"", e);
			mHandler.sendEmptyMessage(0);
		}
		return topicList;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		// Sent as the only POST field; HttpTemplate.getResponse calls this while building the
		// request.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("uid",
				GetTopic.parseJidNode(UserUtils.currentUserJID())));
		return postParams;
	}
}
