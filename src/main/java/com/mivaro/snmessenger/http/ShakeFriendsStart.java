/*
 * Tells the server that a shake has started, sending the caller's location text, and reports
 * whether it was accepted. shakeFriendsStart fetches the reply, and parseResult judges it by its
 * key count and code, possibly sleeping for a server-given interval before returning true. Caught
 * request and JSON failures give false. An interruption during the sleep is rethrown to the caller
 * through sneakyThrow.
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
 * 摇一摇开始接口
 * 
 */
public class ShakeFriendsStart extends HttpTemplate {
    private String mLocation;

    public ShakeFriendsStart(String mLocation) {
        this.mLocation = mLocation;
    }

    private boolean parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // A reply with exactly one key and code "0", such as {"code":"0"}, returns true at once. A
        // reply with exactly two keys, code "0" and an interval such as "3", sleeps 3 × 1000 =
        // 3000 ms on the calling thread and then returns true. Any other shape, including extra
        // keys, returns false. A missing interval throws JSONException; a non-numeric one throws
        // NumberFormatException, which shakeFriendsStart does not catch.
        if (1 == jsonObject.length() && "0".equals(jsonObject.getString("code"))) {
            return true;
        } else if (2 == jsonObject.length()) {
            String code = jsonObject.getString("code");
            String interval = jsonObject.getString("interval");
            if ("0".equals(code)) {
                try {
                    Thread.sleep(Integer.parseInt(interval) * 1000);
                } catch (InterruptedException e) {
                    // the interruption is passed on to the caller unchecked
                    throw ShakeFriendsStart.<RuntimeException>sneakyThrow(e);
                }
                return true;// 开始摇一摇成功
            }
        }
        return false;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("location", mLocation));
        return result;
    }

    public boolean shakeFriendsStart() {
        boolean isSucess = false;
        try {
            String responseData = getResponse(getServerUrl());
            isSucess = parseResult(responseData);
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
        return isSucess;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.START_SHAKE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
