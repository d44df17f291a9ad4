/*
 * Fetches one topic's details and a page of its status items, and turns the JSON reply into a
 * Topic. getTopic gets the reply for getServerUrl's address through the inherited getResponse,
 * then passes it to parseResult. Every failure is reported to a handler on the main looper, and
 * the caller gets null. A server-side error text is first stored in mErrorMessage and then sent as
 * a copy.
 */
package com.mivaro.snmessenger.friendcircle.request;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.friendcircle.ui.stateshow.DynamicStateItem;
import com.mivaro.snmessenger.http.GetDynamicStateList;
import com.mivaro.snmessenger.obj.MessageData;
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

/**
 * 获取话题详情<br>
 * 
 * @see GetDynamicStateList
 *
 */
public class GetTopic extends GetDynamicStateList {

	private final String mTopicId;

	private final String mSince;

	private final boolean mIsAfter;

	private final int mCountPerPage;

	private final int mPageIndex;

	private final int mNickNum;

	/**
	 * Bound to the main looper, so its messages are handled on the main thread whichever thread
	 * calls getTopic.
	 */
	private final GetTopicListHandler mHandler = new GetTopicListHandler(SnApp.getApplication().getMainLooper());

	/**
	 * Obtained once per instance with what left at 0, so the handler reads it as
	 * GET_DYNAMICSTATE_LIST_HAS_EXCEPTION. parseResult fills it and getTopic sends a copy of it.
	 */
	private final Message mErrorMessage = mHandler.obtainMessage();

	/***
	 * 构造
	 * @param topicId
	 * @param countPerPage
	 * @param pageIndex
	 * @param since
	 * @param isAfter
	 * @param nickNum
	 */
	public GetTopic(String topicId, int countPerPage, int pageIndex, String since, boolean isAfter, int nickNum) {
		mTopicId = topicId;
		mCountPerPage = countPerPage;
		mPageIndex = pageIndex;
		mSince = since;
		mIsAfter = isAfter;
		mNickNum = nickNum;
	}

	/***
	 * 简洁构造
	 * @param topicId
	 * @param since
	 * @param isAfter
	 * @param nickNum
	 */
	public GetTopic(String topicId, String since, boolean isAfter, int nickNum) {
		// Uses 20 items per page and page 1. For example, GetTopic("12", "", true, 3) sends
		// count=20, page=1 and nickNum=3, and sends no sinceTime or order because since is empty.
		this(topicId, 20, 1, since, isAfter, nickNum);
	}


	public static String parseJidNode(final String xmppAccount) {
		return MessageData.parseJidNode(xmppAccount);
	}

	/**
	 * Returns null when the reply's code is not 0, after storing desc under "msg" in
	 * mErrorMessage. For example, {"code":5,"desc":"x"} leaves msg=x and returns null. A missing
	 * code, desc, data or statusesCount throws JSONException.
	 */
	private Topic parseResult(final String result) throws JSONException {

		JSONObject res = new JSONObject(result);

		int code = res.getInt("code");
		if (code != 0) {
			String desc = res.getString("desc");
			Bundle bundle = new Bundle();
			bundle.putString("msg", desc);
			mErrorMessage.setData(bundle);
			return null;
		} else {
			JSONObject j = res.getJSONObject("data");
			LogX.d("MESSAGE", j.toString());
			Topic topic = new Topic();
			topic.setTopicId(JsonUtil.getInt(j, "topicId"));
			topic.setTopicName(JsonUtil.getStringFormatted2(j, "topicName"));
			topic.setTopicDescription(JsonUtil.getStringFormatted2(j, "topicDesc"));
			topic.setTopicPicture(JsonUtil.getStringFormatted2(j, "topicPic"));
			topic.setTopicAvatar(JsonUtil.getStringFormatted2(j, "avatar"));
			// Read before the statuses check, so a reply without statusesCount fails even when it
			// has no statuses.
			int statusesCount = j.getInt("statusesCount");

			if (j.has("statuses")) {
				List<DynamicStateItem> dynamicStateList = new ArrayList<DynamicStateItem>();
				JSONArray dynamicStateArray = j.getJSONArray("statuses");
				for (int i = 0; i < dynamicStateArray.length(); i++) {
					JSONObject dynamicStateJson = (JSONObject) dynamicStateArray.get(i);
					dynamicStateList.add(parseDynamicStateItem(dynamicStateJson));
				}
				// An empty statuses array leaves the topic's list unset.
				if (!dynamicStateList.isEmpty()) {
					topic.setDynamicStateList(dynamicStateList, statusesCount);
				}
			}
			
			return topic;
		}
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_TOPIC_DYNAMIC_NEW;
	}

	/**
	 * Returns the parsed Topic, or null after sending one message to mHandler. It sends
	 * RESPONSE_NULL for a null or empty reply, a copy of mErrorMessage for a server error code,
	 * and HAS_EXCEPTION, after logging, for each caught exception.
	 */
	public Topic getTopic() {
		Topic topic = null;
		try {

			String url = getServerUrl();
			String s = getResponse(url);
			// 检测返回结果是否为空
			if (TextUtils.isEmpty(s)) {
				this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_RESPONSE_NULL);
			} else {
				topic = parseResult(s);
				if (topic == null) {
					// Sends a copy so that mErrorMessage itself is never queued. The copy keeps
					// what 0 and the "msg" bundle.
					mHandler.sendMessage(Message.obtain(mErrorMessage));
				}
			}
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
			this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_HAS_EXCEPTION);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
			this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_HAS_EXCEPTION);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
			this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_HAS_EXCEPTION);
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
			this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_HAS_EXCEPTION);
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
			this.mHandler.sendEmptyMessage(GetTopicListHandler.GET_DYNAMICSTATE_LIST_HAS_EXCEPTION);
		}
		return topic;
	}

	/**
	 * Builds the fields in this order: uid from the current user's JID, topicId, count, page,
	 * optional sinceTime and order, then nickNum.
	 */
	@Override
	protected List<NameValuePair> setParameters() {
		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 nameValuePairs.add(new BasicNameValuePair("uid", parseJidNode(UserUtils.currentUserJID())));
		 nameValuePairs.add(new BasicNameValuePair("topicId", mTopicId));
		 nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(mCountPerPage)));
		 nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(mPageIndex)));
		 // sinceTime and order are added together, and only when since is non-empty. order is
		 // "after" when isAfter is true, otherwise "before".
		 if (!TextUtils.isEmpty(mSince)) {
			 nameValuePairs.add(new BasicNameValuePair("sinceTime", String.valueOf(mSince)));
			 nameValuePairs.add(new BasicNameValuePair("order", mIsAfter ? "after": "before"));
		 }
		 nameValuePairs.add(new BasicNameValuePair("nickNum", String.valueOf(mNickNum)));
		 return nameValuePairs;
	}
}
