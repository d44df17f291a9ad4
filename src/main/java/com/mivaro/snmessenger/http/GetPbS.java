/*
 * Fetches the bulletin list for one chat room as MeetingPublish objects. The constructor stores
 * the room id, setParameters sends it as "roomId", and getResponseData requests the FIND_PBS URL
 * through HttpTemplate.getResponse. getPbList passes the raw JSON to parseResult, which builds one
 * MeetingPublish per entry of "data", but only when "code" is 0.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.database.operation.OperationMembers;
import com.mivaro.snmessenger.meetingInfo.MeetingPublish;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPbS extends HttpTemplate {
	private static final String TAG = "GetPBS";

	/**
	 * Room id sent as the "roomId" request parameter; it is set once in the constructor and never
	 * changed.
	 */
	private String roomId;

	public GetPbS(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Returns a new list in every normal path, so a nonzero code or an empty "data" array gives an
	 * empty list, not null; org.json getInt, getString and getJSONArray throw JSONException when a
	 * key is missing.
	 */
	private List<MeetingPublish> parseResult(String jsonResult)
			throws JSONException {
		List<MeetingPublish> meetingPublishList = new ArrayList<MeetingPublish>();
		JSONObject jsonobject = new JSONObject(jsonResult);
		int errorcode = jsonobject.getInt("code");
		if (LogX.isLoggable())
			LogX.d("接口调用结果:" + errorcode);
		if (errorcode == 0) {
			JSONArray meetingPublishArray = jsonobject
					.getJSONArray("data");
			if (meetingPublishArray.length() != 0){
				
				for (int i = 0; i < meetingPublishArray.length(); i++) {
					JSONObject meetingPublishJo = meetingPublishArray
							.getJSONObject(i);
					String serverMsgId = meetingPublishJo
							.getString("nid");
					
					String senderJid = meetingPublishJo
							.getString("from");					
					String chatRoomJid = meetingPublishJo.getString("roomid");
					try {
						// Domain suffixes are appended to the room id and the sender id to form
						// full JIDs for the member-name lookup; if the lookup throws, senderJid
						// keeps the raw "from" value.
						senderJid = OperationMembers.getOperationMembersInstance(SnApp.getAppContext()).getNameOfMember(chatRoomJid+"@conference.imserver.example", senderJid+"@imserver.example");
					} catch (Exception e) {
						if (LogX.isLoggable()) {
							LogX.d("GET_PBS",e.toString());
						}
					}
					
					
					String updateTime = meetingPublishJo
							.getString("updatetime");
					
					long serverTimeStamp = MessageData.convertGmtTimesamp(updateTime);

					// A zero timestamp from "updatetime" makes the code use "createtime" instead.
					if (serverTimeStamp == 0) {
						String createTime = meetingPublishJo
								.getString("createtime");
						serverTimeStamp = MessageData.convertGmtTimesamp(createTime);
					}
					
					
					String contentStr = meetingPublishJo
							.getString("content");
					// The "content" field is itself a JSON string, so it is parsed a second time;
					// the inner object gives the message body and the subject.
					JSONObject content = new JSONObject(contentStr);
					String messageContent = content
							.getString("content");
					String msgSubject = content
							.getString("subject");
					MeetingPublish meetingPublish = new MeetingPublish(
							serverMsgId, serverTimeStamp, msgSubject,
							messageContent, senderJid);
					meetingPublishList.add(meetingPublish);
				}
			}else {
				return meetingPublishList;
			}
		}else {
			if (LogX.isLoggable()) {
				LogX.d("接口调用结果:" + errorcode);
			}
		}
		return meetingPublishList;
	}

	/**
	 * Returns null when the response is null or when parsing throws; otherwise it returns
	 * parseResult's list, which may be empty.
	 */
	public List<MeetingPublish> getPbList() {
		List<MeetingPublish> meetingPublishList = null;
		List<MeetingPublish> meetingpublish = new ArrayList<MeetingPublish>();
		String resultString = null;
		try {
			resultString = getResponseData();
			if (resultString == null) {
				LogX.w(TAG, "获取公告列表失败");
			} else {
				meetingPublishList = parseResult(resultString);
				if (meetingPublishList == null) {
					LogX.w(TAG, "获取公告列表失败");
				}
			}
		} catch (Exception e) {
			LogX.e(TAG, "获取公告列表失败", e);
			return meetingPublishList;
		}

		return meetingPublishList;
	}

	/**
	 * Every exception from the request is logged and turns into a null return, which getPbList
	 * checks for.
	 */
	public String getResponseData() {
		String jsonResult = null;
		try {
			jsonResult = getResponse(getServerUrl());

			if (LogX.isLoggable()) {
				LogX.d(TAG, " responseData:" + jsonResult);
			}
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (Exception e) {
			LogX.e(TAG, "" + e.toString(), e);
		}

		return jsonResult;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.FIND_PBS;
	}

	/**
	 * The request carries a single parameter, the room id given to the constructor.
	 */
	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("roomId", roomId));

		return params;
	}

}
