/*
 * Cancels a praise on a status for a user by calling the cancel-praise address with the status id
 * and the user's parsed name. It returns true only when the JSON answer carries code 0. The
 * constructor fixes both values in final fields, so each instance stands for one request.
 * cancelPraise runs that request and turns every listed failure into a logged false.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelPraiseDynamicState extends HttpTemplate {
	private final String tag = "CancelPraiseDynamicState";
	private final String mStatusId;
	private final String mUid;
	
	public CancelPraiseDynamicState(String statusId, String uid) {
		mStatusId = statusId;
		mUid = StringUtils.parseName(uid);
	}
	/**
	 * Code 0 is the sole success value.
	 */
	private boolean parseResult(String response) throws JSONException {
		boolean cancelPraiseSuccess = false;
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.getInt("code");
		// Code 490 shows a permission-denied toast, through the main looper, and still returns
		// false.
		if (code == 490) {
			toastOnMainLooper(R.string.funcion_permission_denied);
		}
		cancelPraiseSuccess = code == 0 ? true : false;
		return cancelPraiseSuccess;
	}

	public boolean cancelPraise() {
		boolean cancelPraiseSuccess = false;
		// Request or parsing failures of the caught types are logged under tag and reported as
		// false, so callers never see these exceptions.
		try {
			String response = getResponse(getServerUrl());
			cancelPraiseSuccess = parseResult(response);
		} catch (RemoteException e) {
			LogX.e(tag, e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(tag, e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(tag, e.toString(), e);
		} catch (IOException e) {
			LogX.e(tag, e.toString(), e);
		} catch (JSONException e) {
			LogX.e(tag, e.toString(), e);
		} 
		return cancelPraiseSuccess;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.CANCEL_PRAISE;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("statusId", mStatusId));
		params.add(new BasicNameValuePair("praiseUid", mUid));
		return params;
	}
}
