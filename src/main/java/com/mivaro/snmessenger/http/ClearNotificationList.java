/*
 * Asks the server to clear the notices of one user and reports success when the JSON answer has
 * code 0. Alongside the boolean, isSuccessful posts an empty message to its own
 * ClearNotificationHandler. It posts what 2 when no response comes back and what 0 when a caught
 * exception occurs. A parsed answer posts nothing, whether its code is 0 or not.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.friendcircle.request.ClearNotificationHandler;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearNotificationList extends HttpTemplate {	
	
	private final String mUser;
	/**
	 * Each instance creates its own handler, so each request posts only to that handler.
	 */
	private final ClearNotificationHandler mHandler = new ClearNotificationHandler();
	
	public ClearNotificationList(String user) {
		mUser = user;
	}

	/**
	 * Codes other than 0 return false, and a missing code key throws JSONException.
	 */
	private boolean parseResult(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.getInt("code");
		return code == 0 ? true : false;
	}
	
	public boolean isSuccessful() {
		boolean isSearchSuccessful = false;
		try {
			String response = getResponse(getServerUrl());
			if (response == null) {
				mHandler.sendEmptyMessage(2);
			} else {
				isSearchSuccessful = parseResult(response);
			}
		} catch (RemoteException e) {
			LogX.e(TAG, e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			LogX.e(TAG, e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			LogX.e(TAG, e.toString(), e);
			mHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			LogX.e(TAG, e.toString(), e);
			mHandler.sendEmptyMessage(0);	
		} 
		return isSearchSuccessful;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.CLEAR_NOTICE;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mUser));
		// Logs the uid pair under the MESSAGE tag each time the parameters are built.
		LogX.d("MESSAGE", params.toString());
		return params;
	}
}
