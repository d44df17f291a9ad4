/*
 * Asks the server for specific message IDs within a chat session and returns the timestamp of the
 * first non-null message in the reply. The result is 0 when nothing is found or any step fails.
 * setParameters builds the session and ID query, and getResponseData sends it and reduces the JSON
 * reply to a single time.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionByID extends HttpTemplate {

    private static final String TAG = GetSessionByID.class.getSimpleName();

    /**
     * 对方的JID   或 群组id
     */
    private String mJIdWith;

    /**
     * 是否是群聊
     */
    private boolean mIsGroupChat = false;

    /**
     * 需要查找的  messageId
     */
    private String mMessageID;


    /**
     * messageid is passed to the server unchanged as "msgIds".
     */
    public GetSessionByID(boolean group, String jid,String messageid) {
        mIsGroupChat = group;
        mJIdWith = jid;
        mMessageID  = messageid;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.FIND_SESSION_BY_ID;
    }

    @Override
    protected List<NameValuePair> setParameters() {

        // 设置请求参数
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        String sessionId = null;
        // Group sessions use the room ID directly with type "1". One-to-one sessions join the two
        // parseJidNode results with "_", current user first, and use type "0".
        if (mIsGroupChat) {
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            sessionId = mJIdWith;
        } else {
            // 去掉域名string
            String sendID = UserUtils.currentUserJID();
            String receiveID = mJIdWith;

            sessionId = MessageData.parseJidNode(sendID) + "_" + MessageData.parseJidNode(receiveID);
            nameValuePairs.add(new BasicNameValuePair("type", "0"));
        }

        nameValuePairs.add(new BasicNameValuePair("sessionId", sessionId));

        nameValuePairs.add(new BasicNameValuePair("msgIds", mMessageID));

        return nameValuePairs;
    }

    /**
     * A non-200 status or any exception, including JSON errors from parseResponse, leaves the
     * result at 0.
     */
    public long getResponseData() {
        long time =0;
        try {
            String response = getResponse(getServerUrl());
            if (getStatusCode() == HttpStatus.SC_OK) {
                time = parseResponse(response);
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
        return time;
    }

    private long parseResponse(String response) throws JSONException {
        long time =0;
        JSONObject jsonObj = null;
        jsonObj = new JSONObject(response);
        // A non-zero code is only logged, and parsing goes on.
        int errorCode = JsonUtil.getInt(jsonObj, "code");
        if (errorCode != 0) {
            LogX.w(TAG, " return code is not 0");
        }
        JSONObject dataJo = jsonObj.getJSONObject("data");
        JSONArray messages = dataJo==null?null:dataJo.getJSONArray("messages");
        if(messages==null){
            LogX.w(TAG," return messages is null");
        }
        int count = messages.length();
        // The loop stops at the first non-null entry and converts its msgtime, so later matches
        // are ignored.
        for (int i = 0; i < count; i++) {
            JSONObject msgJo = messages.getJSONObject(i);
            if(msgJo!=null){
                //返回0表示没有找到，目标message
                String msgTime= JsonUtil.getStringFormatted2(msgJo,"msgtime");
                time = MessageData.convertGmtTimesamp(msgTime);
                break;
            }
        }
        return time;
    }

}
