/*
 * Asks the server which activities differ from the local set and sorts the answer into created,
 * updated and deleted ID lists. The constructor keeps the local ID/version string, which
 * setParameters sends as "idver" beside a fixed "res" of "1". getResponseData fetches the raw body
 * and returns null on any exception. getRefreshIdList turns that body into the result map, so the
 * two public methods are called in that order, the string from the first feeding the second.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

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
 * 从服务器上获取和本地活动列表有差异的活动
 */
public class RefreshBanner extends HttpTemplate {
    /**
     * Local ID/version string, sent unchanged as the "idver" request field.
     */
    private String idvers;


    public RefreshBanner(String idvers) {
        this.idvers = idvers;
    }

    /**
     * 解析服务器返回的结果
     *
     * @throws JSONException 解析异常
     */
    private HashMap<String, List<String>> parseResult(String response) throws JSONException {
        // On code 0 the map always holds all three keys "create", "update" and "delete", each list
        // empty when its array "c", "u" or "d" is absent. Any other code leaves the map empty with
        // no keys, not null.
        List<String> create = new ArrayList<String>();
        List<String> update = new ArrayList<String>();
        List<String> delete = new ArrayList<String>();
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        JSONObject json = new JSONObject(response);
        // getInt throws JSONException if "code" is missing or not numeric, and that exception
        // reaches the catch in getRefreshIdList.
        int code = json.getInt("code");
        if (code == 0) {
            if (json.has("c")) {
                JSONArray jsonArray = json.getJSONArray("c");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    create.add(str);
                }
            }
            if (json.has("u")) {
                JSONArray jsonArray = json.getJSONArray("u");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    update.add(str);
                }
            }
            if (json.has("d")) {
                JSONArray jsonArray = json.getJSONArray("d");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    delete.add(str);
                }
            }
            map.put("create", create);
            map.put("update", update);
            map.put("delete", delete);
        } else {
            if (LogX.isLoggable()) {
                LogX.d("接口调用结果:" + code);
            }
        }
        return map;
    }


    /**
     * 解析服务器返回的数据，获取活动ID列表
     *
     * @return HashMap<String, List<String>>
     */
    public HashMap<String, List<String>> getRefreshIdList(String response) {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        try {
            // Null here means the fetch in getResponseData failed; returning null keeps a failure
            // apart from an empty but valid map.
            if (response == null) {
                LogX.w(TAG, "获取活动列表失败");
                return null;
            }
            map = parseResult(response);
            if (map == null) {
                LogX.w(TAG, "获取活动列表失败");
                return null;
            }
        } catch (Exception e) {
            LogX.e(TAG, "获取活动列表失败", e);
            return null;
        }
        return map;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.REFRESH_BANNER;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("res", "1"));
        parameters.add(new BasicNameValuePair("idver", idvers));
        return parameters;
    }

    /**
     * OSP通用的服务器端获取返回响应
     */
    public String getResponseData() {
        String responseDatas = null;
        try {
            responseDatas = getResponse(getServerUrl());
        } catch (RemoteException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (NullPointerException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);
        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);
        }
        return responseDatas;
    }

}
