/*
 * Deletes one comment of a status by posting cmtId, uid and statusId to the delete-comment
 * endpoint. deleteComment fetches the response, and parseResult reduces it to a boolean. Every
 * caught failure is logged and reported as false.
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

public class DeleteComment extends HttpTemplate {
	private final String mUid;
	private final String mStatusId;
	private final String mCommentId;
	private final String tag = "DeleteComment";
	
	public DeleteComment(String statusId, String uid, String commentId) {
		// parseName is applied to the uid unconditionally, whether or not it contains '@', unlike
		// the comment request.
		this.mUid = StringUtils.parseName(uid);
		this.mStatusId = statusId;
		this.mCommentId = commentId;
	}

	private boolean parseResult(String result) throws JSONException {
		boolean deleteSucc = false;
		JSONObject resultJson = new JSONObject(result);
		int code = resultJson.getInt("code");
		// Only code 0 counts as success. Code 490 also posts the permission-denied toast through
		// toastOnMainLooper, and any other code simply returns false.
		if(code==0) {
			deleteSucc = true;
		} else if(code == 490) {
			toastOnMainLooper(R.string.funcion_permission_denied);
		}
		return deleteSucc;
	}
	
	/**
	 * A null response skips parsing and leaves the result false.
	 */
	public boolean deleteComment() {
		boolean deteleSucc = false;
		try {
			String resultStr = getResponse(getServerUrl());
			if(resultStr != null) {
				deteleSucc = parseResult(resultStr);
			}
		} catch (RemoteException e) {
			LogX.e(tag, "" + e.toString(), e);
		} catch (NullPointerException e) {
			LogX.e(tag, "" + e.toString(), e);
		} catch (ClientProtocolException e) {
			LogX.e(tag, "" + e.toString(), e);
		} catch (IOException e) {
			LogX.e(tag, "" + e.toString(), e);
		} catch (JSONException e) {
			LogX.e(tag, "" + e.toString(), e);
		}
		return deteleSucc;
	}
	
	@Override
	protected String getServerUrl() {
		return ServerInterface.DELETE_COMMENT;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("cmtId", mCommentId));
		parameters.add(new BasicNameValuePair("uid", mUid));
		parameters.add(new BasicNameValuePair("statusId", mStatusId));
		return parameters;
	}

}
