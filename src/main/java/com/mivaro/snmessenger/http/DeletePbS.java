/*
 * Deletes announcements in a room by posting nids and roomId. getResponseData fetches the raw
 * body, and deletePb parses it, returning true only for code 0.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletePbS extends HttpTemplate {
	private static final String TAG = "DeletePBS";
	private String roomId;
	private String nid;

	public DeletePbS(String roomId, String nid) {
		this.roomId = roomId;
		this.nid = nid;
	}

	private boolean parseResult(String result) throws JSONException {
		JSONObject resultJson = new JSONObject(result);
		int code = resultJson.getInt("code");
		boolean retFlag = false;
		// When logging is enabled, a nonzero code is logged twice: once here and again in the else
		// branch.
		if (LogX.isLoggable()) {
			LogX.d("接口调用结果:" + code);
		}
		if (code == 0) {
			retFlag = true;
		} else {
			if (LogX.isLoggable()) {
				LogX.d("接口调用结果:" + code);
			}
		}
		return retFlag;
	}

	public boolean deletePb() {
		// The request runs before the try block, but getResponseData catches its own exceptions
		// and returns null. A null is logged as a failed deletion and returns false, and a JSON
		// error in parseResult is caught below and also returns false.
		String responseData = getResponseData();
		boolean flag = false;
		try {
			if (responseData == null) {
				LogX.w(TAG, "删除公告失败");
			} else {
				flag = parseResult(responseData);
			}
		} catch (Exception e) {
			LogX.e(TAG, "删除公告失败", e);
		}
		return flag;
	}

	/**
	 * Public so callers can read the unparsed body. It returns null when there is no response or a
	 * caught exception occurs.
	 */
	public String getResponseData() {
		String responseData = null;
		try {
			String resultStr = getResponse(getServerUrl());
			if (LogX.isLoggable()) {
				LogX.d(TAG, "Detail responseData:" + resultStr);
			}
			if (resultStr != null) {
				responseData = resultStr;
			}
		} catch (RemoteException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (Exception ex) {
			LogX.e(TAG, "" + ex.toString(), ex);
		}
		return responseData;
	}

	@Override
	protected String getServerUrl() {
		return ServerInterface.DELETE_PBS;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("nids", nid));
		parameters.add(new BasicNameValuePair("roomId", roomId));
		return parameters;
	}
}
