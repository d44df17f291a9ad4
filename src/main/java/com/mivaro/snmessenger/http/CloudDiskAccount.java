/*
 * Binds a cloud disk account by sending its account and password to the bind address and turning
 * the server's code into a PanAccountApi.Error. On success, the answer's token, root folder id, IM
 * folder id and user id are stored through PanAccountConfig's static setters. Other cloud disk
 * requests can then read those values after this call returns. Each instance carries one account
 * and password pair, sent as panlid and panpwd.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.iq.pan.PanAccountApi;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskAccount extends HttpTemplate {
    private static final String TAG = CloudDiskAccount.class.getSimpleName();
    
    private String mAccount;
    private String mPassword;

    /**
     * keep the account and password used to bind the cloud disk account
     */
    public CloudDiskAccount(String account, String password) {
        mAccount = account;
        mPassword = password;
    }
    /**
     * parse response data from server
     */
    private PanAccountApi.Error parseResponse(String response) throws JSONException {
        // The switch always overwrites this initial SUCCESS.
        PanAccountApi.Error errorFlag = PanAccountApi.Error.SUCCESS;
        JSONObject jsonObject = new JSONObject(response);
        int code = JsonUtil.getInt(jsonObject, "code");
        // Code 0 maps to SUCCESS, 2 to HAS_BEEN_BIND, and 1 or any other value to FAIL; only the
        // code 0 path touches PanAccountConfig.
        switch (code) {
        case 0:
            PanAccountConfig.setToken(JsonUtil.getStringFormatted1(jsonObject, "token"));
            PanAccountConfig.setRootId(JsonUtil.getStringFormatted1(jsonObject, "rootId"));
            PanAccountConfig.setImFolderId(JsonUtil.getStringFormatted1(jsonObject, "imFolderId"));
            PanAccountConfig.setUserId(JsonUtil.getStringFormatted1(jsonObject, "userId"));
            errorFlag = PanAccountApi.Error.SUCCESS;
            break;
        case 1:
            errorFlag = PanAccountApi.Error.FAIL;
            break;
        case 2:
            errorFlag = PanAccountApi.Error.HAS_BEEN_BIND;
            break;
        default:
            errorFlag = PanAccountApi.Error.FAIL;
            break;
        }
        return errorFlag;
    }
    /**
     * get response data from server
     */
    public PanAccountApi.Error getResponseData() {
        // Starts at FAIL, so a non-200 status returns FAIL. Any exception, including an unchecked
        // one since the last catch takes Exception, is logged as a warning and also returns FAIL.
        PanAccountApi.Error errorFlag = PanAccountApi.Error.FAIL;
        try {
            String response = getResponse(getServerUrl());
            if (getStatusCode() == 200) {
                errorFlag = parseResponse(response);
            }
        } catch (RemoteException e) {
            LogX.w(TAG, e.toString());
        } catch (NullPointerException e) {
            LogX.w(TAG, e.toString());
        } catch (ClientProtocolException e) {
            LogX.w(TAG, e.toString());
        } catch (Exception e) {
            LogX.w(TAG, e.toString());
        }
        return errorFlag;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.URL_BIND_ACCOUNT;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("panlid", mAccount));
        params.add(new BasicNameValuePair("panpwd", mPassword));
        return params;
    }
}
