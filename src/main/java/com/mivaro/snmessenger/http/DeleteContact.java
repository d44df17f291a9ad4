/*
 * Deletes a friend contact. The friend's node name is appended to the URL path rather than sent as
 * a parameter, which is why setParameters returns null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContact extends HttpTemplate {
	private String mFrdJid;
	private final String TAG = "DeleteContact";
	
	@Override
	protected String getServerUrl() {
		// jid为需要拼接到URL中的参数，特殊情况
		StringBuilder sb=new StringBuilder();
		sb.append(ServerInterface.DELETE_CONTACT).append("/").append(mFrdJid);
		return sb.toString();
	}

	@Override
	protected List<NameValuePair> setParameters() {
		return null;
	}

	private boolean parseResult(String result) throws JSONException{
		JSONObject resultJson = new JSONObject(result);
		int code = resultJson.getInt("code");
		return code == 0 ? true : false;
	}

	/**
	 * mFrdJid must be set before getResponse, because getServerUrl reads it; without it
	 * StringBuilder would append "null" to the path. Returns true only for code 0. Every caught
	 * exception is dropped without logging and yields false. This uses the three-argument
	 * getResponse, whose boolean flags are defined in HttpTemplate.
	 */
	public boolean deleteContact(String frdJid) {
		boolean deleteSucc = false;
		mFrdJid = StringUtils.parseName(frdJid);
		try {
			String resultStr = getResponse(getServerUrl(),true,true);
			if (resultStr != null) {
				deleteSucc = parseResult(resultStr);
			}
		} catch (RemoteException e) {
		} catch (NullPointerException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return deleteSucc;
	}

}
