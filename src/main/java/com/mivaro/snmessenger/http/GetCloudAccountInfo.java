/*
 * Fetches the cloud-drive account from the server and stores its root ID, IM folder ID and user ID
 * in PanAccountConfig. getAccountInfo gets the response from getServerUrl, checks the HTTP status
 * and lets isOK decide success. On success parseResult writes the fields; on failure the server's
 * error code is inspected instead.
 */
package com.mivaro.snmessenger.http;


import com.mivaro.saas.snmessenger.R;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descriptions:获取云盘账户信息，根ID，IMFOLDERID
 */
public class GetCloudAccountInfo extends HttpTemplate {
    private final String TAG = GetCloudAccountInfo.class.getSimpleName();

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_PAN_USER;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        return null;
    }

    /**
     * Each key is copied only when present, so a response without one of them keeps whatever
     * PanAccountConfig already held for it.
     */
    private void parseResult(JSONObject jsonObject) {
        if (jsonObject.has("rootId")) {
            PanAccountConfig.setRootId(JsonUtil.getStringFormatted1(jsonObject, "rootId"));
        }
        if (jsonObject.has("imFolderId")) {
            PanAccountConfig.setImFolderId(JsonUtil.getStringFormatted1(jsonObject, "imFolderId"));
        }
        if (jsonObject.has("userId")) {
            PanAccountConfig.setUserId(JsonUtil.getStringFormatted1(jsonObject, "userId"));
        }
    }

    /**
     * 获取云盘账户信息
     */
    public void getAccountInfo() {
        try {
            String responseMsgGet = getResponse(getServerUrl());
            // A non-200 status skips parsing and logging, and the method returns with the config
            // unchanged.
            if (getStatusCode() == HttpStatus.SC_OK) {
                LogX.d(TAG, "response--->" + responseMsgGet);
                JSONObject jsonObject = isOK(responseMsgGet);
                if (null != jsonObject) {// 请求成功
                    parseResult(jsonObject);
                } else {// 请求失败
                    // isOK returned null, so the raw body is parsed again to read "code"; a body
                    // without "code" throws JSONException, which the first catch logs.
                    JSONObject jObject = new JSONObject(responseMsgGet);
                    int code = jObject.getInt("code");
                    if (code == 490) {//用户权限不足
                        toastOnMainLooper(R.string.funcion_permission_denied);
                    }
                    LogX.w(TAG, " --error---code is wrong--");
                }
            }
        } catch (JSONException e) {
            LogX.e(TAG,
                "" + e.toString(), e);
        } catch (Exception e) {
            LogX.e(TAG,
                "" + e.toString(), e);
        }
    }

}
