/*
 * Fetches the functions the current user holds in the group edition and turns them into Function
 * objects. getFunctionList requests GET_FUNCTIONS with no parameters, logs the raw body and hands
 * it to parseData. It returns null when the body is null, when the code is nonzero, or when any
 * exception is caught.
 */
package com.mivaro.snmessenger.http;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.functionmanager.Function;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集团版获取当前用户所具有的功能列表
 */

public class SAASFunctionsList extends HttpTemplate {
    public SAASFunctionsList() {
    }

    public ArrayList<Function> getFunctionList() {
        ArrayList<Function> response = null;
        try {
            String responseData = getResponse(getServerUrl());
            LogX.d(TAG, "getFunctionList() ---- responseData: " + responseData);
            if (responseData != null) {
                return parseData(responseData);
            }
        } catch (Exception e) {
            LogX.e(TAG, e.toString());
        }
        return response;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.GET_FUNCTIONS;
    }

    protected ArrayList<Function> parseData(String respData) throws JSONException {
        JSONObject data = new JSONObject(respData);
        int code = data.getInt("code");
        if (code == 0) {
            ArrayList<Function> functionList = new ArrayList<Function>();
            JSONArray functions = data.getJSONArray("functions");
            for (int i = 0; i < functions.length(); i++) {

                // Entries whose code Function.getFunction does not resolve are skipped. For known
                // ones, the status is read and set on the same object already added to the list.
                JSONObject ent = (JSONObject) functions.get(i);
                String functionCode = ent.getString("functioncode");
                Function function = Function.getFunction(functionCode);
                if (function != null) {
                    functionList.add(function);
                    String status = ent.getString("status");
                    function.setStatus(status);
                    // status不为1时才解析子功能列表
                    if (!"1".equals(status)) {
                        JSONArray subFunctions = ent.getJSONArray("subFunction");
                        for (int j = 0; j < subFunctions.length(); j++) {
                            function.addSubFunction(subFunctions.getString(j));
                        }
                    }
                }
            }
            return functionList;
        } else {
            return null;
        }
    }


    @Override
    protected List<NameValuePair> setParameters() {
        return null;
    }
}
