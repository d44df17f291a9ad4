/*
 * Posts a new group announcement or edits an existing one, choosing by whether an announcement id
 * was given. editOrPostPb calls getResponseData, which sends the request built by getServerUrl and
 * setParameters. parseResult then maps the JSON code to a boolean. A null nid selects SEND_PBS
 * with content and roomId; a non-null nid selects EDIT_PBS and adds nid.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.util.LogX;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PBS客户端发送公告和修改公告接口实现
 * 
 */
public class EditPbS extends HttpTemplate {

    private static final String TAG = "EditPBS";

    private String content;

    private String roomId;

    /**
     * Announcement id. Null means a new announcement is posted; otherwise the one with this id is
     * changed.
     */
    private String nid;

    private String title;

    public EditPbS(String groupJid, String nid, String content, String title) {
        this.roomId = groupJid;
        this.nid = nid;
        this.content = content;
        this.title = title;
    }

    /**
     * Returns false when the body is null, is not JSON, or carries a code other than 0. A parse
     * failure is logged in the catch.
     */
    public boolean editOrPostPb() {
        String strResult = getResponseData();
        boolean status = false;
        try {
            if (strResult == null) {
                LogX.w(TAG, "修改公告失败");
                status = false;
            } else {
                status = parseResult(strResult);
            }
        } catch (Exception e) {
            LogX.e(TAG, "修改公告失败", e);
        }
        return status;
    }


    /**
     * Returns the raw body, or null when getResponse throws, since every exception is caught here
     * and only logged.
     */
    public String getResponseData() {
        String strResult = null;
    
        try {
        
            strResult = getResponse(getServerUrl());
            if (LogX.isLoggable()) {
                LogX.d(TAG, " responseData:" + strResult);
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


    // 解析返回结果
    private boolean parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("code");
        if (LogX.isLoggable()) {
            LogX.d("接口调用结果:" + code);
        }
        if (code == 0) {
            return true;
        } else {
            if (LogX.isLoggable()) {
                LogX.d("接口调用结果:" + code);
            }
        }

        return false;
    }

    @Override
    protected String getServerUrl() {
        if (nid == null) {// 群聊天室发送公告
            LogX.d(TAG, " server:" + ServerInterface.SEND_PBS);
            return ServerInterface.SEND_PBS;
        } else {// 群聊天室修改公告
            LogX.d(TAG, " server:" + ServerInterface.EDIT_PBS);
            return ServerInterface.EDIT_PBS;
        }
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The body and title are wrapped into one JSON-shaped text with the keys content and
        // subject, ending in a newline. For content hi and title T the field value is
        // {"content":"hi","subject":"T"} followed by a newline.
        content = "{\"content\":\"" + content + "\",\"subject\":\"" + title + "\"}" + "\n";
        // Both branches send content and roomId. Only an edit adds nid, placed between them.
        if (nid == null) {
            postParameters.add(new BasicNameValuePair("content", content));
            postParameters.add(new BasicNameValuePair("roomId", roomId));
        } else {
            postParameters.add(new BasicNameValuePair("content", content));
            postParameters.add(new BasicNameValuePair("nid", nid));
            postParameters.add(new BasicNameValuePair("roomId", roomId));
        }
        LogX.d(TAG, " postParameters:" + postParameters);
        return postParameters;
    }
}
