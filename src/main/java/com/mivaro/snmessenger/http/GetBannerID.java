/*
 * Fetches the list of banner ids available to the stored user and returns them as strings. As with
 * GetBannerDetail, use is two-step. getResponseData sends the call to QUERY_BANNER_IDS and returns
 * the body, and getBannerIdList parses that body separately. setParameters sends one userRes field
 * holding the stored user name and the resource name android.
 */
package com.mivaro.snmessenger.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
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
 * 获取活动id和版本号
 * 
 */
public class GetBannerID extends HttpTemplate {
    private static final String TAG = "GetBannerID";

    public GetBannerID() {

    }

    /**
     * code 0 with a missing banners key or an empty array gives an empty list, as does a nonzero
     * code.
     */
    private List<String> parseResult(String result) throws JSONException {
        List<String> bannerIdList = new ArrayList<String>();
        JSONObject jsonObjectBannerUid = new JSONObject(result);
        int code = jsonObjectBannerUid.getInt("code");

        String bannerId = null;
        if (LogX.isLoggable()) {
            LogX.d(TAG, "接口调用结果code:" + code);
        }
        if (code == 0) {
            if (jsonObjectBannerUid.has("banners")) {
                JSONArray bannerInfos = jsonObjectBannerUid.getJSONArray("banners");

                if (bannerInfos.length() != 0) {
                    for (int i = 0; i < bannerInfos.length(); i++) {

                        JSONObject bannerInfo = bannerInfos.getJSONObject(i);
                        bannerId = bannerInfo.getString("bannerId");
                        // 版本号须存在，否则抛出异常
                        bannerInfo.getString("ver");
                        bannerIdList.add(bannerId);

                    }
                }
            }
        } else {
            if (LogX.isLoggable()) {
                LogX.d(TAG, "接口调用结果:" + code);
            }
        }
        return bannerIdList;
    }

    /**
     * 获取活动列表
     */
    public List<String> getBannerIdList(String strResult) {
        List<String> bannerId = new ArrayList<String>();
    
        try {
        
            if (strResult == null) {
                LogX.w(TAG, "获取活动列表失败,responseData==null");
            } else {
                bannerId = parseResult(strResult);
                if (LogX.isLoggable()) {
                    LogX.d(TAG, "getBannerIdList:" + bannerId);
                }
                if (bannerId == null) {
                    LogX.w(TAG, "获取活动列表失败,解析结果为空");
                }
            }
        } catch (Exception e) {
            LogX.e(TAG, "获取活动列表失败，异常", e);
        }
        return bannerId;
    }

    /**
     * Returns an empty string, never null: a null body is replaced by "", and if getResponse
     * throws, the initial "" is kept. Passing "" to getBannerIdList makes the JSON parse throw,
     * which that method catches, returning an empty list.
     */
    public String getResponseData() {
        String strResult = "";
        try {
        
            strResult = getResponse(getServerUrl());
            if (LogX.isLoggable()) {
                LogX.d(TAG, "responseData:" + strResult);
            }
            if (strResult == null) {
                strResult = "";
            }
        } catch (RemoteException remoteException) {
            LogX.e(TAG, "" + remoteException.toString(), remoteException);

        } catch (NullPointerException nullPointException) {

            LogX.e(TAG, "" + nullPointException.toString(), nullPointException);

        } catch (ClientProtocolException e) {
            LogX.e(TAG, "" + e.toString(), e);

        } catch (Exception e) {
            LogX.e(TAG, "" + e.toString(), e);

        }
        return strResult;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.QUERY_BANNER_IDS;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        SharedPreferences userName = SnApp.getAppContext().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        // Same user lookup as GetBannerDetail: a missing name makes getString return null, which
        // puts the text null into uid. For user u1 the field is {"uid":"u1","resName":"android"}.
        String uname = userName.getString("userName", null);
        String userRes = "{" + "\"uid\":" + "\"" + uname + "\"" + "," + "\"resName\":"
                + "\"android\"" + "}";
        postParameters.add(new BasicNameValuePair("userRes", userRes));
        return postParameters;
    }
}
