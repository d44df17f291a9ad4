/*
 * Saves a file to the cloud drive or deletes drive files, with the chosen constructor deciding
 * which. Each constructor sets mType, and getServerUrl and setParameters switch on it to pick the
 * endpoint and the form fields. getSaveCloudFile then sends the request and reports true only for
 * an HTTP 200 whose JSON code is 0.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏文件到云盘
 */

public class SaveFileToCloud extends HttpTemplate {

    /**
     * JSON key that parseResult reads for the server's result code.
     */
    private static final String CODE = "code";

    private String mUserID;
    private String mFileID;
    private String mFileIDs;

    private String mFolderID;
    private String mFileName;
    private String mRequestID;

    /**
     * Request kinds: save a drive file by ID, save a file by name and request ID, and delete by a
     * comma-separated ID list.
     */
    private final static int CLOUD_FILE = 2;
    private final static int DOUYA_FILE = 1;
    private final static int DELETE_FILE = 3;

    private int mType;

    private final String TAG = SaveFileToCloud.class.getSimpleName();

    private boolean parseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        if (json.has(CODE)) {
            // Code 490 shows the permission-denied message through toastOnMainLooper and then
            // returns false, since only 0 counts as success. A body without "code" also returns
            // false.
            if (json.getInt(CODE) == 490) {
                toastOnMainLooper(R.string.funcion_permission_denied);
            }

            if (json.getInt(CODE) == 0) {
                return true;
            }
        }
        return false;
    }

    public SaveFileToCloud(String userID, String fileID, String folderID) {
        mUserID = userID;
        mFileID = fileID;
        mFolderID = folderID;


        mType = CLOUD_FILE;

        LogX.d(TAG, "request---mUserID--->" + mUserID + "---" + "CLOUD_FILE" + "---");

    }

    /**
     * Identifies the file by name and request ID rather than by file ID, and maps to
     * SAVE_OFFLINE_FILE_TO_PAN.
     */
    public SaveFileToCloud(String userID, String fileName, String requestID, String folderID) {

        mUserID = userID;
        mFileName = fileName;
        mRequestID = requestID;
        mFolderID = folderID;

        mType = DOUYA_FILE;

        LogX.d(TAG, "request---mUserID--->" + mUserID + "---" + "CLOUD_FILE" + "---");
    }

    /**
     * Joins the IDs with commas, so ["a","b","c"] becomes "a,b,c" and a single ID stands alone. A
     * null or empty list leaves mFileIDs null, so no "csvFileIds" field is sent.
     */
    public SaveFileToCloud(String userID, List<String> fileIDs) {
        mUserID = userID;
        if (fileIDs != null && 0 < fileIDs.size()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fileIDs.size(); i++) {
                if (i != fileIDs.size() - 1) {
                    sb.append(fileIDs.get(i)).append(',');
                }
            }
            sb.append(fileIDs.get(fileIDs.size() - 1));
            mFileIDs = sb.toString();
        }
        mType = DELETE_FILE;
    }

    public boolean getSaveCloudFile() {
        try {
            String response = getResponse(getServerUrl());
            // The body is parsed only when the status is 200; any other status, or a caught
            // exception, returns false.
            int statusCode = getStatusCode();
            if (statusCode == 200) {
                LogX.d(TAG, "response--->" + response);
                return parseResult(response);
            }
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        }
        return false;
    }

    @Override
    protected String getServerUrl() {
        // Stays null if mType matches none of the three kinds; each constructor sets one that
        // matches.
        String url = null;
        switch (mType) {
            case CLOUD_FILE:
                url = ServerInterface.SAVE_CLOUD_FILE_TO_PAN;
                break;
            case DELETE_FILE:
                url = ServerInterface.DELETE_PAN_FILE;
                break;
            case DOUYA_FILE:
                url = ServerInterface.SAVE_OFFLINE_FILE_TO_PAN;
                break;
        }
        return url;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // Null or empty values are left out rather than sent as empty fields, here and in every
        // branch below.
        if (!TextUtils.isEmpty(mUserID))
            parameters.add(new BasicNameValuePair("userId", mUserID));

        switch (mType) {
            case CLOUD_FILE:
                if (!TextUtils.isEmpty(mFileID))
                    parameters.add(new BasicNameValuePair("fileId", mFileID));
                if (!TextUtils.isEmpty(mFolderID))
                    parameters.add(new BasicNameValuePair("folderId", mFolderID));

            case DELETE_FILE:
                if (!TextUtils.isEmpty(mFileIDs))
                    parameters.add(new BasicNameValuePair("csvFileIds", mFileIDs));
                break;
            case DOUYA_FILE:


                if (!TextUtils.isEmpty(mFileName))
                    parameters.add(new BasicNameValuePair("fileName", mFileName));

                if (!TextUtils.isEmpty(mRequestID))
                    parameters.add(new BasicNameValuePair("requestId", mRequestID));

                if (!TextUtils.isEmpty(mFolderID))
                    parameters.add(new BasicNameValuePair("folderId", mFolderID));

                break;
        }


        return parameters;
    }
}
