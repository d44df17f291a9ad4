/*
 * Fetches one page of a user's cloud file listing and turns the JSON reply into PanListFileInfo
 * objects. Each constructor fixes one of three request modes: by file type, by folder, or keyword
 * search within an optional folder. The mode picks both the endpoint in getServerUrl and the extra
 * form fields in setParameters, which the HttpTemplate base uses when getDownloadCloudFiles calls
 * getResponse. After that call, getFileCount returns the total the reply reported.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.iq.pan.PanListFileInfo;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFileListFromCloud extends HttpTemplate {
	private final String TAG = GetFileListFromCloud.class.getSimpleName();
	/**
	 * Request modes stored in mMode. Only the constructors set mMode, so getServerUrl and
	 * setParameters always see one of these three values.
	 */
	private static final int DOWNLOAD_TYPE = 1;
	private static final int DOWNLOAD_DIRECTORY = 2;
	private static final int DOWNLOAD_KEY = 3;


	private String mUserID;
	private int mCount;
	private int mType;
	private int mPageIndex;
	private int mPageSize;
	private int mMode;
	private String mKey;
	private String mFolderID;

	public GetFileListFromCloud(String userID, String folderID, int pageIndex,
			int pageSize, String key) {
		// Delegating first fills in user, folder and paging and sets DOWNLOAD_DIRECTORY. The mode
		// is then overwritten, so the search keeps the folder as an optional filter.
		this(userID, folderID, pageIndex, pageSize);

		this.mKey = key;
		mMode = DOWNLOAD_KEY;

		LogX.d(TAG, "request---mUserID--->" + mUserID + "--DOWNLOAD_KEY--->"
				+ mKey);
	}
	
	public GetFileListFromCloud(String userID, String folderID, int pageIndex,
			int pageSize) {
		this.mUserID = userID;
		mFolderID = folderID;
		mPageIndex = pageIndex;
		mPageSize = pageSize;
		mMode = DOWNLOAD_DIRECTORY;

		LogX.d(TAG, "request---mUserID--->" + mUserID
				+ "--DOWNLOAD_DIRECTORY---");
	}

	public GetFileListFromCloud(String userID, int pageIndex, int pageSize,
			int type) {
		// Type mode leaves mFolderID and mKey null, so setParameters sends neither field.
		mUserID = userID;
		mType = type;
		mPageIndex = pageIndex;
		mPageSize = pageSize;
		mMode = DOWNLOAD_TYPE;

		LogX.d(TAG, "request---mUserID--->" + mUserID + "--DOWNLOAD_TYPE--->"
				+ mType);
	}

	/**
	 * Returns -1 when the reply has no count key, so a missing total can be told apart from zero
	 * files.
	 */
	private int parseCount(JSONObject jsonRoot) throws JSONException {
		int count = -1;
		if (jsonRoot.has("count")) {
			count = jsonRoot.getInt("count");
		}
		return count;
	}

	private PanListFileInfo parseItem(JSONObject jsonItem) {
		PanListFileInfo fileInfo = new PanListFileInfo();

		// The id is read as an int and stored as its decimal string; for example 42 becomes "42".
		fileInfo.setId("" +JsonUtil.getInt(jsonItem,"id"));
		fileInfo.setName(JsonUtil.getStringFormatted1(jsonItem,"name"));
		fileInfo.setFolder(JsonUtil.getBoolean(jsonItem, "isFolder"));
		fileInfo.setSize(JsonUtil.getStringFormatted1(jsonItem,"size"));
		fileInfo.setUpdateTime(JsonUtil.getStringFormatted1(jsonItem,"updateTime"));
		fileInfo.setPathName(JsonUtil.getStringFormatted1(jsonItem,"pathName"));
		fileInfo.setParentId(JsonUtil.getInt(jsonItem, "parentId"));
		fileInfo.setLogoUrl(JsonUtil.getStringFormatted1(jsonItem,"logoUrl"));
		fileInfo.setFileType(JsonUtil.getInt(jsonItem, "fileType"));
		fileInfo.setThumbnailUrl(JsonUtil.getStringFormatted1(jsonItem,"thumbnailUrl"));
		fileInfo.setExtendName(JsonUtil.getStringFormatted1(jsonItem,"extendName"));

		return fileInfo;
	}

	private List<PanListFileInfo> parseResult(JSONObject jsonRoot)
			throws JSONException {
		// A reply without a files key yields an empty list, not null.
		List<PanListFileInfo> fileInfoList = new ArrayList<PanListFileInfo>();

		if (jsonRoot.has("files")) {
			JSONArray jArray = jsonRoot.getJSONArray("files");
			for (int i = 0; i < jArray.length(); i++) {
				fileInfoList.add(parseItem(jArray.getJSONObject(i)));
			}
		}

		return fileInfoList;
	}

	@Override
	protected String getServerUrl() {
		String url = null;

		switch (mMode) {
		case DOWNLOAD_TYPE:
			url = ServerInterface.GET_FILE_LIST_BY_TYPE;
			break;
		case DOWNLOAD_DIRECTORY:
			url = ServerInterface.GET_FILE_LIST;
			break;
		case DOWNLOAD_KEY:
			url = ServerInterface.SEARCH_CLOUD_FILE;
			break;
		}

		return url;
	}

	/**
	 * Returns null in three cases: the HTTP status is not 200, isOK gives no object, or any
	 * exception is thrown. An empty list means the reply simply had no files.
	 */
	public List<PanListFileInfo> getDownloadCloudFiles() {
		List<PanListFileInfo> fileList = null;
		// Reset before the request so a failed call does not leave an earlier total for
		// getFileCount.
		mCount = 0;
		String response = null;

		try {
			response = getResponse(getServerUrl());
			if (getStatusCode() == 200) {
				JSONObject jsonObject = new JSONObject(response);
                // Reading code throws JSONException when the key is absent, which ends the call
                // with a null result. Code 490 shows the permission-denied toast, but parsing
                // still goes on through isOK.
                int code= jsonObject.getInt("code");
                if(code == 490){
                    toastOnMainLooper(R.string.funcion_permission_denied);
                }
                JSONObject jsonRoot = isOK(response);
				LogX.d(TAG, "response--->" + response);
				if (jsonRoot != null) {
					mCount = parseCount(jsonRoot);
					fileList = parseResult(jsonRoot);
				} else {
					LogX.w(TAG, " --error---code is wrong--");
				}
			}
		} catch (JSONException e) {
			LogX.e(TAG, e.toString() + "", e);
		} catch (Exception e) {
			LogX.e(TAG, e.toString() + "", e);
		}
		return fileList;
	}

	/**
	 * Meaningful only after getDownloadCloudFiles. It is 0 after a failed call and -1 when the
	 * reply had no count.
	 */
	public int getFileCount() {
		return mCount;
	}

	@Override
	protected List<NameValuePair> setParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(mUserID)) {
			params.add(new BasicNameValuePair("userId", mUserID));
		}
		params.add(new BasicNameValuePair("pageIndex", String
				.valueOf(mPageIndex)));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(mPageSize)));

		switch (mMode) {
		case DOWNLOAD_TYPE:
			params.add(new BasicNameValuePair("type", String.valueOf(mType)));
			break;
		case DOWNLOAD_DIRECTORY:
			if (!TextUtils.isEmpty(mFolderID)) {
				params.add(new BasicNameValuePair("folderId", mFolderID));
			}
			break;
		case DOWNLOAD_KEY:
			// Search sends the keyword as value. Each optional field is dropped when it is empty
			// or null.
			if (!TextUtils.isEmpty(mKey)) {
				params.add(new BasicNameValuePair("value", mKey));
			}
			if (!TextUtils.isEmpty(mFolderID)) {
				params.add(new BasicNameValuePair("folderId", mFolderID));
			}
			break;
		}
		return params;
	}
}
