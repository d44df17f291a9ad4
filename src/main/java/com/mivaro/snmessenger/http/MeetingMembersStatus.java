/*
 * Fetches which members of a chat room are online and on which platforms. getServerUrl appends the
 * room JID's name part to the status URL, and getResponseData sends it as a GET with no
 * parameters. The reply is parsed into a map from member node to OnlineStatus. The static isOnline
 * then looks members up in such a map, treating service accounts as online while logged in.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.contacts.SpecialContacts;
import com.mivaro.snmessenger.friends.FriendsStatus.OnlineStatus;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// http请求一个会议室成员的在线状态
public class MeetingMembersStatus extends HttpTemplate {
	private static final String TAG = MeetingMembersStatus.class.getSimpleName();

	private String mRoomJID;

	public MeetingMembersStatus(String roomJid) {
		mRoomJID = roomJid;
		LogX.d(TAG, "roomJid--->" + roomJid);
	}

	/**
	 * 快速的判断某个JID是否在线
	 * 
	 * @param onLineHashMap
	 *            获取的polling线程中保持的HashMap（与服务器交互一次的数据）
	 * @param memberJid
	 *            如果是服务号JID，登录成功时直接返回在线
	 * @return 该JID的在线状态，未找到时为OFFLINE
	 */
	public static OnlineStatus isOnline(HashMap<String, OnlineStatus> onLineHashMap, String memberJid) {
		// JIDs starting with BEAN_JID_NODE skip the map and are ONLINE only while login is OK.
		// Otherwise a null or empty map, or a node not in it, gives OFFLINE; the lookup key is the
		// node from MessageData.parseJidNode.
		OnlineStatus mStatus = OnlineStatus.OFFLINE;

		// 服务号应该一直在线
		if (memberJid != null && memberJid.startsWith(SpecialContacts.BEAN_JID_NODE)) {
			if (SnApp.getApplication().isLoginOK()) {
				mStatus = OnlineStatus.ONLINE;
			}
		} else if (onLineHashMap == null || onLineHashMap.isEmpty()) {
			mStatus = OnlineStatus.OFFLINE;
		} else {// 普通的JID节点，判断服务器返回的HashMap
			OnlineStatus onlineStatus = onLineHashMap.get(MessageData.parseJidNode(memberJid));
			if (onlineStatus == null) {
				mStatus = OnlineStatus.OFFLINE;
			} else {
				mStatus = onlineStatus;
			}
		}
		return mStatus;
	}

	private HashMap<String, OnlineStatus> parseResponse(String response) throws JSONException {
		HashMap<String, OnlineStatus> onlineMembers = null;
		JSONObject jsonObject = new JSONObject(response);
		int code = JsonUtil.getInt(jsonObject, "code");

		// Any code other than 0 returns null. With code 0 the online array must be present, or a
		// JSONException reaches the caller.
		if (code == 0) {
			JSONArray jsonArray = jsonObject.getJSONArray("online");

			JSONArray jsonPlatformsArray = null;
			if (jsonObject.has("platforms")) {
				jsonPlatformsArray = jsonObject.getJSONArray("platforms");
			}

			onlineMembers = new HashMap<String, OnlineStatus>();

			int jsonArrayLength = jsonArray.length();
			for (int i = 0; i < jsonArrayLength; i++) {
				String item = jsonArray.getString(i).trim();
				// Blank entries are skipped, but i still advances, so platforms stays matched to
				// online by position.
				if (!TextUtils.isEmpty(item)) {
					OnlineStatus onlineStatus = OnlineStatus.ONLINE;

					if (jsonPlatformsArray != null) {
						// Platform codes 1 to 5 pick a status, for example 3 gives PC_AND_ANDROID;
						// any other code keeps ONLINE. A platforms array shorter than online
						// throws JSONException.
						switch (jsonPlatformsArray.getInt(i)) {
						case 1:
							onlineStatus = OnlineStatus.PC_ONLY;
							break;
						case 2:
							onlineStatus = OnlineStatus.ANDROID_ONLY;
							break;
						case 3:
							onlineStatus = OnlineStatus.PC_AND_ANDROID;
							break;
						case 4:
							onlineStatus = OnlineStatus.IPHONE_ONLY;
							break;
						case 5:
							onlineStatus = OnlineStatus.PC_AND_IPHONE;
							break;
						}
					}
					// A repeated member overwrites its earlier entry.
					onlineMembers.put(item, onlineStatus);
				}
			}
		}
		return onlineMembers;
	}

	public HashMap<String, OnlineStatus> getResponseData() {
		HashMap<String, OnlineStatus> onlineMembers = null;
		try {
			// Uses the inherited GET call rather than getResponse. A non-200 status or any caught
			// failure leaves null.
			String response = getHttpGetResponse(getServerUrl());
			if (getStatusCode() == HttpStatus.SC_OK) {
				LogX.d(TAG, "response--->" + response);
				// 解析json
				onlineMembers = parseResponse(response);
			}
		} catch (RemoteException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (NullPointerException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (ClientProtocolException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (Exception e) {
			LogX.w(TAG, "" + e.toString());
		}
		return onlineMembers;
	}

	@Override
	protected String getServerUrl() {
		// The room JID is reduced to what StringUtils.parseName returns and appended directly to
		// the base URL.
		StringBuilder stb = new StringBuilder(String.valueOf(ServerInterface.URL_GET_MEMBER_ONLINE_STATUS));
		stb.append(StringUtils.parseName(mRoomJID));
		return stb.toString();
	}

	@Override
	protected List<NameValuePair> setParameters() {
		// No parameters are sent; the room is identified only by the URL.
		return null;
	}

}
