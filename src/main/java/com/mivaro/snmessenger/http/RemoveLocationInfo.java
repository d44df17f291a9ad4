/*
 * Sends a parameterless request asking the server to remove the user's location and reports
 * success as a boolean. removeLocInfo fetches the body from the REMOVE_LOCATION URL, and
 * parseResult returns true only when the "code" field reads "0".
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移除用户地理位置信息的http请求
 */
public class RemoveLocationInfo extends HttpTemplate {

    public RemoveLocationInfo() {

    }

    /**
     * 解析服务器返回的结果
     *
     * @throws JSONException
     */
    private boolean parseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        String code = json.getString("code");
        if ("0".equals(code)) // 0代表成功
        {
            return true;
        }
        return false;
    }

    public boolean removeLocInfo() {
        try {
            // Every network or parse failure caught below falls through to return false, so false
            // covers both a server refusal and a failed call.
            String response = getResponse(getServerUrl());
            return parseResult(response);
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (IOException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (JSONException e) {
            LogX.e(TAG, "" + e.toString(), e);
        }

        return false;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.REMOVE_LOCATION;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        return null;
    }
}
