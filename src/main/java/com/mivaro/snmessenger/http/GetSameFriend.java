/*
 * Fetches recommended friends from the FRIEND_RECOMMEND URL and wraps them in a Result. getResult
 * skips the request when the application is not logged in. Otherwise it calls getResponse and, on
 * HTTP 200, passes the body to parseResponse, which turns each entry of the "contacts" array into
 * a SameFriendInfo. Request failures are logged, and the Result's list is then left at its
 * default.
 */
package com.mivaro.snmessenger.http;

import com.mivaro.imengine.entity.SameFriendInfo;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSameFriend extends HttpTemplate {

	private static final String TAG = "SameFriend";

	/**
	 * Holds the list produced by getResult; the list is null when the user is not logged in, when
	 * the status is not 200, when the request throws, or when no "contacts" array is found.
	 */
	public class Result {

		public Result() {
		}

		public List<SameFriendInfo> getSearchResults() {
			return mSameFriends;
		}

		public void setSearchResults(List<SameFriendInfo> results) {
			mSameFriends = results;
		}

		/**
		 * 存放查询到的好友
		 */
		private List<SameFriendInfo> mSameFriends;
	}

	@SuppressWarnings("unused")
	private List<SameFriendInfo> parseResponse(String responseData) {
		List<SameFriendInfo> sameFriendInfoList = null;

		JSONObject jo = null;
		try {
			jo = new JSONObject(responseData);
		} catch (JSONException e) {
			LogX.w(TAG, "error, parse Jsonobject 1");
		}

		JSONArray jsonArray = null;
		try {

			// An exception here, including the case where jo was not created above, is caught and
			// leaves jsonArray null.
			jsonArray = jo.getJSONArray("contacts");
		} catch (Exception e) {
			LogX.w(TAG, "error, parse Jsonobject 2");
		}
		if (jsonArray != null) {
			sameFriendInfoList = new ArrayList<SameFriendInfo>();
			int length = jsonArray.length();
			JSONObject jsonObj = null;
			for (int i = 0; i < length; i++) {

				try {
					jsonObj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					LogX.w(TAG, "error, parse Jsonobject 4" + " i--->" + i);
				}
				if (jsonObj != null) {
					String jid = JsonUtil.getStringFormatted1(jsonObj,
							"jid");
					String account = JsonUtil.getStringFormatted1(jsonObj,
							"account");
					String nickName = JsonUtil.getStringFormatted1(jsonObj,
							"nickname");
					String region = JsonUtil.getStringFormatted1(jsonObj,
							"region");
					String locality = JsonUtil.getStringFormatted1(jsonObj,
							"locality");
					String sex = JsonUtil.getStringFormatted1(jsonObj,
							"sex");
					String age = JsonUtil.getStringFormatted1(jsonObj,
							"age");
					String photo = JsonUtil.getStringFormatted1(jsonObj,
							"photo");
					int priority = JsonUtil.getInt(jsonObj,
							"priority");
					String sign = JsonUtil.getStringFormatted1(jsonObj,
							"sign");
					SameFriendInfo sameFriendInfo = new SameFriendInfo();
					sameFriendInfo.setJid(jid);
					sameFriendInfo.setAccount(account);
					sameFriendInfo.setNickname(nickName);
					sameFriendInfo.setRegion(region);
					sameFriendInfo.setLocality(locality);
					sameFriendInfo.setSex(sex);
					sameFriendInfo.setAge(age);
					sameFriendInfo.setRemotePhotoPath(photo);
					sameFriendInfo.setPriority(priority);
					sameFriendInfo.setSign(sign);
					sameFriendInfoList.add(sameFriendInfo);
				}
			}

		} else {
			LogX.w(TAG, "error, parse Jsonobject 3");
		}

		return sameFriendInfoList;
	}

	public Result getResult() {

		LogX.d(TAG, "GetSameFriend : enter");
		Result result = new Result();

		// The login check comes before any network call; logged-out callers get a Result with a
		// null list.
		if (!SnApp.getApplication().isLoginOK()) {
			result.setSearchResults(null);
		} else {
			try {

				// This returns the responseData in a JSON string
				String responseData = getResponse(getServerUrl());

				// A response with any other status is only logged, so the Result keeps its default
				// null list.
				if (getStatusCode() == 200) {

					LogX.d(TAG,"SearchSuningUser.getResult()---> responseData: "+responseData);
					result.setSearchResults(parseResponse(responseData));

				} else {
					LogX.w(TAG, "---return code isn't 200----");
				}
			} catch (ClientProtocolException e) {
				LogX.e(TAG, e.toString());
			} catch (IOException e) {
				LogX.e(TAG, e.toString());
			} catch (Exception e) {
				LogX.e(TAG, "" + e.toString());
			}
		}
		return result;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.FRIEND_RECOMMEND;
	}

	/**
	 * No request parameters are supplied for this query.
	 */
	@Override
	protected List<NameValuePair> setParameters() {
		return null;
	}

}
