/*
 * Deletes one dynamic-state item by posting uid and id, and returns the raw server code rather
 * than a boolean, so the caller interprets it.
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
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDynamicStateItem extends HttpTemplate {
	private final String mDid;
	private final String mUser;
	public DeleteDynamicStateItem(String user,String did) {
		// Smack's StringUtils.parseName reduces the JID to its node part, so "user@host/res"
		// becomes "user".
		this.mUser = StringUtils.parseName(user);
		mDid = did;	
	}
	
	private int parseResult(String result) throws JSONException{
		JSONObject resultJson=new JSONObject(result);
		int code = resultJson.getInt("code");
		return code;
	}

	public  int deleteDynamicState(){
		// -1 marks that no server code was obtained: a null response or any caught exception
		// leaves it unchanged.
		int code = -1;			
			try {
				String resultStr = getResponse(getServerUrl());
				if(resultStr != null) {
					code = parseResult(resultStr);
				}		
					
			} catch (RemoteException e) {
				LogX.e(TAG, "" + e.toString(), e);
			} catch (NullPointerException e) {
				LogX.e(TAG, "" + e.toString(), e);
			} catch (ClientProtocolException e) {
				LogX.e(TAG, "" + e.toString(), e);
			} catch (IOException e) {
				LogX.e(TAG, "" + e.toString(), e);
			} catch (JSONException e) {
				LogX.e(TAG, "" + e.toString(), e);
			}		
		return code;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.DELETE_DYNAMIC;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("uid", mUser));
		parameters.add(new BasicNameValuePair("id", mDid));
		// Logs the full parameter list, including the uid, under the MESSAGE tag on every request.
		LogX.d("MESSAGE", parameters.toString());
		return parameters;
	}

}
