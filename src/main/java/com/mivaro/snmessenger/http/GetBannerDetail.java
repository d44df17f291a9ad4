/*
 * Fetches full details of banners for a given list of banner ids and turns the reply into
 * BannerEntity objects. Use is two-step. getResponseData sends the request to GET_BANNER_DETAIL
 * and returns the raw body. The caller then passes that string to getBannerDetailList, which
 * parses it. setParameters builds a single banners field: a JSON text holding the stored user
 * name, the fixed resource name android and the ids.
 */
package com.mivaro.snmessenger.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.session.banner.BannerEntity;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerDetail extends HttpTemplate {
    /**
     * Ids whose details are requested. The constructor replaces this with the caller's list, which
     * is used as given.
     */
    private List<String> idList = new ArrayList<String>();

    private static final String TAG = "GetBannerDetail";

    public GetBannerDetail(List<String> idLists) {
        idList = idLists;
    }

    /**
     * Flattens the reply into one BannerEntity per position of each banner, repeating the banner's
     * id, title, stime, etime and ver on each. For two banners with 3 and 1 positions, the list
     * holds 4 entries. A banner with an empty positions array adds none.
     */
    private List<BannerEntity> parseResult(String result) throws JSONException {
        List<BannerEntity> bannerEntitiesDetail = new ArrayList<BannerEntity>();
        JSONObject jsonObjectBannerUidDetail = new JSONObject(result);
        int code = jsonObjectBannerUidDetail.getInt("code");

        String bannerIdDetail = null;
        String titleDetail = null;
        long stimeDetail = 0;
        long etimeDetail = 0;
        long verDetail = 0;
        String positionIdDetail = null;
        String nameDetail = null;
        int openModeDetail = 0;
        String picDetail = null;
        String txtDetail = null;
        String linkDetail = null;
        long verPositionDetail = 0;
        int opFlagDetail = 0;
        if (LogX.isLoggable()) {
            LogX.d("接口调用结果:" + code);
        }
        // A nonzero code returns an empty list rather than null.
        if (code == 0) {
            // getJSONArray and the getString, getLong and getInt calls throw JSONException on any
            // missing key. That abandons the whole parse, and getBannerDetailList then returns
            // null.
            JSONArray bannerInfosDetail = jsonObjectBannerUidDetail.getJSONArray("banners");
            if (bannerInfosDetail.length() != 0) {
                for (int i = 0; i < bannerInfosDetail.length(); i++) {

                    JSONObject bannerInfoDetail = bannerInfosDetail.getJSONObject(i);
                    bannerIdDetail = bannerInfoDetail.getString("bannerId");
                    titleDetail = bannerInfoDetail.getString("title");
                    stimeDetail = bannerInfoDetail.getLong("stime");
                    etimeDetail = bannerInfoDetail.getLong("etime");
                    verDetail = bannerInfoDetail.getLong("ver");
                    JSONArray positionArray = bannerInfoDetail.getJSONArray("positions");
                    if (positionArray.length() != 0) {
                        for (int j = 0; j < positionArray.length(); j++) {
                            JSONObject positionInfo = positionArray.getJSONObject(j);
                            positionIdDetail = positionInfo.getString("positionId");
                            nameDetail = positionInfo.getString("name");
                            picDetail = positionInfo.getString("pic");
                            linkDetail = positionInfo.getString("url");
                            openModeDetail = positionInfo.getInt("openMode");
                            opFlagDetail = positionInfo.getInt("opFlag");
                            verPositionDetail = positionInfo.getLong("ver");
                            BannerEntity bannerDetailRes = new BannerEntity(bannerIdDetail,
                                    titleDetail, stimeDetail, etimeDetail, verDetail,
                                    positionIdDetail, nameDetail, picDetail, txtDetail, linkDetail,
                                    openModeDetail, verPositionDetail, opFlagDetail);
                            bannerEntitiesDetail.add(bannerDetailRes);
                        }
                    }
                }
            }
        } else {
            if (LogX.isLoggable()) {
                LogX.d("接口调用结果:" + code);
            }
        }
        return bannerEntitiesDetail;
    }

    /**
     * 获取活动列表
     */
    public List<BannerEntity> getBannerDetailList(String strResult) {
        List<BannerEntity> bannerDetail = null;
    
        try {
        
            if (strResult == null) {
                LogX.w(TAG, "获取活动列表失败");
                bannerDetail = null;
            } else {
                bannerDetail = parseResult(strResult);
                if (bannerDetail == null) {
                    LogX.w(TAG, "获取活动列表失败");
                }
            }
        } catch (Exception e) {
            LogX.e(TAG, "获取活动列表失败", e);
        }
        return bannerDetail;
    }

    /**
     * Returns null if getResponse throws, since every exception is caught and only logged.
     */
    public String getResponseData() {
        String strResult = null;
        try {
        
            strResult = getResponse(getServerUrl());
            if (LogX.isLoggable()) {
                LogX.d(TAG, "Detail responseData:" + strResult);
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
        return ServerInterface.GET_BANNER_DETAIL;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        /* 获取需要向服务器请求的活动id */
        SharedPreferences userName = SnApp.getAppContext().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        // The user name comes from the userInfo preferences. When none is stored, getString
        // returns null and concatenation writes the text null into uid.
        String uname = userName.getString("userName", null);
        // Builds the id array by hand: each id but the last gets a comma, and the last one closes
        // the bracket. For ids 12 and 34 this gives [12,34], with the ids written without quotes.
        String ids = "[";
        for (int k = 0; k < idList.size(); k++) {
            if (k <= idList.size() - 2) {
                ids += idList.get(k) + ",";
            } else {
                ids += idList.get(k) + "]";
            }
        }
        // For user u1 and ids 12 and 34, the field is
        // {"uid":"u1","resName":"android","bannerIds":[12,34]}.
        String bannerDetail = "{" + "\"uid\":" + "\"" + uname + "\"" + "," + "\"resName\":"
                + "\"android\"" + "," + "\"bannerIds\":" + ids + "}";
      
        postParameters.add(new BasicNameValuePair("banners", bannerDetail));
        return postParameters;
    }
}
