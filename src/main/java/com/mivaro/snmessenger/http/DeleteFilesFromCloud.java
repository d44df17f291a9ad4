/*
 * Asks the cloud file service to delete several files and returns the ids it reports as deleted.
 * The constructor joins the ids into one comma-separated string, and setParameters sends that
 * string with the user id. getDeleteFilesResult checks the HTTP status, validates the body with
 * isOK, and extracts file.successList.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFilesFromCloud extends HttpTemplate {
	private final String TAG = DeleteFilesFromCloud.class.getSimpleName();
	private String mUserID;
	private String mFileIDs;

	public DeleteFilesFromCloud(String userID,List<String> fileIDs) {
		this.mUserID = userID;
		// The loop skips the last index and the last id is appended afterwards, so no trailing
		// comma is written: ["a","b","c"] becomes "a,b,c", and a single id gives just that id. A
		// null or empty list leaves mFileIDs null, and setParameters then omits csvFileIds.
		if(fileIDs != null && fileIDs.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < fileIDs.size(); i++) {
				if(i == fileIDs.size() - 1)  continue;
				String fileId = fileIDs.get(i);
				sb.append(fileId).append(',');
			}
			String lastFileID = fileIDs.get(fileIDs.size()-1);
			sb.append(lastFileID);
			mFileIDs = sb.toString();
		}
		LogX.d(TAG, "mFileIDs--> " + mFileIDs);
	}

	/**
	 * Returns an empty list, not null, when "file" or "successList" is missing, so an empty result
	 * means the server confirmed no ids.
	 */
	private List<String> parseResult(JSONObject result) throws JSONException {
		List<String> resultList = new ArrayList<String>();
		if(result.has("file")) {
			JSONObject fileJson = result.getJSONObject("file");
			if(fileJson.has("successList")) {
				JSONArray successList = fileJson.getJSONArray("successList");
				if(successList.length() > 0) {
					for(int i = 0; i < successList.length(); i++) {
						resultList.add(successList.getString(i));
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns null when the HTTP status is not OK, when isOK returns null, or on any exception. An
	 * empty list means the call went through but no ids were listed as deleted.
	 */
	public List<String> getDeleteFilesResult() {
		List<String> deleteFilesIDs = null;
		try {
			String responseData = getResponse(getServerUrl());
			if (getStatusCode() == HttpStatus.SC_OK) {
				LogX.d(TAG, "response--> " + responseData);
				JSONObject jsonObj = isOK(responseData);
				if(jsonObj != null) {
					deleteFilesIDs = parseResult(jsonObj);
				} else {
					LogX.w(TAG, " --error---code is wrong--");
				}
			}
		} catch (JSONException e) {
			LogX.e(TAG, "" + e.toString(), e);
		} catch (Exception ex) {
			LogX.e(TAG, "" + ex.toString(), ex);
		}
		return deleteFilesIDs;
	}

	@Override
	protected String getServerUrl() {
		LogX.d(TAG, "request--> " + ServerInterface.DELETE_PAN_FILE);
		return ServerInterface.DELETE_PAN_FILE;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Empty or null values are left out instead of being sent as blank parameters.
		if(!TextUtils.isEmpty(mUserID))
			parameters.add(new BasicNameValuePair("userId", this.mUserID));
		if(!TextUtils.isEmpty(mFileIDs))
			parameters.add(new BasicNameValuePair("csvFileIds", this.mFileIDs));
		return parameters;
	}

}
