/*
 * Sends a request to add a contact with a remark and reports whether the server's JSON answer
 * carries code 0. addContact stores the friend's name and remark in fields. setParameters reads
 * those fields to build the rostername and rosternick pairs for the create-contact address.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContact extends HttpTemplate {

	private String mFrdJid;
	private String mFrdRemark;

	/**
	 * Any code other than 0 counts as failure, and a missing code key throws JSONException.
	 */
	private boolean parseResult(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.getInt("code");
		return code == 0 ? true : false;
	}

	public boolean addContact(String jid, String remark) {
		boolean isAddContactSuccess = false;
		// Smack's parseName keeps only the part before '@', so "user@host/res" is sent as "user".
		mFrdJid = StringUtils.parseName(jid);
		mFrdRemark = remark;
		try {
			String response = getResponse(getServerUrl());
			// A null response, and every caught exception, leaves the result false with nothing
			// logged.
			if (response != null) {
				isAddContactSuccess = parseResult(response);
			}
		} catch (RemoteException e) {
		} catch (ClientProtocolException e) {
		} catch (NullPointerException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return isAddContactSuccess;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.CREATE_CONTACT;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("rostername", mFrdJid));
		params.add(new BasicNameValuePair("rosternick", mFrdRemark));
		return params;
	}
}
