/*
 * Requests the server's list for client type 1 and flattens the reply into a list of id strings.
 * Callers fetch the raw body with getResponseData, then hand it to getMsgNotifyList, which merges
 * the uid and roomId arrays into one list.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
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

public class GetMsgNotifyHttp extends HttpTemplate{

	public static String RESPONSDATA = "responseData";
	
	
	/**
	 * Returns the raw body. It returns null when getResponse returns null or throws one of the
	 * caught exceptions.
	 */
	public String getResponseData(){
		String responString = null;
		try {
			String response = getResponse(getServerUrl());
		
			if(null != response){
				responString = response;
			}
			return responString;
			
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(TAG, "" + e.toString(), e);
		}
		return responString;
	}
	
	/**
	 * Returns null for a null body or malformed JSON, but an empty list when the server code is 1
	 * or 2.
	 */
	public List<String> getMsgNotifyList(String responseData){
		List<String> msgNotifyList = null;
		if(null != responseData){
		try {
			msgNotifyList = parseResult(responseData);
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
		}
		}
		return msgNotifyList;
	}
	
	/**
	 * 通过JSONObject解析返回数据
	 * @throws JSONException 
	 */
	private List<String> parseResult(String responseData) throws JSONException{
		List<String> msgNotifyList = new ArrayList<String>();
		JSONObject jsonRoot = new JSONObject(responseData);
		// Any code other than 1 or 2 is treated as success and needs a data object; without one, a
		// JSONException is thrown.
		int code = jsonRoot.getInt("code");
		if(code == 1||code == 2){
			return msgNotifyList;
		}
		JSONObject data = jsonRoot.getJSONObject("data");
		// Uid entries come first and roomId entries follow, in one list; uid [a,b] with roomId [r]
		// gives [a, b, r]. Either array may be absent.
		if(data.has("uid")){
			JSONArray uidArray = data.getJSONArray("uid");
			for(int i=0; i<uidArray.length(); i++){
				msgNotifyList.add(uidArray.getString(i));
			}
		}
		if(data.has("roomId")){
			JSONArray roomIdArray = data.getJSONArray("roomId");
			for(int i=0; i<roomIdArray.length(); i++){
				msgNotifyList.add(roomIdArray.getString(i));
			}
		}
		
		return msgNotifyList;
	}
	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientType", "1"));
		return params;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.GET_SHIELD_MEMBERS;
	}
	

}
