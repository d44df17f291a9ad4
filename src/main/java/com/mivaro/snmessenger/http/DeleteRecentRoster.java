/*
 * Deletes a recent-contact entry on the server for either a group chat or a one-to-one chat, and
 * reports success as a boolean. The constructor fixes the chat kind and the peer JID.
 * setParameters turns them into form fields and getServerUrl names the endpoint. getResponseData
 * then runs the request and returns true only for HTTP 200 with a JSON code of 0.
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

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除最近联系人
 * 
 */
public class DeleteRecentRoster extends HttpTemplate {

    private static final String TAG = DeleteRecentRoster.class.getSimpleName();

    /**
     * JID of the other side: the room JID for group chats, the contact's JID otherwise. It is also
     * sent unchanged as rjids.
     */
    private String mJIdWith;

    private boolean mIsGroupChat;

    public DeleteRecentRoster(boolean isGroupChat, String jIdWith) {
        this.mIsGroupChat = isGroupChat;
        this.mJIdWith = jIdWith;
    }

    // 解析返回码
    private boolean parseResponse(String result) throws JSONException {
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
     * Returns false for a non-200 status, a nonzero code or any exception. Each of these is only
     * logged, so callers cannot tell the causes apart.
     */
    public boolean getResponseData() {
        boolean status = false;

        try {
            String strResult = getResponse(getServerUrl());
            if (getStatusCode() == 200) {
                status = parseResponse(strResult);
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
        return ServerInterface.DELETE_LATEST_CONTACT_BY_JID;
    }

    @Override
    protected List<NameValuePair> setParameters() {
        List<NameValuePair> parameter = new ArrayList<NameValuePair>();
        // type 1 marks a group session, whose id is the room JID itself. type 0 marks a one-to-one
        // session, whose id is the node of the user's own JID, an underscore, then the node of the
        // peer JID, in that order.
        if (mIsGroupChat) {
            parameter.add(new BasicNameValuePair("type", "1"));
            parameter.add(new BasicNameValuePair("sessionId", mJIdWith));
        } else {
            String myJid = UserUtils.currentUserJID();
            parameter.add(new BasicNameValuePair("type", "0"));
            parameter.add(new BasicNameValuePair("sessionId", MessageData
                    .parseJidNode(myJid) + "_" + MessageData.parseJidNode(mJIdWith)));
        }
        // jid and rjids are added in both branches, after type and sessionId.
        String myJid = UserUtils.currentUserJID();
        parameter.add(new BasicNameValuePair("jid", myJid));
        parameter.add(new BasicNameValuePair("rjids", mJIdWith));
        return parameter;
    }
}
