/*
 * Deletes chosen messages from the server-side history of one chat session. The constructor stores
 * the chat kind, the peer or room jid and the packet ids. setParameters builds the session id and
 * an underscore-joined id list. getResult treats an HTTP OK with code 0 as success.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMessageById extends HttpTemplate {
	
	private static final String TAG = DeleteMessageById.class.getSimpleName();
	
	private List<String> mPacketIDs;
	
	private String mJidWith;
	
	private boolean mIsGroupChat;
	
	public DeleteMessageById(boolean isGroupChat, String withJid, List<String> packetIDs){
		this.mIsGroupChat = isGroupChat;
		this.mJidWith = withJid;
		this.mPacketIDs = packetIDs;
	}

	private boolean parseResult(String result) throws JSONException {
		JSONObject resultObj = new JSONObject(result);
		// Reads the code through JsonUtil.getInt; any value other than 0 is logged and returned as
		// false.
		int code = JsonUtil.getInt(resultObj, "code");
		if(code != 0) {
			LogX.w(TAG, "Error return code is not 0 --");
			return false;
		}
		return true;
	}
	
	/**
	 * False also covers a non-OK HTTP status and every exception, since the final catch takes any
	 * Exception.
	 */
	public boolean getResult() {
		boolean deleteSucc = false;
		try {
			String responseData = getResponse(getServerUrl());
			if (getStatusCode() == HttpStatus.SC_OK) {
				deleteSucc = parseResult(responseData);
			}
		} catch (RemoteException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (NullPointerException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (ClientProtocolException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (JSONException e) {
			LogX.w(TAG, "" + e.toString());
		} catch (Exception e) {
		    LogX.w(TAG, "" + e.toString());
		}
		return deleteSucc;
	}
	
	@Override
	protected String getServerUrl() {
		return ServerInterface.DELETE_HISTORY_SESSION_BY_ID;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		if(mIsGroupChat) {// 群聊
			parameters.add(new BasicNameValuePair("type", "1"));
			parameters.add(new BasicNameValuePair("sessionId", mJidWith));
		} else {// 单聊
			// A one-to-one session id is the current user's node, then an underscore, then the
			// peer's node, in that order: nodes "me" and "you" give "me_you".
			String myJid = UserUtils.currentUserJID();
			parameters.add(new BasicNameValuePair("type", "0"));   // 0-单聊; 1-群聊
			parameters.add(new BasicNameValuePair("sessionId", MessageData.parseJidNode(myJid) + "_" + MessageData.parseJidNode(mJidWith)));
		}

		// The separator is added before every id except the first, so ["p1","p2","p3"] yields
		// "p1_p2_p3". An empty list sends an empty msgIds, and a null list throws
		// NullPointerException here.
		StringBuilder ids = new StringBuilder();
		for(String packetID : mPacketIDs){
		    if(ids.length() > 0){
		        ids.append('_');
		    }
		    ids.append(packetID);
		}
		parameters.add(new BasicNameValuePair("msgIds", ids.toString()));
		return parameters;
	}

}
