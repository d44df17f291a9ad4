/*
 * Sends a message-notification setting for one sender to the server and reports whether it was
 * accepted. setParameters posts fromId, operate and a fixed client type. setMsgNotify fetches the
 * reply and hands it to parseResult, whose code decides the result. A null reply, a malformed
 * reply or any caught exception yields false.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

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

/**
 * 设置消息提示
 * 
 */
public class SetMsgNotifyHttp extends HttpTemplate {
    /**
     * Both values are sent unchanged as the fromId and operate fields; the constructor does no
     * checks on them.
     */
    private String fromId;
    private String operate;

    public SetMsgNotifyHttp(String fromId, String operate) {
        this.fromId = fromId;
        this.operate = operate;
    }

    /**
     * Only codes 1 and 2 fail, and each shows a toast. Every other code, including unknown ones,
     * counts as success. The toasts are posted to the main looper.
     */
    private Boolean parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (code == 1) {
            toastOnMainLooper("操作失败");
        } else if (code == 2) {
            toastOnMainLooper("参数错误");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("fromId", fromId));
        result.add(new BasicNameValuePair("operate", operate));
        result.add(new BasicNameValuePair("clientType", "1"));// 客户端类型
        return result;
    }

    /**
     * 设置消息提示
     * 
     * @return 是否成功
     */
    public Boolean setMsgNotify() {
        try {
            String responseData = getResponse(getServerUrl());
            // Only null is checked here; an empty body fails in parseResult with JSONException and
            // also ends as false.
            if (responseData == null) {
                LogX.w("set responseData==null");
                return false;
            }
            return parseResult(responseData);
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
        return ServerInterface.SET_PUSH_CONFIG;
    }
}
