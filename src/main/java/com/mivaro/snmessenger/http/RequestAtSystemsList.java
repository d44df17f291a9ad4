/*
 * Fetches the systems that can be @-mentioned and maps each system name to its ID. The constructor
 * normalizes the uid through StringUtils.parseName, and setParameters sends it as "uid".
 * repuestAtSystemList requests MENTION_SYSTEM and parses the "data" array into the map, and the
 * caught failures leave that map empty rather than null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.imengine.util.StringUtils;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.util.LogX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取@指定系统的系统名称和系统ID
 */
public class RequestAtSystemsList extends HttpTemplate {
    private final String mUid;
    private final String tag = "CancelPraiseDynamicState";

    public RequestAtSystemsList(String uid) {
        super();
        mUid = StringUtils.parseName(uid);
    }


    /**
     * Uses systemName as the key and virtualOrgid as the value, so a repeated name keeps the last
     * ID. A nonzero code yields an empty map. A missing "data" array or a missing field in any
     * entry throws JSONException, which drops the whole result.
     */
    private HashMap<String, String> parseResult(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.getInt("code");
        HashMap<String, String> map = new HashMap<String, String>();
        if (code == 0) {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                map.put(json.getString("systemName"), json.getString("virtualOrgid"));
            }
        }
        return map;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.MENTION_SYSTEM;
    }

    /**
     * 请求@各系统的系统名称和系统ID
     *
     * @return HashMap
     */
    public HashMap<String, String> repuestAtSystemList() {
        // Starts empty, so a null body, a nonzero code or a caught exception all return an empty
        // map. An exception inside parseResult leaves this initial map in place because the
        // assignment never runs.
        HashMap<String, String> sysList = new HashMap<String, String>();
        try {
            String response = getResponse(getServerUrl());
            if (response == null) {
                if (SnApp.getApplication().isLoginOK()) {
                } else {
                }
            } else {
                sysList = parseResult(response);
                if (sysList.size() == 0) {
                }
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
        return sysList;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("uid", mUid));
        return parameters;
    }
}
