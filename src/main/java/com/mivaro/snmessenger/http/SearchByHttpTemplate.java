/*
 * Runs a fuzzy search for people and organizations over HTTP, using the key given to the
 * constructor. getResponseData and getResponseData2 send the same request and parse the body only
 * on HTTP 200. They differ in shape: the first returns employee and organization lists side by
 * side as OstEntity, the second one flat list of SearchBean. Each call makes its own request, and
 * a caught failure or a non-200 status gives null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.search.Entitys.OstEntity;
import com.mivaro.snmessenger.search.Entitys.SearchBean;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于http协议的搜索
 */
public class SearchByHttpTemplate extends HttpTemplate {
    private static final String TAG = SearchByHttpTemplate.class.getSimpleName();
    /**
     * Search text, sent as the "inputContent" field.
     */
    private String mSearchKey;

    public SearchByHttpTemplate(String mSearchKey) {
        this.mSearchKey = mSearchKey;
    }

    /**
     * 解析服务器返回的结果
     *
     * @param response
     * @throws JSONException
     */
    private List<List<OstEntity>> parseResponse(String response) throws JSONException {
        // Returns either an empty list or exactly two lists, employees at index 0 and
        // organizations at index 1. For 3 employees and no organizations the result is
        // [[e1,e2,e3], []], and when neither kind matches it is [].
        OstEntity snEmp;
        List<List<OstEntity>> child = new ArrayList<List<OstEntity>>();
        List<OstEntity> empList = new ArrayList<OstEntity>();
        List<OstEntity> orgList = new ArrayList<OstEntity>();
        JSONObject json = new JSONObject(response);
        // A missing "data" object throws JSONException, which getResponseData catches and turns
        // into null. The isNull checks below treat an absent list and a JSON null the same way.
        JSONObject data = json.getJSONObject("data");
        if (!data.isNull("empList")) {
            JSONArray jsonArray = data.getJSONArray("empList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objInfo = (JSONObject) jsonArray.get(i);
                // Passes 1 as the second argument for employee entries and 0 for organization
                // entries below.
                snEmp = new OstEntity(objInfo, 1);
                empList.add(snEmp);
            }
        }
        if (!data.isNull("orgList")) {
            JSONArray jsonArray = data.getJSONArray("orgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objInfo = (JSONObject) jsonArray.get(i);
                snEmp = new OstEntity(objInfo, 0);
                orgList.add(snEmp);
            }
        }
        if (!empList.isEmpty() || !orgList.isEmpty()) {
            child.add(empList);
            child.add(orgList);
        }
        return child;
    }

    /**
     * 解析服务器返回的结果
     *
     * @param response
     * @throws JSONException
     */
    private List<SearchBean> parseResponse2(String response) throws JSONException {
        // Employees come first and organizations after them in one list, with -1 and 5
        // respectively as the first SearchBean argument. When both arrays are empty or absent, the
        // list is empty, not null.
        List<SearchBean> child = new ArrayList<SearchBean>();
        JSONObject json = new JSONObject(response);
        JSONObject data = json.getJSONObject("data");
        if (!data.isNull("empList")) {
            JSONArray jsonArray = data.getJSONArray("empList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objInfo = (JSONObject) jsonArray.get(i);
                SearchBean sb = new SearchBean(-1, objInfo);
                child.add(sb);
            }
        }
        if (!data.isNull("orgList")) {
            JSONArray jsonArray = data.getJSONArray("orgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objInfo = (JSONObject) jsonArray.get(i);
                SearchBean sb = new SearchBean(5, objInfo);
                child.add(sb);
            }
        }
        return child;
    }

    public List<List<OstEntity>> getResponseData() {
        List<List<OstEntity>> snList = null;
        try {

            String responseData = getResponse(getServerUrl());
            int status = getStatusCode();
            // A non-200 status leaves snList null, the same result as a caught exception, while a
            // search with no matches returns [].
            if (status == 200) {
                LogX.d(TAG, "responseData--> " + responseData);
                snList = parseResponse(responseData);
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
        return snList;
    }

    public List<SearchBean> getResponseData2() {
        List<SearchBean> snList = null;
        try {
            String responseData = getResponse(getServerUrl());
            int status = getStatusCode();
            if (status == 200) {
                LogX.d(TAG, "responseData--> " + responseData);
                snList = parseResponse2(responseData);
            }
        } catch (RemoteException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (NullPointerException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (ClientProtocolException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (Exception e) {
            LogX.w(TAG, "" + e.toString());
        }
        return snList;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.FUZZY_SEARCH_ORG;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("inputContent", mSearchKey));
        // Fixed paging: every search asks for page 1 with count 20 and sets "isMainPanel" to "1".
        parameters.add(new BasicNameValuePair("isMainPanel","1"));
        parameters.add(new BasicNameValuePair("page", "1"));
        parameters.add(new BasicNameValuePair("count", "20"));
        return parameters;
    }

}
