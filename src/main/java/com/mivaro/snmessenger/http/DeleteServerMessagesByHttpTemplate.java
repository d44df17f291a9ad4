/*
 * Deletes chat history stored on the server for a group or one-to-one session, together with a
 * time value supplied by the caller, and returns whether the server accepted it. Construction
 * fixes the session kind, the peer JID and the time string. setParameters builds the type,
 * sessionId and time fields. getResult sends the request to DELETE_HISTORY_SESSION and accepts
 * only HTTP 200 with a JSON code of 0.
 */
package com.mivaro.snmessenger.http;

import android.os.RemoteException;

import com.mivaro.snmessenger.ServerInterface;
import com.mivaro.snmessenger.obj.MessageData;
import com.mivaro.snmessenger.util.JsonUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.MessageUtils;
import com.mivaro.snmessenger.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteServerMessagesByHttpTemplate extends HttpTemplate {

    private static final String TAG = DeleteServerMessagesByHttpTemplate.class.getSimpleName();

    private String mJIdWith;

    /**
     * Sent as the time form field, and always held as a string whichever constructor is used.
     */
    private String mTime;

    private boolean mIsGroupChat;

    public DeleteServerMessagesByHttpTemplate(boolean isGroupChat, String jIdWith, long mtime) {
        this.mIsGroupChat = isGroupChat;
        this.mJIdWith = jIdWith;
        // A numeric timestamp is converted by MessageUtils.convertGmtTimesamp. The String
        // constructor takes the caller's text as is, so that text must already be in the form the
        // server expects.
        this.mTime = MessageUtils.convertGmtTimesamp(mtime);
    }

    public DeleteServerMessagesByHttpTemplate(boolean isGroupChat, String jIdWith, String mtime) {
        this.mIsGroupChat = isGroupChat;
        this.mJIdWith = jIdWith;
        this.mTime = mtime;
    }

    // 解析删除结果 code:返回码
    private boolean parseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = JsonUtil.getInt(jsonObject, "code");
        boolean status = true;
        if (code != 0) {
            LogX.w(TAG, "Error return code is not 0 --");
            status = false;
        }
        return status;
    }

    /**
     * Any exception is logged and swallowed. The result is false unless the status is 200 and the
     * code is 0.
     */
    public boolean getResult() {

        boolean status = false;
        try {
            String strResult = getResponse(getServerUrl());
            if (getStatusCode() == 200) {

                status = parseResult(strResult);
            }
        } catch (RemoteException remoteException) {
            LogX.w(TAG, "" + remoteException.toString());

        } catch (NullPointerException nullPointException) {
            LogX.w(TAG, "" + nullPointException.toString());

        } catch (ClientProtocolException e) {
            LogX.w(TAG, "" + e.toString());

        } catch (JSONException e) {
            LogX.w(TAG, "" + e.toString());

        } catch (Exception e) {
            LogX.w(TAG, "" + e.toString());
        }
        return status;
    }

    @Override
    protected String getServerUrl() {
        return ServerInterface.DELETE_HISTORY_SESSION;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameter = new ArrayList<NameValuePair>();
        // Session ids follow the same rule as DeleteRecentRoster. Group chats (type 1) use the
        // room JID. One-to-one chats (type 0) use the own JID node, an underscore, then the peer
        // JID node.
        if (mIsGroupChat) {
            parameter.add(new BasicNameValuePair("type", "1"));
            parameter.add(new BasicNameValuePair("sessionId", mJIdWith));
        } else {
            String myJid = UserUtils.currentUserJID();
            parameter.add(new BasicNameValuePair("type", "0"));
            parameter.add(new BasicNameValuePair("sessionId", MessageData
                    .parseJidNode(myJid) + "_" + MessageData.parseJidNode(mJIdWith)));
        }
        // time is appended in both branches, as the last field.
        parameter.add(new BasicNameValuePair("time", mTime));
        return parameter;
    }
}
