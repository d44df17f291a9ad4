/*
 * Fetches the current user's recent conversation contacts from FIND_RECENT_ROSTER and returns them
 * as a HashList keyed by JID. setParameters asks for page 1 with PAGE_SIZE entries for the user
 * from UserUtils.currentUserJID. getResponseData parses the body only when the HTTP status is 200.
 * parseResponse walks data.recentRoster and calls parseItem on each entry to build a UserInfo.
 * When the status is not 200, or the request throws, the result is null.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.mivaro.imengine.entity.UserInfo;
import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.HashList;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.StaticPhotos;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最近会话列表
 * 
 */
public class GetRecentSessionByHttpTemplate extends HttpTemplate {
    private static final String TAG = GetRecentSessionByHttpTemplate.class.getSimpleName();

    /**
     * Sent as the "count" parameter; since "page" is always "1", at most the first 20 recent
     * contacts are requested.
     */
    private static final int PAGE_SIZE = 20;

    

    
    
    /**
     * The "roster" field becomes the UserInfo JID. When "name" is empty, the object is returned
     * with only the JID and nickname set. Otherwise the photo URL, a system-avatar flag from
     * StaticPhotos, account type 1 and "lastmsgid" (stored through setAvatarId) are filled in.
     */
    private UserInfo parseItem(JSONObject object) {
        UserInfo userInfo = null;
        if (object != null) {
        	userInfo = new UserInfo(JsonUtil.getStringFormatted2(object, "roster"));
        	userInfo.setNickName(JsonUtil.getStringFormatted2(object, "name"));
        	//没有昵称时不再解析其余字段
        	if(TextUtils.isEmpty(userInfo.getNickName())){
        		return userInfo;
        	}
        	userInfo.setPhotoUrl(JsonUtil.getStringFormatted2(object, "photo"));
        	userInfo.setSysPhoto(StaticPhotos.isSystemAvatar(userInfo.getPhotoUrl()));
        	userInfo.setAccountType(1);
        	userInfo.setAvatarId(JsonUtil.getStringFormatted2(object,"lastmsgid"));
        	
            
        }
        return userInfo;
    }

    /**
     * Returns null for a null or empty body; otherwise it creates a HashList and adds each parsed
     * item under its JID, in array order.
     */
    private HashList<String, UserInfo> parseResponse(String responseData) throws JSONException {
        HashList<String, UserInfo> roster = null;
        JSONObject jo = null;
        JSONArray itemArray = null;
        if (!TextUtils.isEmpty(responseData)) {
            try {
                jo = new JSONObject(responseData);
            } catch (JSONException e) {
                LogX.w(TAG, "----error when get josn---");
            }

            // A nonzero code is only logged; the code still goes on to read "data" after it.
            int errorCode = JsonUtil.getInt(jo, "code");
            if (errorCode != 0) {
                LogX.w(TAG, "----error get errorcode---" + errorCode);
            }

            roster = new HashList<String, UserInfo>();

            try {
                JSONObject dataObject = jo.getJSONObject("data");
                if (dataObject != null) {
                    itemArray = dataObject.getJSONArray("recentRoster");
                }
            } catch (JSONException e) {
                LogX.w(TAG, "----error when get josn object---");
            }

            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject item = itemArray.getJSONObject(i);
                UserInfo info = parseItem(item);
                roster.add(info.getJid(), info);
            }
        }

        return roster;
    }

    /**
     * Parses only a 200 response; any exception is logged as a warning and leaves the returned
     * value null.
     */
    public HashList<String, UserInfo> getResponseData() {
        HashList<String, UserInfo> list = null;
        try {
            String responseData = getResponse(getServerUrl());
            if (getStatusCode() == 200) {
                list = parseResponse(responseData);
            } else {
                LogX.d(TAG, "return code is not 200");
            }
        } catch (RemoteException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (NullPointerException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (ClientProtocolException e) {
            LogX.w(TAG, "" + e.toString());
        } catch (Exception e) {
            // To catch all other exception, such as instance of IOException
            LogX.w(TAG, "" + e.toString());
        }
        return list;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.FIND_RECENT_ROSTER;
    }

    /**
     * Example request: jid set to the current user's JID, page=1, count=20.
     */
    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> http_params = new ArrayList<NameValuePair>();
        http_params.add(new BasicNameValuePair("jid", UserUtils
                .currentUserJID()));
        http_params.add(new BasicNameValuePair("page", "1"));
        http_params.add(new BasicNameValuePair("count", String
                .valueOf(PAGE_SIZE)));
        return http_params;
    }

}
