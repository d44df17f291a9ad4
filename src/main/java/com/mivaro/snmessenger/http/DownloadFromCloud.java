/*
 * Asks the server for a download URL of a cloud-drive file and returns it, or null when none is
 * obtained. getCloudFile posts userId and fileId to DOWNLOAD_CLOUD_FILE. It shows a permission
 * toast when the server answers code 490. It then lets the inherited isOK check the body and reads
 * the url field of the object isOK returns.
 */
package com.mivaro.snmessenger.http;

import android.text.TextUtils;

import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云盘下载的url
 */
public class DownloadFromCloud extends HttpTemplate {
    private final String TAG = DownloadFromCloud.class.getSimpleName();

    private String mUserID;

    private String mFileID;

    public DownloadFromCloud(String userID, String fileID) {
        mUserID = userID;
        mFileID = fileID;
        LogX.d(TAG, "request---mUserID--->" + mUserID + "--mFileID--->" + mFileID);
    }

    /**
     * Returns null when the object has no url key, so an accepted reply without a URL still yields
     * null.
     */
    private String parseResult(JSONObject jsonObject) throws JSONException {
        String downURL = null;
        if (jsonObject.has("url")) {
            downURL = jsonObject.getString("url");
        }
        return downURL;
    }

    public String getCloudFile() {

        String downURL = null;
        String strResult = null;
        try {

            strResult = getResponse(getServerUrl());

            JSONObject jsonObject = null;
            // For any status other than 200, jsonObject stays null, and the method logs the
            // failure and returns null.
            if (getStatusCode() == HttpStatus.SC_OK) {
                LogX.d(TAG, "response--->" + strResult);
                JSONObject jsonResponse = new JSONObject(strResult);
                // getInt throws when code is absent. That skips isOK and ends in the catch,
                // returning null.
                int code = jsonResponse.getInt("code");
                // Code 490 only triggers the toast on the main looper. Processing continues, and
                // the result then depends on what isOK returns for that body.
                if (code == 490) {
                    // 功能受限
                    toastOnMainLooper(R.string.funcion_permission_denied);
                }
                jsonObject = isOK(strResult);
            }

            if (jsonObject != null) {
                downURL = parseResult(jsonObject);
            } else {
                LogX.w(TAG, " --error---code is wrong--");
            }
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);

        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        }
        return downURL;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.DOWNLOAD_CLOUD_FILE;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // Empty or null ids are left out of the request instead of being sent blank.
        if (!TextUtils.isEmpty(mUserID)) {
            postParameters.add(new BasicNameValuePair("userId", mUserID));

        }
        if (!TextUtils.isEmpty(mFileID)) {
            postParameters.add(new BasicNameValuePair("fileId", mFileID));
        }

        return postParameters;
    }
}
